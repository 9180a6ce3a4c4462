package app.base.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against repeated taps: a key (a view id, a view hash, a page class name, a request code)
 * counts as repeated while it comes again within INTERVAL_MS of its previous use.
 */
public final class WhiteListManager {

    public static final long INTERVAL_MS = 500;

    private static final WhiteListManager INSTANCE = new WhiteListManager();

    private final Map<Object, Long> lastTimes = new HashMap<>();
    private final Map<Object, Integer> counts = new HashMap<>();

    public static WhiteListManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records a use of key and returns how many uses came in a row, each within the interval of
     * the one before: 1 for a first or a slow tap, 2 and more for quick repeats.
     */
    public synchronized int getClickCount(Context context, Object key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.get(key);
        int count = (last != null && now - last < INTERVAL_MS) ? counts.getOrDefault(key, 1) + 1 : 1;
        lastTimes.put(key, now);
        counts.put(key, count);
        return count;
    }

    public int getRunningCount(Context context, Object key) {
        return getClickCount(context, key);
    }

    /** True when key was used less than the interval ago; records this use. */
    public boolean isFastClick(Object key) {
        return getClickCount(null, key) > 1;
    }

    public boolean isBlocked(Object key) {
        return isFastClick(key);
    }

    public boolean isWhiteListed(Object key) {
        return isFastClick(key);
    }

    public boolean isInWhiteList(Object key) {
        return isFastClick(key);
    }

    public boolean isRepeatClick(Object key) {
        return isFastClick(key);
    }

    public boolean isClickBlocked(Object key) {
        return isFastClick(key);
    }

    public boolean isAllowed(Object key) {
        return !isFastClick(key);
    }
}
