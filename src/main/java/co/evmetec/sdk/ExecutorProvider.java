/*
 * Holds five executors created once by the public constructor. They are a single-thread serial
 * executor, a fixed pool of three threads, one that posts to the Android main thread, a cached
 * pool and a second single-thread executor. Getters expose only the serial, main-thread and pool
 * executors. The cached and second single executors stay private fields.
 */
package co.evmetec.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    private final Executor serialExecutor;
    private final Executor mainThreadExecutor;
    private final Executor poolExecutor;
    private final Executor cachedExecutor;
    private final Executor singleExecutor;

    private ExecutorProvider(Executor serialExecutor,
                             Executor poolExecutor,
                             Executor mainThreadExecutor,
                             Executor cachedExecutor,
                             Executor singleExecutor) {
        this.serialExecutor = serialExecutor;
        this.poolExecutor = poolExecutor;

        this.mainThreadExecutor = mainThreadExecutor;
        this.cachedExecutor = cachedExecutor;

        this.singleExecutor = singleExecutor;

    }

    public Executor getSerialExecutor() {
        return serialExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public Executor getPoolExecutor() {
        return poolExecutor;
    }


    public ExecutorProvider() {
        // The arguments must follow the private constructor's order: serial, pool, main thread,
        // cached, single.
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3),
                new MainThreadExecutor(), Executors.newCachedThreadPool(), Executors.newSingleThreadExecutor());

    }

    private static class MainThreadExecutor implements Executor {

        /**
         * The Handler is bound to the main looper, so posted runnables run on the UI thread in the
         * order they were posted.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
