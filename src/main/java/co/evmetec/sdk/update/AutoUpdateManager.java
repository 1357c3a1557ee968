/*
 * Runs an in-app APK update for the hosting activity. On each resume it starts a chain on one
 * background thread: it decides whether a check is due, fetches update metadata (JSON over HTTP
 * for a web url), compares the metadata's minimum version with the installed version code, and,
 * when the installed code is lower, downloads the package and checks its SHA-256. Each step writes
 * its result into one shared UpdateState and posts it to a LiveData, and the next step runs only
 * if that state is the one it expects. Settings, the last metadata and the last check time are
 * static, so all instances share them. Installing happens only when the host calls installUpdate.
 */
package co.evmetec.sdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.sdk.FileChecksum;
import co.evmetec.sdk.SdkLog;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;
import okio.Okio;

/**
 * Handles SDK update functionality.
 * <p>
 * Register it as a lifecycle observer of the activity, set the settings with
 * {@link #setAutoUpdateSettings(AutoUpdateSettings)} and observe {@link #subscribe()} for the update state.
 */
public class AutoUpdateManager implements DefaultLifecycleObserver {

    /**
     * Tag for debug logging
     */
    private static final String TAG = "AutoUpdateManager";

    /**
     * Update states posted through the status LiveData
     */
    private static final int STATE_IDLE = 0;
    /**
     * In startAutoUpdate the state picks the next step: CHECK_UPDATE leads to checkForUpdate,
     * UPDATE_AVAILABLE to evaluateUpdate and UPDATE_DEPRECATED to updateDownload; any other state
     * ends the chain.
     */
    private static final int STATE_CHECK_UPDATE = 1;
    private static final int STATE_UPDATE_AVAILABLE = 2;
    private static final int STATE_UPDATE_DEPRECATED = 3;
    private static final int STATE_UPDATE_READY = 4;
    /**
     * Posted only by installLater; it does not change inProgress.
     */
    private static final int STATE_UPDATE_COMPLETED = 10;
    /**
     * Posted when the metadata's minVersion is not above the installed version code; the chain
     * stops here and nothing is downloaded.
     */
    private static final int STATE_UPDATE_RECOMMENDED = 102;
    /**
     * Posted when fetching metadata throws; lastCheckTime is left unchanged, so the next run
     * checks again.
     */
    private static final int STATE_ERROR_CHECKING = 201;
    /**
     * Posted when the freshly downloaded file's hash differs from updateData.sha256; the chain
     * stops before UPDATE_READY.
     */
    private static final int STATE_CHECKSUM_FAILED = 202;

    /**
     * first time updater has been instanced
     */
    private final static long firstAccessTime = System.currentTimeMillis();
    /**
     * Single threaded executor for async tasks
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Update configuration
     */
    private static AutoUpdateSettings settings;
    /**
     * Reference to last update data
     */
    private static AutoUpdateData updateData;
    /**
     * Status holder
     */
    private final UpdateState status = new UpdateState();
    /**
     * Status LiveData
     */
    private final MutableLiveData<UpdateState> statusLiveData = new MutableLiveData<>();
    /**
     * Time of last update check
     */
    private static long lastCheckTime;
    /**
     * Set by <code>backOff</code> to stop the update process
     */
    private boolean backedOff;

    /**
     * File to download the update package
     */
    private File downloadFile;

    /**
     * Used by install only when settings.isUseDeviceInstall is true; otherwise the package
     * installer intent is started.
     */
    private UpdateInstaller installer;
    /**
     * Filled by loadPackageInfo in onCreate; if the package lookup fails, the name stays null and
     * the code stays 0.
     */
    private String currentVersionName;
    /**
     * Compared with updateData.minVersion in evaluateUpdate.
     */
    private int currentVersionCode;
    /**
     * Activity used for the context and to start the installer
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Counts web download attempts and is reset only in onCreate; after 101 attempts
     * downloadInstallPackageWeb throws a RuntimeException.
     */
    private int retryCount;
    /**
     * Number of runs started by startAutoUpdate
     */
    private int runCount;

    /**
     * Construct a new updater
     *
     * @param activity Activity used by the updater, kept as a WeakReference
     */
    public AutoUpdateManager(Activity activity) {
        // A weak reference lets the activity be collected; methods that need a context return
        // early once it is gone.
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns a fixed path under the app's external files dir, auto_update/auto-update.apk, so
     * each download replaces the last one and an earlier file can be reused if its hash matches.
     * Throws if the directory is missing and cannot be created.
     */
    private File getDownloadFile(@NonNull Context context) throws UpdateException {
        File downloadDir = new File(context.getExternalFilesDir(null), "auto_update");
        SdkLog.verbose(TAG, "downloadToFilePath:download directory" + downloadDir.getAbsolutePath());
        if (!downloadDir.exists()) {
            SdkLog.verbose(TAG, "downloadToFilePath:download directory does not exits:" + downloadDir.getAbsolutePath());
            if (!downloadDir.mkdirs()) {
                throw new UpdateException("fail to create directory:" + downloadDir.getAbsolutePath());
            }
            SdkLog.verbose(TAG, "downloadToFilePath:created download directory:" + downloadDir.getAbsolutePath());
        }
        return new File(downloadDir, "auto-update.apk");
    }

    /**
     * Adds one calendar day to lastCheckTime, e.g. a check at 09:00 allows the next check at 09:00
     * the next day. While lastCheckTime is still 0 the result lies long in the past, so the first
     * run in a process always checks.
     */
    private long getNextCheckTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastCheckTime);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Prefers the HTTP url from the metadata; the bucket branch is only tried when there is no
     * HTTP url, and having neither is an error.
     */
    private synchronized void downloadInstallPackage() throws UpdateException {
        SdkLog.debug(TAG, "downloadInstallPackage");
        if (updateData.getHttpUrl(true) != null) {
            downloadInstallPackageWeb();
        } else if (updateData.getBucket() != null) {
            downloadInstallPackageWithAws();
        } else {
            throw new UpdateException("autoUpdateData url unusable");
        }
    }

    private synchronized void downloadInstallPackageWeb() throws UpdateException {
        SdkLog.debug(TAG, "downloadInstallPackageWeb");
        // The count limits repeated downloads within one onCreate cycle; the exception is not an
        // UpdateException.
        if (retryCount > 100) {
            throw new RuntimeException("downloadInstallPackage ");
        }
        retryCount++;
        String urlToCurrentVersion = updateData.getHttpUrl(true);
        SdkLog.debug(TAG, "downloadInstallPackage:urlToCurrentVersion:" + urlToCurrentVersion);
        // Without a live activity the method returns without downloading; the caller's checksum
        // step then runs on whatever file is present.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Removes the previous file first; if it cannot be deleted the download fails rather than
        // writing next to stale content.
        if (downloadFile.exists()) {
            SdkLog.verbose(TAG, "downloadInstallPackage:file exists");
            if (downloadFile.delete()) {
                SdkLog.verbose(TAG, "downloadInstallPackage:file deleted");
            } else {
                throw new UpdateException("downloadInstallPackage - fail to delete file");
            }
        }
        // Download using http
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Call call = client.newCall(buildRequest(urlToCurrentVersion));
        // Runs synchronously, so this must be called from the executor thread, never the main
        // thread.
        try (Response resp = call.execute()) {
            ResponseBody responseBody = resp.body();
            if (responseBody == null){
                throw new UpdateException("missing response body");
            }
            // Streams the whole body to disk. The status code is not checked; updateDownload's
            // hash comparison decides whether the file is usable.
            try (BufferedSink sink = Okio.buffer(Okio.sink(downloadFile))) {
                sink.writeAll(responseBody.source());
            }
            SdkLog.debug(TAG, "downloadUpdate:done:fileSize:" + (downloadFile.length() / 1024) + "KB");
        } catch (IOException e) {
            throw new UpdateException(e);
        }
    }

    private synchronized void downloadInstallPackageWithAws() throws UpdateException {
        SdkLog.debug(TAG, "downloadInstallPackageWithAws");
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    private String getAwsBucket() {
        Pattern pattern = Pattern.compile("s3://(.*)/([^/]*)");
        Matcher matcher = pattern.matcher(settings.updateUrl);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    private Context getContext() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getBaseContext();
    }

    /**
     * Returns updateUrl only if the whole string matches Android's WEB_URL pattern; a partial
     * match does not count.
     */
    private String getWebUrl() {
        Pattern pattern = Patterns.WEB_URL;
        if (pattern.matcher(settings.updateUrl).matches()) {
            return settings.updateUrl;
        }
        return null;
    }

    /**
     * Installs whatever downloadFile points to, so updateDownload must have run and reached
     * UPDATE_READY first.
     */
    private synchronized void install() {
        SdkLog.info(TAG, "install");
        File appFile = downloadFile;
        Uri uri = Uri.fromFile(appFile);
        if (settings.isUseDeviceInstall && installer != null) {
            SdkLog.debug(TAG, "install using custom installer");
            // The custom installer gets the plain file path, not a content uri.
            installer.install(uri.getPath());
        } else {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // This authority must match a FileProvider declared in the host app's manifest, or
            // getUriForFile throws.
            String authorities = context.getPackageName() + ".autoUpdateAuthority";
            Uri fileUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, authorities, appFile) : uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // Lets the installer app read the content uri that this app owns.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(intent);
        }
    }

    private void logLastCheckTime() {
        SdkLog.debug(TAG, DateFormat.getDateTimeInstance().format(new Date(lastCheckTime)));
    }

    /**
     * True only while a run is active and backOff has not been called since it started;
     * checkForUpdate and updateDownload test it before doing any work.
     */
    private boolean canUpdate() {
        if (!status.inProgress || backedOff){
            return false;
        }
        return true;
    }

    /**
     * Set updater setting. This is required and is the only way to support the automation of the updater
     *
     * @param autoUpdateSettings Settings
     */
    public static void setAutoUpdateSettings(AutoUpdateSettings autoUpdateSettings) {
        settings = autoUpdateSettings;
    }

    /**
     * On success the fetched metadata replaces the static cache and UPDATE_AVAILABLE sends the
     * chain on to evaluateUpdate.
     */
    private void checkForUpdate() {
        if (!canUpdate()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        try {
            updateData = fetchUpdateData();
            status.updateVersion = updateData.updateVersionName + " (" + updateData.updateVersionCode + ")";
            updateAndPostStatus(STATE_UPDATE_AVAILABLE);
            // Set only after a successful fetch, so a failed check does not delay the next one by
            // a day.
            lastCheckTime = System.currentTimeMillis();
        } catch (UpdateException e) {
            SdkLog.warn(TAG, e);
            updateAndPostStatus(STATE_ERROR_CHECKING);
        }
    }

    /**
     * Example: minVersion 12 with installed code 10 gives DEPRECATED and the chain continues to
     * the download; minVersion 10 with code 10 gives RECOMMENDED and the chain stops.
     */
    private void evaluateUpdate() {
        status.updateVersion = updateData.updateVersionName + " (" + updateData.updateVersionCode + ")";
        if (updateData.minVersion > currentVersionCode) {
            updateAndPostStatus(STATE_UPDATE_DEPRECATED);
        } else {
            updateAndPostStatus(STATE_UPDATE_RECOMMENDED);
            return;
        }
    }

    /**
     * Reuses an existing file when its hash equals updateData.sha256; otherwise downloads again
     * and verifies. Only a verified or reused file leads to UPDATE_READY.
     */
    private void updateDownload() throws UpdateException {
        if (!canUpdate()) {
            return;
        }
        SdkLog.debug(TAG, "updateDownload:");

        boolean isDownloadInstallPackage = true;
        downloadFile = getDownloadFile(getContext());
        // An empty file is treated as missing and downloaded again.
        if (downloadFile.exists() && downloadFile.length() > 0) {
            String sha256 = FileChecksum.computeSha256(downloadFile);
            SdkLog.debug(TAG, "updateDownload:sha256:" + sha256);
            // If the hash cannot be computed the file is deleted; if that delete fails the method
            // returns and the state stays DEPRECATED.
            if (sha256 == null) {
                if (!downloadFile.delete()) {
                    return;
                }
            } else if (sha256.equals(updateData.sha256)) {
                isDownloadInstallPackage = false;
            }
        }
        SdkLog.verbose(TAG, "isDownloadInstallPackage" + isDownloadInstallPackage);
        if (isDownloadInstallPackage) {
            // may throw
            downloadInstallPackage();
            // Verifies against the same expected hash used above, so a body that did not fully
            // arrive or came from a wrong url is rejected here.
            if (!FileChecksum.verifySha256(updateData.sha256, downloadFile)) {
                //will not proceed
                updateAndPostStatus(STATE_CHECKSUM_FAILED);
                return;
            }
        }
        updateAndPostStatus(STATE_UPDATE_READY);
    }

    private synchronized void installNow() {
        install();
    }

    /**
     * Ends the chain with the state still IDLE when no run is active, e.g. after onPause.
     */
    private void shouldCheck() {
        SdkLog.verbose(TAG, "updateNeedToCheck");
        if (!status.inProgress) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        logLastCheckTime();
        // Both a check within the last calendar day and cached metadata are needed to skip the
        // network; otherwise the fetch runs.
        if (currentTime < getNextCheckTime() && updateData != null) {
            // Do not check again within a day of the last check
            updateAndPostStatus(STATE_UPDATE_AVAILABLE);
        } else {
            updateAndPostStatus(STATE_CHECK_UPDATE);
        }
    }

    /**
     * Set the installer to use. If not set default installer will be used
     *
     * @param installer Item
     */
    public void setInstaller(UpdateInstaller installer) {
        SdkLog.verbose(TAG, "setInstaller");
        this.installer = installer;
    }

    synchronized AutoUpdateData fetchAwsUpdateData() throws UpdateException {
        SdkLog.info(TAG, "fetchAutoUpdateAwsSync");
        throw new UpdateException("awsFileDownloader not initialize");
    }

    /**
     * A web url is tried before the s3 form. The s3 path always throws here, so an s3 updateUrl
     * ends the check with STATE_ERROR_CHECKING.
     */
    synchronized AutoUpdateData fetchUpdateData() throws UpdateException {
        if (getWebUrl() != null) {
            return fetchWebUpdateData();
        } else if (getAwsBucket() != null) {
            return fetchAwsUpdateData();
        } else {
            throw new UpdateException("url unusable");
        }
    }

    synchronized AutoUpdateData fetchWebUpdateData() throws UpdateException {
        SdkLog.info(TAG, "fetchAutoUpdateSync");
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> SdkLog.info(TAG, "fetchAutoUpdateSync:" + message));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        String urlString = settings.updateUrl;
        SdkLog.debug(TAG, "fetchAutoUpdateSync:updateUrl:" + urlString);
        Call call = client.newCall(buildRequest(urlString));
        // Blocking call, run on the executor thread.
        try (Response resp = call.execute()) {
            Gson gson = new Gson();
            ResponseBody responseBody = resp.body();
            if (responseBody == null) {
                throw new UpdateException("missing response body");
            }
            // Parses the JSON body straight into AutoUpdateData; an empty or "null" body gives
            // null, which is rejected below.
            AutoUpdateData autoUpdateData = gson.fromJson(responseBody.charStream(), AutoUpdateData.class);
            if (autoUpdateData == null) {
                throw new UpdateException("autoUpdateData is null");
            }
            autoUpdateData.verify();
            return autoUpdateData;
        } catch (Exception e) {
            throw new UpdateException(e);
        }
    }

    /**
     * Configure the update installation to install at a later time
     */
    public void installLater() {
        SdkLog.info(TAG, "installLater");
        updateAndPostStatus(STATE_UPDATE_COMPLETED);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Resets the download attempt counter and reads the installed version before onResume
        // starts the first run.
        retryCount = 0;
        loadPackageInfo(getContext());
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        SdkLog.debug(TAG, "firstAccessTime" + DateFormat.getDateTimeInstance().format(new Date(firstAccessTime)));
        // A new chain starts on every resume; a chain already queued or running keeps going on the
        // same executor.
        startAutoUpdate();
    }

    /**
     * Request update installation.
     */
    public void installUpdate() {
        SdkLog.info(TAG, "installUpdate");
        installNow();
    }

    /**
     * Get status live data
     *
     * @return Live data
     */
    public LiveData<UpdateState> subscribe() {
        SdkLog.info(TAG, "subscribe");
        return statusLiveData;
    }

    /**
     * Returns without posting anything when settings are missing or disabled, or when the activity
     * is gone.
     */
    private synchronized void startAutoUpdate() {
        SdkLog.info(TAG, "autoUpdate");
        if (settings == null) {
            SdkLog.debug(TAG, "autoUpdate aborting autoUpdateSettings not set");
            return;
        }
        if (!settings.isEnabled) {
            SdkLog.verbose(TAG, "autoUpdate is disable aborting");
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Clears a backOff from an earlier run, so each resume starts fresh.
        backedOff = false;
        status.inProgress = true;
        status.currentVersion = currentVersionName + " (" + currentVersionCode + ")";
        // Each step runs only if the previous step left the expected state. An UpdateException
        // ends the chain, and inProgress is still cleared, unless a newer run has started, and posted.
        final int run = ++runCount;
        executor.execute(() -> {
            SdkLog.verbose(TAG, "execute:start");
            // Resetting to IDLE ensures the checks below follow only states set during this run.
            status.state = STATE_IDLE;
            try {
                shouldCheck();

                if (status.state == STATE_CHECK_UPDATE) {
                    checkForUpdate();
                }

                if (status.state == STATE_UPDATE_AVAILABLE) {
                    evaluateUpdate();
                }

                if (status.state == STATE_UPDATE_DEPRECATED) {
                    updateDownload();
                }
            } catch (UpdateException e) {
                SdkLog.warn(TAG, e);
            }
            // Only the newest run clears inProgress, so an older run finishing late does not stop
            // a newer one.
            synchronized (AutoUpdateManager.this) {
                if (run == runCount) {
                    status.inProgress = false;
                }
            }
            // Posts the same UpdateState object every time; LiveData delivers only the latest of
            // several quick posts, so observers may miss intermediate states.
            statusLiveData.postValue(status);
            SdkLog.verbose(TAG, "execute:end");
        });
    }

    /**
     * Indicate updater to stop working.
     */
    public void backOff() {
        SdkLog.verbose(TAG, "backOff");
        // Read by canUpdate before the check and download steps; the next startAutoUpdate clears
        // it.
        backedOff = true;
    }

    /**
     * Updates the new status and post it to the status <code>LiveData</code>
     *
     * @param newStatus new status
     */
    private void updateAndPostStatus(int newStatus) {
        // postValue works from the executor thread and delivers on the main thread; the state
        // field is written at once, so later steps see it at once.
        SdkLog.verbose(TAG, "updateAndPostLastStatus" + newStatus);
        status.state = newStatus;
        statusLiveData.postValue(status);
    }

    @CheckResult
    private Request buildRequest(@NonNull String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    /**
     * Reads this app's own versionCode and versionName; a lookup failure is only logged.
     */
    private void loadPackageInfo(@NonNull Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
            currentVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.warn(TAG, e);
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Steps that run later in an active chain see inProgress false and stop; a step already
        // running finishes.
        status.inProgress = false;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    /**
     * Contains the update state
     */
    public static class UpdateState {
        /**
         * The current state
         */
        public int state;
        /**
         * The current version
         */
        public String currentVersion;
        /**
         * New version
         */
        public String updateVersion;
        /**
         * Operation in progress
         */
        public boolean inProgress;
    }

    /**
     * Exception type for auto update
     */
    static class UpdateException extends Exception {

        /**
         * Construct error with message
         *
         * @param message message
         */
        public UpdateException(String message) {
            super(message);
        }

        /**
         * Construct error with throwable
         *
         * @param throwable throwables
         */
        public UpdateException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Sdk update configuration
     */
    public static class AutoUpdateSettings {

        /**
         * Update url<br>
         * Recognized types: a web url, or<br>
         * s3://&lt;bucket&gt;/path/to/update-json
         */
        public String updateUrl;
        /**
         * Enable auto update
         */
        public boolean isEnabled;
        /**
         * When true and an installer is set, install hands the file to that installer instead of
         * the package installer intent.
         */
        public boolean isUseDeviceInstall;
    }

    /**
     * Make sure to implement this if you want to do a custom install for the apk
     */
    public interface UpdateInstaller {

        /**
         * Receives the absolute path of the downloaded APK.
         */
        void install(String file);
    }
}
