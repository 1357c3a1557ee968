/*
 * Uploads a FileUpload to S3 through TransferUtility and reports the result to a listener, or
 * through LiveData. The constructor builds the S3 client once. It signs with Cognito caching
 * credentials, or it goes unsigned with path-style access when FlavorSettings returns a server
 * endpoint. Each upload call passes prefix as the bucket name and the timestamped file name as the
 * key. It attaches a listener for completion or error, and it schedules a check that cancels the
 * transfer and reports failure if the transfer is still waiting after four seconds.
 */
package co.evmetec.profilelibrary;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import co.evmetec.rksdk.settings.FlavorSettings;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;

public class FileUploader {
    private static final String COGNITO_IDENTITY_POOL = "eu-west-1:00000000-0000-0000-0000-000000000000";
    private TransferUtility transferUtility;

    /**
     * Pairs the upload with its outcome so one LiveData value carries both.
     */
    public static class FileUploadResult {
        public final FileUpload fileUpload;
        public final boolean success;

        public FileUploadResult(FileUpload fileUpload, boolean success) {
            this.fileUpload = fileUpload;
            this.success = success;
        }
    }

    public interface FileUploaderListener {
        void onUploadFinish(FileUpload fileUpload, boolean success);
    }

    public FileUploader(Context context) {
        AWSCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                COGNITO_IDENTITY_POOL,
                Regions.EU_WEST_1 // The region of cognito pool
        );

        // With the stand-in server set (FlavorSettings), storage is the stand-in: unsigned, path-style.
        String standIn = FlavorSettings.getStandInServer();
        // With an endpoint set, requests carry anonymous credentials and are not signed. Otherwise
        // the Cognito provider built above supplies the credentials.
        AmazonS3 s3 = standIn != null ? new AmazonS3Client(new AnonymousAWSCredentials()) : new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.EU_WEST_1));
        if (standIn != null) {
            s3.setEndpoint(standIn);
            // Path-style access puts the bucket name in the URL path instead of in the host name.
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(context)
                .build();
    }

    private boolean success;
    private boolean syncComplete;
    private TransferObserver observer;

    /**
     * Adapts the listener form to LiveData. postValue hands the result to the main thread, so it
     * works from whichever thread the transfer callback uses. The fileUpload captured here is
     * reported, not the callback's uploadedFile argument.
     */
    public MutableLiveData<FileUploadResult> upload(String prefix, FileUpload fileUpload) {
        final MutableLiveData<FileUploadResult> data = new MutableLiveData<>();
        FileUploaderListener fileUploaderListener = (uploadedFile, success) -> data.postValue(new FileUploadResult(fileUpload, success));
        upload(prefix, fileUpload, fileUploaderListener);
        return data;
    }

    /**
     * The transfer starts as soon as TransferUtility.upload is called. new Handler() needs a
     * Looper on the calling thread, so this method must run on such a thread, typically the main
     * one.
     */
    public void upload(String prefix, FileUpload fileUpload, FileUploaderListener fileUploderListener) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(fileUpload.contentType);
        observer = transferUtility.upload(
                prefix,
                fileUpload.getNameWithTimestamp(),
                fileUpload.file,
                metadata
        );
        // The observer field is overwritten by every upload call. This local copy keeps each set
        // of callbacks tied to its own transfer.
        final TransferObserver observer = this.observer;
        Log.v("FileUploader", "getState " + observer.getState().name());
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED reports success. Other state changes, such as IN_PROGRESS, PAUSED
                // or CANCELED, report nothing. The listener is detached after reporting.
                if (state == TransferState.COMPLETED) {
                    fileUploderListener.onUploadFinish(fileUpload, true);
                    observer.cleanTransferListener();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                // Any transfer exception reports failure, and the listener is then detached so it
                // is not called again for this transfer.
                fileUploderListener.onUploadFinish(fileUpload, false);
                observer.cleanTransferListener();
            }
        });
        // Treat a transfer still waiting after the delay as failed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the two waiting states count as stuck. A transfer that is in progress, or
                // has already finished, after 4000 ms is left alone.
                if (observer.getState() == TransferState.WAITING || observer.getState() == TransferState.WAITING_FOR_NETWORK) {
                    transferUtility.cancel(observer.getId());
                    fileUploderListener.onUploadFinish(fileUpload, false);
                }
            }
        }, 4000);

    }

}
