/*
 * Sits between a play window's player and the screen as the fisheye frame listener. It drops
 * frames from other devices and passes the rest on to the screen. After each attach it asks the
 * checker once for the channel's system functions, on the first frame that arrives. The answer
 * goes to the checker's listeners, not back here.
 */
package app.core.preview.frame.callback;

import android.view.View;
import android.view.ViewGroup;

import com.lib.sdk.struct.SDK_FishEyeFrame;

import app.core.device.ability.CapabilityChecker;
import app.core.listener.FishEyeFrameListener;
import app.media.PlayerInfo;

/**
 * The fisheye frame callback of one play window of a multi-channel live view: hands the frames
 * of the window's device to the screen, and once the player draws into a new view (a fisheye
 * mode change) asks the channel's functions again with the next frame, so the screen's panels
 * follow what the channel offers in that mode (the answer reaches the checker's listeners).
 */
public class MonitorCallback implements FishEyeFrameListener {

    /**
     * Receives every frame that passes the device filter; it may be null, in which case frames are
     * only used for the query.
     */
    private final FishEyeFrameListener screen;
    private final String devId;
    private final int channel;
    private final CapabilityChecker checker;
    /** The view the window draws into now (null before attach). */
    private ViewGroup view;
    /** The channel's functions were asked for the view now shown. */
    private boolean asked;

    public MonitorCallback(FishEyeFrameListener screen, String devId, int channel, CapabilityChecker checker) {
        this.screen = screen;
        this.devId = devId;
        this.channel = channel;
        this.checker = checker;
    }

    /** The window now draws into view (anchor: unused position hint); its functions are asked again. */
    public void attach(ViewGroup view, View anchor) {
        // Resetting asked makes the next frame start a new query for the new view.
        this.view = view;
        asked = false;
    }

    @Override
    public void onFishEyeFrame(PlayerInfo info, SDK_FishEyeFrame frame) {
        // Frames of another device (a window reused for it) are not this window's.
        if (info != null && info.deviceId != null && !info.deviceId.equals(devId)) {
            return;
        }
        // Asks only once per attach, and only after a view is set; before attach, frames are
        // passed on without a query.
        if (!asked && view != null && checker != null && devId != null) {
            // Set before the call, so frames that arrive while the query is running do not start
            // another one.
            asked = true;
            checker.setSystemFunction(devId, channel, "ChannelSystemFunction", false);
        }
        if (screen != null) {
            screen.onFishEyeFrame(info, frame);
        }
    }
}
