/*
 * Runs a camera screen that takes one photo, shows it for approval, and on approval turns it into
 * a downscaled, rotation-corrected JPEG handed to the shared repository. The fragment requests
 * camera permission and binds a CameraX preview and capture use case to its view lifecycle. Each
 * shot is written to a newly reserved file in the app's external pictures directory. The preFile
 * and postFile fields are shared state: takePhoto fills them, loadFromFile previews preFile, retry
 * and back delete both, and approve passes both to ResizeAndSaveImageRunnable. That class reads
 * preFile, writes postFile and deletes preFile off the main thread, and its result, or null, is
 * stored on the repository's request data before the screen pops itself.
 */
package co.evmetec.profilelibrary.ui.main

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import co.evmetec.profilelibrary.CapturedImageResult
import co.evmetec.profilelibrary.Log
import co.evmetec.profilelibrary.MD5
import co.evmetec.profilelibrary.PLDataRepository
import co.evmetec.profilelibrary.ProfileSDK
import co.evmetec.profilelibrary.R
import co.evmetec.profilelibrary.databinding.ProfileLibFragmentCaptureBinding
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The layout id passed to Fragment makes the framework inflate the view, so onViewCreated only
 * binds to it.
 */
class CaptureFragment : Fragment(R.layout.profile_lib_fragment_capture) {
    /**
     * Null before onViewCreated; every use goes through a safe call or an early return.
     */
    private var binding: ProfileLibFragmentCaptureBinding? = null

    /**
     * Assigned only inside startCamera, so it stays null until permission is granted and the
     * provider is ready, and takePhoto does nothing before then.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Path CameraX writes the raw capture to; postFile below receives the compressed copy. Both
     * are replaced on every shot.
     */
    private var preFile: File? = null
    private var postFile: File? = null

    private var cameraExecutor: ExecutorService? = null

    internal fun getRepository(): PLDataRepository? {
        return ProfileSDK.plDataRepository
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")

        binding = ProfileLibFragmentCaptureBinding.bind(view)

        // Set up the listeners for the capture, approve and retry buttons
        binding?.imageCaptureButton?.setOnClickListener { takePhoto() }

        binding?.buttonApprove?.setOnClickListener { approvedClicked() }
        binding?.buttonRetry?.setOnClickListener { retryClicked() }

        // Created here and shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // When permission is missing, the camera is started later from the permission result
        // callback instead.
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            requestPermissions()
        }

        // Registering with viewLifecycleOwner removes the callback when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private var onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            preFile?.delete()
            postFile?.delete()

            // Disabling before re-dispatching lets the dispatcher fall through to the next handler
            // instead of calling this one again, so back still leaves the screen after the files
            // are discarded.
            this.isEnabled = false
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // Hidden here and restored in onPause, so the preview fills the screen only while this
        // fragment is resumed.
        val android = activity as? AppCompatActivity
        android?.supportActionBar?.hide()
    }

    override fun onPause() {
        super.onPause()

        val android = activity as? AppCompatActivity
        android?.supportActionBar?.show()
    }

    private fun retryClicked() {
        // The camera file and its compress target are removed. The UI returns to capture mode.
        val imageFile = preFile ?: return

        // Reached only after a shot; takePhoto reserves a new pair of files next time, so deleting
        // both here leaves nothing behind.
        imageFile.delete()
        postFile?.delete()

        binding?.imageCaptureButton?.visibility = View.VISIBLE
        binding?.approveRetryButtons?.visibility = View.GONE
        binding?.uploadedImageView?.visibility = View.GONE
    }

    private fun approvedClicked() {
        // Approval does nothing unless both files exist in memory and the repository's request
        // data names an attachment field.
        val resizedImage = postFile ?: return
        val imageFile = preFile ?: return

        val repository = getRepository()
        val profileRequestData = repository?.profileRequestData
        val fieldName = profileRequestData?.attachmentFieldName
        if (fieldName == null) {
            return
        }

        val capturedImageTask = ResizeAndSaveImageRunnable(fieldName, resizedImage, imageFile)

        // Runs in the fragment's lifecycleScope, so it is cancelled if the fragment is destroyed;
        // a null result is still stored before the screen closes.
        lifecycleScope.launch {
            val capturedImageResult = capturedImageTask.runInBackground()
            getRepository()?.profileRequestData?.capturedImageResult = capturedImageResult

            findNavController().popBackStack()
        }
    }

    private fun takePhoto() {
        Log.d(TAG, "takePhoto")
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: return

        val context = requireContext()
        // Replaces preFile and postFile; if the external pictures directory is unavailable it
        // leaves them unchanged.
        createImageFile(context)

        val resizeTemp = preFile ?: return

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(resizeTemp).build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(requireContext()),
            onImageSavedCallback
        )
    }

    private val onImageSavedCallback = object : ImageCapture.OnImageSavedCallback {
        // Failure only logs; the capture button stays visible so the user can try again.
        override fun onError(exc: ImageCaptureException) {
            Log.w(TAG, "Photo capture failed: ${exc.message}", exc)
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            val savedUri = output.savedUri
            Log.d(TAG, "Photo capture succeeded: $savedUri")

            // Shows the saved file and switches the buttons to approve and retry.
            loadFromFile()
        }
    }

    private fun createImageFile(context: Context) {
        // createTempFile appends a random part to this prefix, so two shots within the same second
        // still get distinct names.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val outFileName = "JPEG_${timeStamp}_"

        val android = getStorage(context) ?: return

        preFile = File.createTempFile(
            outFileName, /* prefix */
            ".jpg", /* suffix */
            android /* directory */
        )

        // A null suffix makes createTempFile use ".tmp", so postFile has no .jpg ending even
        // though it later holds JPEG data.
        postFile = File.createTempFile(
            outFileName, /* prefix */
            null, /* suffix */
            android /* directory */
        )

        // Only the reserved unique name of preFile is kept; CameraX creates the file again when it
        // writes the photo. postFile stays as an empty file until compressSave overwrites it.
        val wasFileDeleted = preFile?.delete()
        Log.v(TAG, "deleteOldpreFile${preFile?.absolutePath}:${wasFileDeleted}")
    }

    private fun getStorage(context: Context): File? {
        // getExternalFilesDir can return null when shared storage is unavailable, which makes
        // createImageFile return early.
        val android = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        android?.mkdirs()
        return android
    }

    override fun onDestroy() {
        super.onDestroy()

        cameraExecutor?.shutdown()
    }

    private fun allPermissionsGranted(): Boolean {
        return REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                requireContext(), it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestPermissions() {
        Log.d(TAG, "requestPermissions")
        activityResultLauncher.launch(REQUIRED_PERMISSIONS)
    }

    /**
     * Registered in a property initializer, i.e. during construction, which is before the fragment
     * is created, as the Activity Result API requires.
     */
    private val activityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            // Handle Permission granted/rejected
            var permissionGranted = true
            // Only a denied entry for a required permission blocks the camera; after a denial
            // startCamera is never called and the capture button stays inert.
            permissions.entries.forEach {
                if (it.key in REQUIRED_PERMISSIONS && it.value == false)
                    permissionGranted = false
            }
            if (permissionGranted) {
                startCamera()
            }
        }

    private fun startCamera() {
        Log.d(TAG, "startCamera")
        // Captured up front so the listener uses the view that existed when the camera was
        // requested.
        val viewBinding = this.binding ?: return

        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener fires only after the future completes, so get() below returns without
        // blocking the main thread.
        cameraProviderFuture.addListener({

            Log.d(TAG, "cameraProviderFuture on listener")

            val cameraProvider = cameraProviderFuture.get()

            val preview = androidx.camera.core.Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(viewBinding.viewFinder.surfaceProvider)
                }

            imageCapture = ImageCapture.Builder()
                .build()

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Unbinding first keeps repeated startCamera calls from binding use cases twice to
                // the same lifecycle.
                cameraProvider.unbindAll()

                // Tied to the view lifecycle, so the camera closes when the view is destroyed.
                cameraProvider.bindToLifecycle(
                    viewLifecycleOwner, cameraSelector, preview, imageCapture
                )
            } catch (exc: Exception) {
                Log.w(TAG, "startCamera", exc)
            }

        }, ContextCompat.getMainExecutor(requireContext()))
    }

    companion object {
        /**
         * Only CAMERA is requested; the app-specific external files directory used for the photos
         * needs no storage permission.
         */
        private val REQUIRED_PERMISSIONS = mutableListOf(
            Manifest.permission.CAMERA
        ).toTypedArray()

        private const val TAG = "CaptureFragment"
        /**
         * Used as sampling targets rather than hard limits; see the worked example in
         * resizeBitmap.
         */
        private const val DEFAULT_IMAGE_MAX_WIDTH = 720
        private const val DEFAULT_IMAGE_MAX_HEIGHT = 480
    }

    private fun loadFromFile() {
        val viewBinding = binding ?: return

        val imageFile = preFile ?: return
        // A missing capture leaves the screen in capture mode.
        if (!imageFile.exists()) {
            return
        }

        viewBinding.uploadedImageView.visibility = View.VISIBLE

        var isOrientationChanged = false
        var orientationExifValue = 0
        try {
            val exif = ExifInterface(imageFile)

            orientationExifValue =
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            isOrientationChanged = orientationExifValue != ExifInterface.ORIENTATION_UNDEFINED
            Log.v(TAG, "orientationExifValue:${orientationExifValue}")
        } catch (ioException: IOException) {
            Log.w(TAG, ioException)
        }

        if (isOrientationChanged) {
            // Memory and network caching are disabled so a reused path is read from disk rather
            // than served from cache.
            Picasso.get().load(imageFile)
                .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(viewBinding.uploadedImageView)
        } else {
            Picasso.get().load(imageFile)
                .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(viewBinding.uploadedImageView)
        }

        showRetry()
    }

    private fun showRetry() {
        binding?.imageCaptureButton?.visibility = View.GONE
        binding?.approveRetryButtons?.visibility = View.VISIBLE
        binding?.uploadedImageView?.visibility = View.VISIBLE
    }

    /**
     * Not a Runnable despite the name: runInBackground is a suspend function that hops to
     * Dispatchers.IO. compressSave fills md5Sum and contentType, and runInBackground reads them
     * back, so one instance serves one approval.
     */
    internal class ResizeAndSaveImageRunnable(
        val fieldName: String,
        val postFile: File,
        val imageFile: File,
    ) {
        /**
         * Both stay null unless compressSave runs; a null md5Sum makes runInBackground return
         * null.
         */
        var md5Sum: String? = null
        var contentType: String? = null

        suspend fun runInBackground(): CapturedImageResult? {
            return withContext(Dispatchers.IO) {
                // A missing or empty capture skips resizing, leaving the fields null so the result
                // is null.
                if (isImageFileHaveBytes()) {
                    try {
                        runImageFromCamera()
                    } catch (ex: IOException) {
                        Log.w(TAG, ex)
                    }
                }

                // If compression fails, contentType was already set but md5Sum was not, so this
                // still returns null.
                val md5Sum = this@ResizeAndSaveImageRunnable.md5Sum ?: return@withContext null
                val contentType =
                    this@ResizeAndSaveImageRunnable.contentType ?: return@withContext null

                imageFile.delete()

                return@withContext CapturedImageResult(fieldName, postFile, md5Sum, contentType)
            }
        }

        private fun isImageFileHaveBytes(): Boolean {
            return imageFile.exists() && imageFile.length() > 0L
        }

        @Throws(IOException::class)
        private fun runImageFromCamera() {
            val resizedBitmap =
                resizeBitmap(imageFile, DEFAULT_IMAGE_MAX_WIDTH, DEFAULT_IMAGE_MAX_HEIGHT)
            this.compressSave(resizedBitmap, "jpeg")
        }

        @Throws(IOException::class)
        private fun compressSave(bitmap: Bitmap, contentType: String) {
            // Set before compressing and rewritten below with the "image/" prefix, e.g. "jpeg"
            // becomes "image/jpeg".
            this.contentType = contentType

            val fOut = FileOutputStream(postFile)
            val isResized = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)
            fOut.flush()
            fOut.close()

            // The source is deleted before the compress result is checked, so a failed compression
            // also removes the original capture.
            val wasFileDeleted = imageFile.delete()
            Log.d(TAG, "wasFileDeleted${wasFileDeleted}")

            if (false == isResized) {
                throw IOException("compressSave")
            }

            this.contentType = if (false == contentType.contains("image/")) {
                "image/$contentType"
            } else contentType

            // Checksum covers the exact bytes written to postFile.
            val md5Sum = MD5.calculateMD5(postFile)
            this.md5Sum = md5Sum
        }

        companion object {
            private const val TAG = "ResizeAndSaveImage"

            fun resizeBitmap(photoPath: File, targetW: Int, targetH: Int): Bitmap {
                val bmOptions = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                // Bounds-only pass fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeFile(photoPath.path, bmOptions)

                val photoW = bmOptions.outWidth
                val photoH = bmOptions.outHeight

                var scaleFactor: Int = 1
                if (targetW > 0 || targetH > 0) {
                    // Example: a 4000x3000 photo with 720x480 targets gives min(5, 6) = 5; the
                    // decoder rounds inSampleSize down to a power of two, 4, yielding 1000x750,
                    // larger than the targets. A photo smaller than the targets gives 0, which the
                    // decoder treats as 1.
                    scaleFactor = minOf(
                        photoW / targetW, photoH / targetH
                    )
                }

                // Determine how much to scale down the image
                bmOptions.apply {
                    inJustDecodeBounds = false
                    inSampleSize = scaleFactor
                }

                return try {
                    val file = photoPath.absolutePath
                    val exif = ExifInterface(file)
                    // With no orientation tag the default NORMAL maps to 0 degrees, so no rotation
                    // is applied.
                    val rotationExifValue = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )

                    val rotationInDegrees = exifToDegrees(rotationExifValue)
                    Log.v(TAG, "rotation:${rotationInDegrees}")

                    val originalBitmap = BitmapFactory.decodeFile(file, bmOptions)
                        ?: throw IOException("decodeFile")
                    val mat = Matrix()

                    rotationInDegrees.toFloat().let {
                        if (it != 0f) {
                            mat.preRotate(it)
                        }
                    }

                    // The matrix applies the EXIF rotation to the sampled bitmap; filtering
                    // smooths the rotated pixels.
                    Bitmap.createBitmap(
                        originalBitmap,
                        0,
                        0,
                        originalBitmap.width,
                        originalBitmap.height,
                        mat,
                        true
                    )
                } catch (ioException: IOException) {
                    // Any IOException from reading EXIF or from the first decode falls back to an
                    // unrotated decode with the same sample size, which throws if it fails too.
                    Log.w(TAG, ioException)
                    BitmapFactory.decodeFile(photoPath.absolutePath, bmOptions)
                        ?: throw IOException("decodeFile")
                }
            }

            /**
             * Mirrored and transposed orientations fall to 0, so only pure rotations are
             * corrected.
             */
            private fun exifToDegrees(exifOrientation: Int): Int {
                return when (exifOrientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
        }
    }
}
