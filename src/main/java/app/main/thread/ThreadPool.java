/*
 * A lazily made singleton holds one cached thread pool. Jobs run on an idle thread when one is
 * free, else on a new daemon thread named app-pool-1, app-pool-2 and so on. The priority variant
 * wraps the job so the thread's priority changes only while that job runs.
 */
package app.main.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's background threads: short jobs (device calls, Wi-Fi scans, sounds) run here. */
public final class ThreadPool {
    /**
     * volatile for the double-checked lock in getInstance, so other threads see a fully built
     * pool.
     */
    private static volatile ThreadPool instance;

    private final ExecutorService executor;

    private ThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "app-pool-" + count.incrementAndGet());
            // Daemon threads, so the pool does not keep the process's JVM alive.
            t.setDaemon(true);
            return t;
        };
        executor = Executors.newCachedThreadPool(factory);
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void executeRunnable(Runnable task) {
        execute(task);
    }

    public void executeThread(Thread thread) {
        // The Thread only has its run() called on a pool thread; its own start() is never called.
        execute(thread);
    }

    /** Runs the job at that thread priority (1 lowest ... 10 highest). */
    public void execute(final Runnable task, final int priority) {
        execute(() -> {
            Thread current = Thread.currentThread();
            int old = current.getPriority();
            // Out-of-range priorities are clamped: 15 becomes 10 and 0 becomes 1.
            current.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
            try {
                task.run();
            } finally {
                // Restored because the pool thread goes on to run other jobs.
                current.setPriority(old);
            }
        });
    }

    public void executeThreadWithPriority(Thread thread, int priority) {
        execute(thread, priority);
    }
}
