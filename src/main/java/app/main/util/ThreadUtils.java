package app.main.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs off the main thread, one after another.
 */
public final class ThreadUtils {

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    public static void runInBackground(Runnable job) {
        BACKGROUND.execute(job);
    }
}
