/*
 * Lets the user pick a file or take a photo, then turns the result into a local file with an MD5
 * and a content type. The constructor reserves two unique paths in the app's external pictures
 * folder: preFile, where the camera writes, and postFile, which holds the final result.
 * createImageRequestIntent builds the gallery and camera intent. processActivityResult then runs
 * ResizeAndSaveImageRunnable on a background thread. That runnable downsamples and rotates photos
 * and picked images into JPEG, copies other files byte for byte, and posts the outcome back
 * through the handler. Parcelable support stores the title, tag and both paths, so they can be
 * restored.
 */
package co.evmetec.profilelibrary;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class ImagePicker implements Parcelable {
    private static final String TAG = "ImagePicker";
    private static final String FILE_PROVIDER_NAME = "rkprofilelibfileprovider";
    /**
     * Target bounds passed to resizeBitmap to choose the decode sample size.
     */
    private static final int DEFAULT_IMAGE_MAX_WIDTH = 720;
    private static final int DEFAULT_IMAGE_MAX_HEIGHT = 480;
    private String resultTag;
    private File preFile;
    private File postFile;
    private String mTitle;
    /**
     * Not parceled. Both constructors create it on the current thread, which therefore needs a
     * Looper, and results are delivered on that thread.
     */
    private transient Handler handler;

    /**
     * Creates preFile first, then postFile from name with apostrophes removed and slashes and
     * spaces turned into underscores. For example, "my pic's/x" becomes "my_pics_x".
     * File.createTempFile throws IllegalArgumentException if the cleaned prefix is shorter than
     * three characters.
     */
    public ImagePicker(Context context, String title, String name, String resultTag) throws IOException {
        mTitle = title;
        this.resultTag = resultTag;
        createImageFile(context);
        File mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mediaStorageDir.mkdirs();
        postFile = File.createTempFile(name.replace("'", "").replace("/", "_").replace(" ", "_"), null, mediaStorageDir);
        // Only the unique path is kept. postFile is written again when a result is saved.
        boolean deleteOldFile = postFile.delete();
        Log.v(TAG, "deleteOldFile" + postFile.getAbsolutePath() + ":" + deleteOldFile);
        handler = new Handler();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other restores the wrong values.
     */
    protected ImagePicker(Parcel in) {
        handler = new Handler();
        mTitle = in.readString();
        resultTag = in.readString();
        preFile = (File) in.readSerializable();
        postFile = (File) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(resultTag);
        dest.writeSerializable(preFile);
        dest.writeSerializable(postFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImagePicker> CREATOR = new Creator<ImagePicker>() {
        @Override
        public ImagePicker createFromParcel(Parcel in) {
            return new ImagePicker(in);
        }

        @Override
        public ImagePicker[] newArray(int size) {
            return new ImagePicker[size];
        }
    };

    /**
     * The chooser offers ACTION_GET_CONTENT pickers, with the camera as an extra initial choice.
     * The camera writes to preFile through a FileProvider URI under the authority packageName +
     * ".rkprofilelibfileprovider". getUriForFile throws IllegalArgumentException if no such
     * provider is declared, or if preFile lies outside its configured paths.
     */
    public Intent createImageRequestIntent(Context context, boolean imagesOnly) {
        Log.d(TAG,"createImageRequestIntent imageOnly:"+imagesOnly);
        Intent pickIntent = new Intent();
        if (imagesOnly) {
            pickIntent.setType("image/*");
        } else {
            pickIntent.setType("*/*");
        }
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final String auth = context.getPackageName() + "." + FILE_PROVIDER_NAME;
        Log.d(TAG,"auth:"+auth);
        Uri photoURI = FileProvider.getUriForFile(context, auth, preFile);
        Log.d(TAG,"preFile:"+preFile);
        Log.d(TAG,"photoURI:"+photoURI);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        // On Xiaomi devices at API level 30 (R), only the camera intent is returned, so no gallery
        // choice appears.
        if(Build.MANUFACTURER.contains("Xiaomi") && Build.VERSION.SDK_INT == Build.VERSION_CODES.R){
            return takePhotoIntent;
        }
        else {
            Intent chooserIntent = Intent.createChooser(pickIntent, mTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});

            return chooserIntent;
        }
    }

    /**
     * With show and showCameraOption both true, the result is a chooser with the camera as an
     * extra choice. With only one true, the result is that intent alone. With neither, it returns
     * null. firstCall limits the picker to images.
     */
    public Intent createImageRequestIntent(Context context,boolean firstCall,boolean show,boolean showCameraOption) {
        Log.d(TAG,"createImageRequestIntent imageOnly:"+firstCall+" usePicker:"+show+" takePhoto:"+showCameraOption);
        Intent pickIntent = new Intent();
        if (firstCall) {
            pickIntent.setType("image/*");
        } else {
            pickIntent.setType("*/*");
        }
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final String auth = context.getPackageName() + "." + FILE_PROVIDER_NAME;
        Uri photoURI = FileProvider.getUriForFile(context, auth, preFile);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        if(show && showCameraOption){
            Intent chooserIntent = Intent.createChooser(pickIntent, mTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});

            return chooserIntent;
        }
        if(show){
            return Intent.createChooser(pickIntent, mTitle);
        }
        if(showCameraOption){
            return takePhotoIntent;
        }
        return null;
    }

    /**
     * getExternalFilesDir returns null when shared storage is not available, and mkdirs then
     * throws NullPointerException.
     */
    private File getStorage(Context context) {
        File mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mediaStorageDir.mkdirs();
        return mediaStorageDir;
    }

    /**
     * Produces a path such as JPEG_<yyyyMMdd_HHmmss>_<random>.jpg. The file is deleted right after
     * creation, so preFile has bytes only if the camera later writes a photo there.
     */
    private void createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getStorage(context);

        preFile = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        boolean deleteOldFile = preFile.delete();
        Log.v(TAG,"deleteOldpreFile"+preFile.getAbsolutePath() +":"+deleteOldFile);
    }

    /**
     * Only RESULT_OK starts work. Any other result code calls no listener. Decoding and
     * compressing run on a minimum-priority thread, and the listener is then called through the
     * handler.
     */
    public void processActivityResult(Context context, int resultCode, Intent data, OnImageReadyListener listener) {
        Log.d(TAG, "processActivityResult:resultCode " + resultCode);
        Log.d(TAG, "processActivityResult:data " + data);
        if (resultCode == Activity.RESULT_OK) {
            Thread t = new Thread(new ResizeAndSaveImageRunnable(this.handler, context, data, listener, postFile, preFile));
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    /**
     * Fills postFile, md5Sum and contentType from either the camera file or the returned URI.
     * Whatever state those fields reach is handed to the listener.
     */
    private static class ResizeAndSaveImageRunnable implements Runnable {
        private static final String TAG = "ResizeAndSaveImage";
        Handler handler;
        Context context;
        Intent data;
        OnImageReadyListener onImageReadyListener;
        File postFile;
        File imageFile;
        String md5Sum;
        String contentType;

        ResizeAndSaveImageRunnable(Handler hl, Context con, Intent data, OnImageReadyListener onImageReadyListener, File postFile, File imageFile) {
            handler = hl;
            context = con;
            this.data = data;
            this.onImageReadyListener = onImageReadyListener;
            this.postFile = postFile;
            this.imageFile = imageFile;
        }

        @Override
        public void run() {
            // A non-empty preFile means the camera wrote a photo. That photo takes priority over
            // any URI in data.
            if (isImageFileHaveBytes()) {
                try {
                    runImageFromCamera();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            } else if (data != null && data.getData() != null) {
                ContentResolver contentResolver = context.getContentResolver();
                final Uri returnUri = data.getData();
                final String mimeType = contentResolver.getType(returnUri);

                // Non-image types, or URIs whose type the resolver cannot tell, are copied
                // unchanged. Images are decoded and re-encoded as JPEG.
                if (mimeType == null || !mimeType.contains("image")) {
                    try {
                        runCopyFile();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    } catch (SecurityException e1) {
                        // A SecurityException while reading the URI shows the settings dialog and
                        // returns without calling the listener.
                        showExternalStoragePermissionDialog();
                        return;
                    }
                } else {
                    try {
                        runImageFromFile(mimeType);
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    } catch (SecurityException e1) {
                        showExternalStoragePermissionDialog();
                        return;
                    }
                }
            }

            // Also reached after a logged IOException, or when neither branch ran. md5Sum is then
            // null, and contentType is null unless runCopyFile had already set it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onImageReadyListener.onFileReady(postFile, md5Sum, contentType);
                }
            });
        }

        private boolean isImageFileHaveBytes() {
            return imageFile.exists() && imageFile.length() > 0;
        }

        /**
         * Copies the URI's bytes into postFile and hashes the copy. contentType is the resolver's
         * MIME type, so it can be null. The input stream is closed through its alias in the try
         * header.
         */
        private void runCopyFile() throws IOException {
            final InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
            if (inputStream == null)
                throw new IOException("inputStream == null");
            contentType = context.getContentResolver().getType(data.getData());
            try (final InputStream in = inputStream; final FileOutputStream os = new FileOutputStream(postFile)) {
                IOUtils.copy(inputStream, os);

                os.flush();
                os.close();
                md5Sum = MD5.calculateMD5(postFile);
            }
        }

        /**
         * Mirrored and transposed EXIF orientations fall through to 0, so those images get no
         * rotation.
         */
        private static int exifToDegrees(int exifOrientation) {
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        }

        /**
         * Opens the URI up to three times, because a consumed stream cannot be rewound. The first
         * pass reads bounds only, the next reads the EXIF orientation, and the last does the real
         * decode.
         */
        public static Bitmap resizeBitmap(Context context, ContentResolver cr, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
            int rotation = 0;

            BitmapFactory.Options BFO = new BitmapFactory.Options();
            BFO.inJustDecodeBounds = true;

            final InputStream is = cr.openInputStream(uri);
            BitmapFactory.decodeStream(is, null, BFO);
            try {
                is.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }

            final int width = BFO.outWidth;
            final int height = BFO.outHeight;
            // For a 4000x3000 image, min(4000/720, 3000/480) = min(5, 6) = 5. BitmapFactory rounds
            // that down to a power of two, 4, which gives 1000x750. A 600x400 image yields 0, and
            // BitmapFactory treats that as 1.
            final int sx = (reqWidth > 0 || reqHeight > 0) ? Math.min(width / reqWidth, height / reqHeight) : 1;

            BFO.inJustDecodeBounds = false;
            BFO.inSampleSize = sx;

            try {
                // The first stream is already closed, so the orientation is read from a fresh one
                final InputStream is2 = cr.openInputStream(uri);
                // EXIF is read only when SDK_INT is above 24. Below that, rotation stays 0.
                if (Build.VERSION.SDK_INT > 24 && is2 != null) {
                    ExifInterface exif;
                    try {
                        exif = new ExifInterface(is2);
                    } catch (IOException e) {
                        IOUtils.closeQuietly(is2);
                        throw e;
                    }
                    rotation = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                }
                if (is2 != null) {
                    try {
                        is2.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }

                Log.v(TAG, "rotation:" + rotation);
                final InputStream is3 = cr.openInputStream(uri);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(is3, null, BFO);
                } finally {
                    IOUtils.closeQuietly(is3);
                }
                Matrix matrix = new Matrix();
                if (rotation != 0f) {
                    matrix.preRotate(rotation);
                }

                // Rotating Bitmap
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                // A failed EXIF read falls back to an unrotated decode with the same sample size.
                Log.w(TAG, e);
                final InputStream fallback = cr.openInputStream(uri);
                try {
                    return BitmapFactory.decodeStream(fallback, null, BFO);
                } finally {
                    IOUtils.closeQuietly(fallback);
                }
            } catch (NullPointerException e) {
                // A null stream, or a null bitmap passed to createBitmap, ends here and returns
                // null. runImageFromFile then saves nothing.
                Log.w(TAG, e);
                return null;
            }
        }

        /**
         * Every picked image is saved as JPEG whatever its original type. A null bitmap leaves
         * md5Sum and contentType unset.
         */
        private void runImageFromFile(String mimeType) throws IOException {
            final Bitmap bitmap = resizeBitmap(context,context.getContentResolver(), data.getData(), DEFAULT_IMAGE_MAX_WIDTH, DEFAULT_IMAGE_MAX_HEIGHT);
            if (bitmap != null) {
                compressSave(bitmap, "jpeg");
            }
        }

        /**
         * Uses the same sampling rule as the URI overload but reads from the file path, so EXIF is
         * read at every SDK level. A failed decode returns null instead of reaching createBitmap.
         */
        public static Bitmap resizeBitmap(File file, int reqWidth, int reqHeight) throws FileNotFoundException {
            int rotation = 0;
            BitmapFactory.Options BFO = new BitmapFactory.Options();
            BFO.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), BFO);

            final int width = BFO.outWidth;
            final int height = BFO.outHeight;
            final int sx = (reqWidth > 0 || reqHeight > 0) ? Math.min(width / reqWidth, height / reqHeight) : 1;
            BFO.inJustDecodeBounds = false;
            BFO.inSampleSize = sx;

            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                rotation = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                Log.v(TAG, "rotation:" + rotation);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), BFO);
                if (bitmap == null) {
                    return null;
                }
                Matrix matrix = new Matrix();
                if (rotation != 0f) {
                    matrix.preRotate(rotation);
                }

                // Rotating Bitmap
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                Log.w(TAG, e);
                return BitmapFactory.decodeFile(file.getAbsolutePath(), BFO);
            }
        }

        /**
         * A failed decode becomes an IOException so that run logs it. compressSave is skipped, so
         * the camera file is not deleted in that case.
         */
        private void runImageFromCamera() throws IOException {
            final Bitmap bitmap = resizeBitmap(imageFile, DEFAULT_IMAGE_MAX_WIDTH, DEFAULT_IMAGE_MAX_HEIGHT);
            if (bitmap == null) {
                throw new IOException("decode failed");
            }
            compressSave(bitmap, "jpeg");
        }

        /**
         * Encodes as JPEG at quality 90, then deletes imageFile even if compression failed. For
         * picked images, that file usually does not exist, so delete returns false. mimeType
         * "jpeg" becomes "image/jpeg", while a value already containing "image/" is kept as is.
         */
        private void compressSave(Bitmap bitmap, String mimeType) throws IOException {
            FileOutputStream outputStream = new FileOutputStream(postFile);
            final boolean wasCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

            final boolean wasFileDeleted = imageFile.delete();
            Log.d(TAG, "wasFileDeleted" + wasFileDeleted);

            if (!wasCompressed) {
                throw new IOException("compressSave");
            }

            this.contentType = mimeType.contains("image/") ? mimeType : "image/" + mimeType;
            md5Sum = MD5.calculateMD5(postFile);
        }

        /**
         * Posted to the handler so the dialog is built on that thread, using the context given to
         * processActivityResult. The positive button opens this app's details page in system
         * settings. The negative button only dismisses the dialog.
         */
        private void showExternalStoragePermissionDialog() {
            handler.post(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.ravpass_need_storage_permission);
                builder.setCancelable(false);
                builder.setPositiveButton(context.getString(R.string.open_permission_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        i.setData(uri);
                        context.startActivity(i);
                    }
                });
                builder.setNegativeButton(context.getString(R.string.permission_consent_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        }
    }

    public interface OnImageReadyListener {
        /**
         * Called on the handler's thread with postFile. md5Sum and contentType can be null when
         * processing failed.
         */
        void onFileReady(File file, String md5Sum, String contentType);
    }

    /**
     * Set at construction and kept across parceling.
     */
    public String getResultTag() {
        return resultTag;
    }
}
