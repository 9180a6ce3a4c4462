/*
 * Keeps fish-eye frames per device channel in a ConcurrentHashMap behind a single instance, so
 * threads can read and write them at once. The key is the device id with the channel appended;
 * remove drops one key or all channel keys of a device id.
 */
package app.misc;

import com.lib.sdk.struct.SDK_FishEyeFrame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fish-eye lens frame each device channel reported, kept for the session under the key
 * device id + channel, so the dewarped view can be drawn before the device reports it again.
 */
public final class FishEyeFrameCache {

    private static final FishEyeFrameCache INSTANCE = new FishEyeFrameCache();

    private final Map<String, SDK_FishEyeFrame> frames = new ConcurrentHashMap<>();

    private FishEyeFrameCache() {
    }

    public static FishEyeFrameCache getInstance() {
        return INSTANCE;
    }

    public SDK_FishEyeFrame get(String key) {
        return key == null ? null : frames.get(key);
    }

    public SDK_FishEyeFrame getFrame(String key) {
        return get(key);
    }

    public void put(String key, SDK_FishEyeFrame frame) {
        // ConcurrentHashMap rejects null keys and values, so null ones are skipped here rather
        // than failing.
        if (key != null && frame != null) {
            frames.put(key, frame);
        }
    }

    /** Removes the frame under key; a bare device id removes the frames of all its channels. */
    public void remove(String key) {
        if (key == null) {
            return;
        }
        frames.remove(key);
        // The map allows removal while its keys are iterated. For "abc", keys "abc0" and "abc12"
        // go, while "abc_1" stays.
        for (String k : frames.keySet()) {
            if (k.startsWith(key) && k.substring(key.length()).matches("\\d+")) {
                frames.remove(k);
            }
        }
    }
}
