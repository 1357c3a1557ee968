/*
 * Shows a live preview from the device camera, captures a JPEG into a ".temp" file next to a
 * target file, and lets the user approve or retry it. onCreate reads the arguments. onCreateView
 * calls setupCamera, which opens the camera, adds a CameraPreview to the layout and starts it;
 * restartPreview also works out displayOrientation. The capture button fires pictureCallback,
 * which writes the temp file, rotates its EXIF data by displayOrientation, shows it and swaps in
 * the approve/retry buttons. Approve renames the temp file over the target, marks the matching
 * upload entry and pops the back stack; retry deletes the temp file and restarts the preview.
 * onPause releases the camera and detaches the preview, and onResume rebuilds both.
 */
package co.evmetec.sdk.fragment;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.SkipBackPress;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.ProfileDataRepository;
import co.evmetec.sdk.repo.RavkavRepository;
import co.evmetec.sdk.repo.UploadDocument;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class NativeCameraFragment extends Fragment implements SkipBackPress {
    /**
     * The open camera handle. It is null when opening failed or after releaseCamera, which onPause
     * and onDestroy both call.
     */
    private Camera camera;
    /**
     * The inflated layout, stored by setupCamera even when the camera fails to open, so onResume
     * can rebuild the preview in the same view.
     */
    private View rootView;
    /**
     * The current preview surface. onResume only reopens the camera when this is non-null, that is
     * after setupCamera has succeeded at least once.
     */
    private CameraPreview preview;

    /**
     * Joined to fileName by plain string concatenation, so it must end with a path separator:
     * "/a/b/" gives "/a/b/x.jpg", but "/a/b" gives "/a/bx.jpg".
     */
    private String dir;

    /**
     * Both the saved file name under dir and the key used to find the upload entry in the
     * repository.
     */
    private String fileName;
    private String caption;
    private ImageView uploadedImageView;
    private View retryButtons;
    private View takePictureLayout;
    private boolean approved;
    /**
     * Degrees set by setCameraOrientation. They are written into the captured file's EXIF data and
     * used as the Picasso rotation when the file has no EXIF orientation.
     */
    private int displayOrientation;
    private boolean useProfileRepo;


    private RavkavRepository getRepository() {
        return getRepoHub().getPredefinedRepo();
    }

    /**
     * Always returns a File, never null: "/a/b/" and "id.jpg" give "/a/b/id.jpg.temp".
     */
    private File getTempFile() {
        String filePath = dir + fileName + ".temp";
        return new File(filePath);
    }

    /**
     * The upload entry is only marked when the rename succeeded, so a failed rename leaves the
     * entry untouched.
     */
    private void approve() {
        approved = true;
        // a new picture, replace file
        if (replaceFileWithTempFile()) {
            // start upload
            UploadDocument upload;
            // The flag from newInstance selects a lookup by path in the profile repository or a
            // lookup by code in the predefined repository.
            if (useProfileRepo) {
                upload = getProfileRepo().getUploadByPath(fileName);
            } else {
                upload = getRepository().getProfileByCode(fileName);
            }
            // A missing entry is skipped silently. These two fields are set only here in this
            // class.
            if (upload != null) {
                upload.status = 1;
                upload.selected = true;
            }
        }
        // Runs whether or not the rename worked, so on failure the old target and the temp file
        // both stay on disk.
        getParentFragmentManager().popBackStack();
    }


    /**
     * stopPreview comes before release. Setting camera to null makes onResume's check reopen it
     * and makes releaseCamera safe to call twice.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();        // release the camera for other applications
            camera = null;
        }

        if (preview != null) {
            // Cleanup
            preview.destroyDrawingCache();
            // Clears the preview's own reference as well; surfaceDestroyed checks it for null, and
            // surfaceChanged's catch absorbs the failure if it runs afterwards.
            preview.camera = null;
        }
    }

    /**
     * Returns false when there is no temp file or the old target cannot be deleted; otherwise
     * returns the result of renameTo. The old target is deleted first so the rename does not rely
     * on overwriting an existing file.
     */
    private boolean replaceFileWithTempFile() {
        File tempFile = getTempFile();
        if (tempFile.exists() == false) {
            SdkLog.debug("NativeCameraFragment", "replaceFileWithTempFile fail:" + tempFile.getAbsolutePath() + " does not exists");
            return false;
        }
        File mainFile = getTargetFile();
        if (mainFile.exists()) {
            if (mainFile.delete() == false) {
                SdkLog.warn("NativeCameraFragment", "replaceFileWithTempFile fail to delete previous file:" + mainFile.getAbsolutePath());
                return false;
            } else {
                SdkLog.debug("NativeCameraFragment", "replaceFileWithTempFile delete previous file:" + mainFile.getAbsolutePath());
            }
        }
        return tempFile.renameTo(mainFile);
    }

    /**
     * Undoes a capture: the temp file is deleted, the image and approve/retry buttons are hidden,
     * and the capture controls come back. restartPreview also recomputes displayOrientation.
     */
    private void retry() {
        // cancel original
        deleteOldFile();
        uploadedImageView.setImageDrawable(null);
        uploadedImageView.setVisibility(View.GONE);
        retryButtons.setVisibility(View.GONE);
        takePictureLayout.setVisibility(View.VISIBLE);
        if (preview!=null){
            preview.restartPreview();
        }
    }

    /**
     * Receives the JPEG bytes. Write errors are only logged. If the EXIF step then throws, the
     * image is not shown, but showPreview still runs, so the approve/retry buttons appear anyway.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File pictureFile = getTempFile();

            if (pictureFile == null) {
                Toast.makeText(getActivity(), "Image retrieval failed.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                deleteOldFile();
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    // Closing in finally releases the stream even when write throws.
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                SdkLog.warn("NativeCameraFragment", e);
            } catch (IOException e) {
                SdkLog.warn("NativeCameraFragment", e);
            }

            try {
                ExifInterface exif = null;
                exif = new ExifInterface(pictureFile.getAbsolutePath());
                //adding the orientation used for display
                exif.rotate(displayOrientation);
                exif.saveAttributes();
                // Reads the temp file back, because the target file is only replaced on approve.
                showCapturedImage(true);
            } catch (IOException e) {
                SdkLog.warn("NativeCameraFragment", e);
            }
            showPreview();
        }
    };

    /**
     * Despite its name, this hides the capture controls, shows approve/retry and stops the
     * preview, freezing the view on the capture. It is called from both pictureCallback and
     * showCapturedImage.
     */
    private void showPreview() {
        takePictureLayout.setVisibility(View.GONE);
        retryButtons.setVisibility(View.VISIBLE);
        camera.stopPreview();

    }

    /**
     * Deletes only the temp file, never the approved target. A false result, such as when no temp
     * file exists, is only logged.
     */
    private void deleteOldFile() {
        File tempFile = getTempFile();
        SdkLog.debug("NativeCameraFragment", "isSkipBackPress:deleting old file");
        boolean isDeleted = tempFile.delete();
        SdkLog.debug("NativeCameraFragment", "isSkipBackPress:is old file deleted " + isDeleted);
    }

    @Override
    public boolean isSkipBackPress() {
        // Throws away an unapproved capture when the user leaves. The method returns false in
        // every case.
        deleteOldFile();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null if the fragment was not built by newInstance, and these
        // reads would then throw.
        fileName = getArguments().getString("fileName");
        caption = getArguments().getString("caption");
        dir = getArguments().getString("dir");
        useProfileRepo = getArguments().getBoolean("userApplyForProfileRepo", false);
        approved = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.horksdk_fragment_native_camera, container, false);
        // On failure the view is returned before any buttons are looked up, so the capture button
        // has no listener and retryButtons, takePictureLayout and uploadedImageView stay null.
        if (!setupCamera(view)) {
            SdkLog.debug("CameraGuide", "Error, Camera failed to open");
            return view;
        }
        Button captureButton = (Button) view.findViewById(R.id.button_capture);
        retryButtons = view.findViewById(R.id.approve_retry_buttons);
        takePictureLayout = view.findViewById(R.id.take_picture);
        View approveButton = (Button) view.findViewById(R.id.button_approve);
        View retryButton = (Button) view.findViewById(R.id.button_retry);
        uploadedImageView = (ImageView) view.findViewById(R.id.uploaded_image_view);
        captureButton.setText(caption);
        captureButton.setOnClickListener ( v-> {
            // get an image from the camera
            try {
                // There is no shutter or raw callback; only the JPEG callback is supplied. A
                // RuntimeException is logged and the preview is left as it was.
                camera.takePicture(null, null, pictureCallback);
            } catch (RuntimeException e) {
                SdkLog.warn("NativeCameraFragment", e);
            }
        });

        approveButton.setOnClickListener(v -> approve());

        retryButton.setOnClickListener(v -> retry());

        // Creates the photo directory before any capture can finish, so the temp file can be
        // written. The result is ignored.
        new File(dir).mkdirs();
        SdkLog.debug("NativeCameraFragment", "got photo directory: " + dir);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera given up in onPause is opened again with a fresh preview.
        if (camera == null && preview != null && rootView != null) {
            setupCamera(rootView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
        // Removing the old surface keeps setupCamera, which adds a new preview at index 0, from
        // stacking two surfaces in the layout.
        if (preview != null && preview.getParent() != null) {
            ((ViewGroup) preview.getParent()).removeView(preview);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseCamera does nothing if onPause has already released the camera.
        releaseCamera();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private boolean setupCamera(View rootView) {
        // Releasing first means a repeat call never holds two cameras at once.
        releaseCamera();

        camera = openCamera(rootView.getContext());
        this.rootView = rootView;
        boolean isCameraAvailable = camera != null;

        if (isCameraAvailable) {
            // Needs an attached activity, because getActivity() is dereferenced here.
            preview = new CameraPreview(getActivity().getBaseContext(), camera, rootView);
            FrameLayout previewLayout = (FrameLayout) rootView.findViewById(R.id.camera_preview);
            // Index 0 places the surface below the other children of the FrameLayout, so those
            // children draw over the preview.
            previewLayout.addView(preview, 0);
            preview.restartPreview();
        }

        return isCameraAvailable;
    }

    /**
     * These keys must match those read in onCreate. The flag selects a ProfileDataRepository lookup
     * by path instead of a RavkavRepository lookup by code.
     */
    public static NativeCameraFragment newInstance(String fileName, String caption, String dir, boolean userApplyForProfileRepo) {
        NativeCameraFragment fragment = new NativeCameraFragment();
        Bundle args = new Bundle();
        args.putString("fileName", fileName);
        args.putString("caption", caption);
        args.putString("dir", dir);
        args.putBoolean("userApplyForProfileRepo", userApplyForProfileRepo);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a Surface.ROTATION_* constant, not degrees; setCameraOrientation maps it to 0, 90,
     * 180 or 270.
     */
    public static int getDisplayRotation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        SdkLog.debug("NativeCameraFragment","Current orientation = " + rotation);

        return rotation;
    }
    // A basic Camera preview class
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder;
        private Camera camera;
        /**
         * Both size lists are read once in setCamera and reused by onMeasure and surfaceChanged.
         */
        private List<Camera.Size> supportedPreviewSizes;
        private List<Camera.Size> supportedPictureSizes;
        private List<String> flashModes;
        private Context context;
        /**
         * Chosen in onMeasure. It is null when no supported size fits, and surfaceChanged then
         * keeps the camera's default preview size.
         */
        private Camera.Size previewSize;
        /**
         * The fragment's root view. onLayout positions this view, not the preview surface itself.
         */
        private View container;

        public CameraPreview(Context context, Camera camera, View container) {
            super(context);
            this.container = container;
            this.context = context;
            setCamera(camera);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            holder = getHolder();
            // The callbacks run surfaceCreated, surfaceChanged and surfaceDestroyed as the surface
            // comes and goes.
            holder.addCallback(this);
            holder.setKeepScreenOn(true);
            // Since API 11 this type is set automatically and the call is ignored.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The camera reports sizes in landscape, so for rotations 0 and 180 width and height
            // are swapped. For example, width 1080 and previewSize 1920x1080 in ROTATION_0 give
            // previewWidth 1080 and previewHeight 1920, so scaledChildHeight is 1920, and a view
            // 2000 tall lays the container at (0, 80, 1080, 2000).
            if (changed) {
                final int width = right - left;
                final int height = bottom - top;

                int previewWidth = width;
                int previewHeight = height;
                // With no preview size, previewWidth equals width, so scaledChildHeight equals
                // height and the container fills the view.
                if (previewSize != null) {
                    Display display = ((WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    switch (display.getRotation()) {
                        case Surface.ROTATION_0: // This is display orientation
                            previewWidth = previewSize.height;
                            previewHeight = previewSize.width;
                            camera.setDisplayOrientation(90);
                            break;
                        case Surface.ROTATION_90:
                            previewWidth = previewSize.width;
                            previewHeight = previewSize.height;
                            break;
                        case Surface.ROTATION_180:
                            previewWidth = previewSize.height;
                            previewHeight = previewSize.width;
                            break;
                        case Surface.ROTATION_270:
                            previewWidth = previewSize.width;
                            previewHeight = previewSize.height;
                            camera.setDisplayOrientation(180);
                            break;
                    }
                    SdkLog.debug("NativeCameraFragment","changed display rotation: " + display.getRotation());
                }

                final int scaledChildHeight = previewHeight * width / previewWidth;
                // Bottom-aligns the container at the height that keeps the preview's aspect ratio
                // at full width.
                container.layout(0, height - scaledChildHeight, width, height);
            }
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes whatever size the parent offers, then picks the preview size that matches it.
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            if (supportedPreviewSizes != null) {
                previewSize = getOptimalPreviewSize(supportedPreviewSizes, width, height);
            }
        }


        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Returns without configuring anything until a surface exists.
            if (this.holder.getSurface() == null){
                // preview surface does not exist
                return;
            }

            try {

                // Any failure here, including a camera already released to null or a parameter the
                // camera rejects, is logged and the preview is not started.
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous-picture focus is set only when the camera lists it.
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                Camera.Size size = findPictureSize(supportedPictureSizes);
                if (size != null) {
                    SdkLog.verbose("NativeCameraFragment", "pictureSize:w:h" + size.width + ":" + size.height);
                    parameters.setPictureSize(size.width, size.height);
                }
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }

                // start preview with new settings
                camera.setParameters(parameters);
                camera.startPreview();

            } catch (Exception e){
                SdkLog.warn("NativeCameraFragment",e);
            }
        }

        /**
         * Attaches the new surface; surfaceChanged then starts the preview.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, now tell the camera where to draw the preview.
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                SdkLog.warn("NativeCameraFragment",e);
            }
        }

        /**
         * Called from setupCamera and retry. It replaces the fixed 90 degrees from setCamera with
         * the orientation worked out for the current display rotation.
         */
        public void restartPreview() {
            try {
                camera.setPreviewDisplay(holder);
                setCameraOrientation(getActivity(), camera);
                camera.startPreview();
            } catch (Exception e){
                SdkLog.warn("NativeCameraFragment",e);
            }
        }

        /**
         * Stores the camera's supported sizes and flash modes. Each getParameters() call returns a
         * fresh copy, so the flash change must be written back with setParameters.
         */
        private void setCamera(Camera camera) {
            this.camera = camera;
            supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();
            flashModes = this.camera.getParameters().getSupportedFlashModes();

            // Set the camera to Auto Flash mode.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                this.camera.setParameters(parameters);
            }

            this.camera.setDisplayOrientation(90);
            // Triggers a new measure pass, so onMeasure can pick a preview size from the lists
            // just stored.
            requestLayout();
        }

        /**
         * Only sizes whose height equals the view width are considered, with width/height within
         * 0.1 of h/w. For a 1080x1920 view the target is 1.78, and size 1920x1080 matches; a view
         * 1000 wide with no size 1000 high gets null.
         */
        private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
            final double ASPECT_TOLERANCE = 0.1;
            double targetRatio = (double) h / w;

            Camera.Size optimalSize = null;
            // keep the last size whose height equals the view width and whose ratio is close enough
            for (Camera.Size size : sizes) {
                if (size.height == w) {
                    double ratio = (double) size.width / size.height;
                    if (ratio <= targetRatio + ASPECT_TOLERANCE && ratio >= targetRatio - ASPECT_TOLERANCE) {
                        optimalSize = size;
                    }
                }
            }
            return optimalSize;
        }

        /**
         * The first pass returns the first size with width 1920 or height 1080; either one is
         * enough. Otherwise widths 1881..1959 are skipped. The last remaining size whose
         * height/width lies within 0.1 of 0.5625 wins. Null keeps the camera's default picture
         * size.
         */
        private Camera.Size findPictureSize(List<Camera.Size> sizes) {
            final double ASPECT_TOLERANCE = 0.1;
            Camera.Size optimalSize = null;
            int targetWidth = 1920;
            int targetHeight = 1080;
            double targetRatio = (double) targetHeight / targetWidth;

            for (Camera.Size size : sizes) {
                if ((size.width ==  targetWidth) || (size.height == targetHeight)) {
                    return size;
                }
            }
            // Example: with sizes 4000x3000 and 1280x720, the first pass finds nothing. 4000x3000
            // has ratio 0.75, which falls outside 0.4625 to 0.6625. 1280x720 has ratio 0.5625, so
            // it is returned.
            for (Camera.Size size : sizes) {
                if ((size.width > (targetWidth - 40)) && (size.width < (targetWidth + 40))) {
                    continue;
                }
                double ratio = (double) size.height / size.width;
                if (ratio <= targetRatio + ASPECT_TOLERANCE && ratio >= targetRatio - ASPECT_TOLERANCE) {
                    optimalSize = size;
                }
            }
            return optimalSize;
        }
    }

    /**
     * Same path as getTempFile without the ".temp" suffix.
     */
    private File getTargetFile() {
        String filePath = dir + fileName;
        return new File(filePath);
    }

    private ProfileDataRepository getProfileRepo() {
        return getRepoHub().getProfileDataRepository();
    }

    /**
     * Does nothing if the file is missing. Caching is turned off because every retry writes to the
     * same temp path, and a cached image would show the previous capture.
     */
    private void showCapturedImage(boolean isTempImage) {
        File file = isTempImage ? getTempFile() : getTargetFile();
        if (file.exists()) {
            uploadedImageView.setVisibility(View.VISIBLE);
            boolean isOrientedByExif = false;
            try {
                ExifInterface exifInterface = new ExifInterface(file);
                int orientationExifValue = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                isOrientedByExif = (orientationExifValue != ExifInterface.ORIENTATION_UNDEFINED);
                SdkLog.verbose("NativeCameraFragment", "orientationExifValue:" + orientationExifValue);
            } catch (IOException e) {
                SdkLog.warn("NativeCameraFragment", e);
            }

            // With an EXIF orientation the file is loaded as it is; without one, Picasso is told
            // to rotate by displayOrientation.
            if (isOrientedByExif) {
                Picasso.get().load(file)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).into(uploadedImageView);
            } else {
                Picasso.get().load(file)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .rotate(displayOrientation)
                        .into(uploadedImageView);
            }

            showPreview();
        }
    }

    /**
     * Repositories come from the SdkManager singleton. The method is package-private.
     */
    DataRepository getRepoHub() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Camera.open() returns null when there is no back-facing camera and throws when the camera is
     * busy; both cases return null here.
     */
    public static Camera openCamera(Context context) {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            SdkLog.warn("NativeCameraFragment", e);
        }
        return camera;
    }

    /**
     * Example: a back camera mounted at 90 gives (90 - 0 + 360) % 360 = 90 in ROTATION_0, and (90
     * - 90 + 360) % 360 = 0 in ROTATION_90. A front camera at 270 in ROTATION_90 gives (360 - 0) %
     * 360 = 0 after the mirror step.
     */
    public void setCameraOrientation(Context context, Camera camera) {
        int orientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The constant, equal to 0, is used as the camera id, so info describes camera 0, and its
        // facing value picks the branch below.
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int rotation = getDisplayRotation(context);
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (info.orientation + degrees) % 360;
            orientation = (360 - orientation) % 360;  // compensate the mirror
        } else {  // back-facing
            orientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(orientation);
        // Saved for pictureCallback's EXIF rotation and for showCapturedImage.
        displayOrientation = orientation;
    }


}
