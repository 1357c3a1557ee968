/*
 * Caches objects as Gson JSON on disk with an expiry per key, through one shared instance. put
 * writes the file and then the expiry; isCached accepts a key only when a non-zero expiry and a
 * non-empty file both exist, and load and loadAsync read only keys that pass it, the async path
 * parsing on a pool thread and answering through CacheCallback. clear drops every expiry and file.
 */
package co.evmetec.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.ui.common.HOCrashManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Disk cache. Each key's JSON is stored in a file under the app cache dir "evmetec", and its expiry
 * time in millis is stored under the same key in SharedPreferences.
 */
public class HOCacheManager {
    private static final String LOG_TAG = "a";
    private static HOCacheManager instance;

    private SharedPreferences prefs;
    private File cacheDir;
    private String cacheName;
    private Gson gson;

    private HOCacheManager(Context c, Gson gson) {
        this.gson = gson;
        if (this.gson == null) {
            this.gson = new Gson();
        }
        cacheName = "evmetec";
        String local = Locale.getDefault().toString();
        SdkLog.debug(LOG_TAG, "local: " + local);

        prefs = c.getSharedPreferences("HOCacheManager" + cacheName, Context.MODE_PRIVATE);
        cacheDir = new File(c.getCacheDir(), cacheName);
        cacheDir.mkdir();
    }

    /**
     * The first call builds the instance; later calls return it and ignore their Context and Gson
     * arguments.
     */
    public static HOCacheManager getInstance(Context c, Gson gson) {
        if (instance == null) {
            instance = new HOCacheManager(c, gson);
        }
        return instance;
    }

    public boolean isCached(String cacheKey, boolean discardExpiration) {
        // A missing key reads as 0, meaning no entry at all. An entry stored with an expiry an
        // hour ahead passes; after that hour it passes only when discardExpiration is true, and
        // either way only while its file still has content.
        long cachExpTS = prefs.getLong(cacheKey, 0);
        boolean hasExpiration = cachExpTS != 0;
        boolean notExpired =
                new Date(cachExpTS).after(Calendar.getInstance().getTime());
        File cacheFile = new File(cacheDir, cacheKey);
        boolean hasCache = cacheFile.exists() && cacheFile.length() > 0;

        // notify cache exists if it has been requested or it is not expired
        return (notExpired || discardExpiration) && hasCache && hasExpiration;
    }

    public void clear(Context c) {
        // Wipes the whole preferences file, so every expiry, then deletes the files listed in the
        // cache dir and recreates the dir so later puts can write into it.
        prefs.edit().clear().apply();
        cacheDir = new File(c.getCacheDir(), cacheName);
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        cacheDir.mkdir();
    }

    public interface CacheCallback<T> {
        void onSuccess(T obj);

        void onFailure(Throwable obj);

        void onCanceled();
    }

    public <T> AsyncTask loadAsync(String cacheKey, boolean discardExpiration, Class<T> clazz, CacheCallback<T> callback) {
        // On a miss onFailure runs at once on the caller's thread and null is returned; on a hit
        // the task runs on the shared pool, so several loads can overlap, and cancelling it leads
        // to onCanceled.
        if (isCached(cacheKey, discardExpiration)) {
            CacheLoadTask<T> task = new CacheLoadTask<T>(clazz, cacheKey, callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return task;
        } else {
            callback.onFailure(new RuntimeException("not in cache"));
            return null;
        }
    }

    /**
     * Synchronous read that returns null on a miss and also when reading or parsing fails, the
     * error being logged to the crash manager.
     */
    public <T> T load(String cacheKey, boolean discardExpiration, Class<T> clazz) {
        T o = null;
        if (isCached(cacheKey, discardExpiration)) {
            File cacheFile = new File(cacheDir, cacheKey);
            try (FileReader reader = new FileReader(cacheFile)) {
                o = gson.fromJson(reader, clazz);
            } catch (JsonSyntaxException | UnsupportedOperationException | IOException e) {
                e.printStackTrace();
                HOCrashManager.getInstance().logException(e);
            }
        }
        return o;
    }


    public synchronized <T> void put(String cacheKey, Date cacheExp, T data) throws IOException {
        // Removing the expiry first makes isCached report the key as absent while the file is
        // rewritten; the new expiry is stored only after the writer is closed. cacheExp must be
        // non-null.
        prefs.edit().remove(cacheKey).apply();
        File cacheFile = new File(cacheDir, cacheKey);
        if (cacheFile.exists() && !cacheFile.delete()) {
            throw new IOException("fail to delete old file");
        }
        FileWriter fileWriter = new FileWriter(cacheFile);
        gson.toJson(data, fileWriter);
        fileWriter.close();
        prefs.edit()
                .putLong(cacheKey, cacheExp.getTime())
                .apply();
    }

    public class CacheLoadTask<T> extends AsyncTask<Void, Void, Object> {

        CacheCallback<T> callback;
        private File cacheFile;
        private Class<T> type;

        public CacheLoadTask(Class<T> type, String cacheKey, CacheCallback<T> callback) {
            this.callback = callback;
            this.cacheFile = new File(cacheDir, cacheKey);
            this.type = type;
        }


        @Override
        protected Object doInBackground(Void... params) {
            try (FileReader fileReader = new FileReader(cacheFile)) {
                return gson.fromJson(fileReader, type);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
            // Runs instead of onPostExecute when the task was cancelled.
            callback.onCanceled();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread; a Throwable result goes to onFailure and anything else is
            // cast to T for onSuccess.
            if (o instanceof Throwable) {
                callback.onFailure((Throwable) o);
            } else {
                callback.onSuccess((T) o);
            }
        }
    }
}
