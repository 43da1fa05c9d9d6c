/*
 * Supplies one process-wide set of three executors: a single-thread executor for serialized
 * background work, a fixed pool for parallel work, and a main-thread executor that posts runnables
 * to the UI looper. The shared instance is created lazily in get(). Before building it, get()
 * reflectively invokes a static no-argument method on a class returned by ClassResolver and uses
 * the result, floored at two, as the pool size. The no-argument constructor reads the static
 * poolSize, so get() must set it before construction.
 */
package com.velvetec.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.ViewConfiguration;

import com.velvetec.client.ClassResolver;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorProvider implements ExecutorSource {
    /**
     * Read by the no-argument constructor; get() replaces it before the first instance is built.
     */
    private static int poolSize = 4;
    private static ExecutorProvider instance;
    private final Executor mainExecutor;
    private final ExecutorService poolExecutor;
    private final ExecutorService singleExecutor;

    /**
     * Each task runs later on the main thread, posted in order to a Handler bound to the main
     * Looper; execute itself returns at once.
     */
    static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {}

        @Override // java.util.concurrent.Executor
        public final void execute(Runnable runnable) {
            this.handler.post(runnable);
        }

        /**
         * The byte argument is ignored; this only delegates to the private constructor.
         */
        MainThreadExecutor(byte b) {
            this();
        }
    }

    private ExecutorProvider(ExecutorService singleExecutor, ExecutorService poolExecutor, Executor mainExecutor) {
        this.singleExecutor = singleExecutor;
        this.poolExecutor = poolExecutor;
        this.mainExecutor = mainExecutor;
    }

    /**
     * Being synchronized means only one instance is built even under concurrent calls, and later
     * calls return the cached instance without resolving again.
     */
    public static synchronized ExecutorProvider get() {
        try {
            int i;
            if (instance == null) {
                try {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    long elapsedCpuTime = Process.getElapsedCpuTime();
                    // The reflective call must return an Integer. A reflection failure or a failed
                    // cast propagates out of get() and leaves instance null, so the next call
                    // tries again.
                    i = ((Integer) ((Class) ClassResolver.resolve((char) ((scrollFriction > 0.0f ? 1 : (scrollFriction == 0.0f ? 0 : -1)) - 1), (elapsedCpuTime < 0 ? -1 : elapsedCpuTime == 0 ? 0 : 1) + 57, (Process.myTid() >> 22) + 10449)).getMethod("getGeolocationReason", null).invoke(null, null)).intValue();
                } catch (Throwable th) {
                    // Reflection wraps failures of the invoked method in
                    // InvocationTargetException. Unwrapping rethrows the underlying cause, and a
                    // throwable without a cause is rethrown unchanged.
                    Throwable cause = th.getCause();
                    if (cause == null) {
                        throw th;
                    }
                    throw cause;
                }
                // Flooring at two keeps the fixed pool at two threads or more. For example, a
                // resolved 0, 1 or a negative value yields 2, while 8 stays 8.
                poolSize = Math.max(i, 2);
                instance = new ExecutorProvider();
            }
            return instance;
        } catch (Throwable th2) {
            // Rethrows the original throwable without declaring it, so get() keeps a throws-free
            // signature.
            throw sneakyThrow(th2);
        }
    }

    @Override // com.velvetec.internal.ExecutorSource
    public final ExecutorService singleExecutor() {
        return this.singleExecutor;
    }

    @Override // com.velvetec.internal.ExecutorSource
    public final ExecutorService poolExecutor() {
        return this.poolExecutor;
    }

    @Override // com.velvetec.internal.ExecutorSource
    public final Executor mainExecutor() {
        return this.mainExecutor;
    }

    private ExecutorProvider() {
        // poolSize is read once here, so changing it later does not resize an existing pool.
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(poolSize), new MainThreadExecutor((byte) 0));
    }

    /**
     * The cast to T is erased, so th is thrown as it is; the RuntimeException return type only
     * lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
