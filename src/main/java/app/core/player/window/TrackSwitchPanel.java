/*
 * Shows a switch in a live-view panel that mirrors the tracking state of the VrTrackManager
 * singleton and turns tracking on or off when the user flips it. attach builds the switch, fills
 * it from the current state and registers this object as a state listener. From then on, state
 * changes come back through onTrackStateChanged. detach must be called to unregister the listener
 * and drop the view.
 */
package app.core.player.window;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.lib.FunSDK;

import modules.app.device.vr.VrTrackManager;

/**
 * The smart-tracking switch of a play window, put into a panel of the live view: it shows whether
 * tracking runs and starts or stops it when the user flips it.
 */
public class TrackSwitchPanel implements VrTrackManager.OnTrackStateListener {

    /**
     * Null while detached; onTrackStateChanged checks for null because a state change can arrive
     * after detach.
     */
    private Switch trackSwitch;

    /** Puts the switch into container (replacing what it held); anchor: unused position hint. */
    public void attach(ViewGroup container, View anchor) {
        // Clears any earlier switch and listener first, so calling attach twice never registers
        // this listener twice or leaves an old switch in another panel.
        detach();
        container.removeAllViews();
        trackSwitch = new Switch(container.getContext());
        trackSwitch.setText(FunSDK.TS("TR_Smart_Tracking"));
        trackSwitch.setChecked(VrTrackManager.getInstance().isTracking());
        trackSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Skips changes that were not made by a finger. Without this check, setChecked from
            // onTrackStateChanged would fire this callback and call start or stop again in answer
            // to the manager's own state change.
            if (!button.isPressed()) {
                return;
            }
            if (checked) {
                VrTrackManager.getInstance().startTracking();
            } else {
                VrTrackManager.getInstance().stopTracking();
            }
        });
        container.addView(trackSwitch, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        VrTrackManager.getInstance().addListener(this);
    }

    /** Takes the switch out of its panel and stops following the tracking state. */
    public void detach() {
        // Unregistered before the view is dropped, so no later callback reaches a switch that is
        // gone.
        VrTrackManager.getInstance().removeListener(this);
        if (trackSwitch != null && trackSwitch.getParent() instanceof ViewGroup) {
            ((ViewGroup) trackSwitch.getParent()).removeView(trackSwitch);
        }
        trackSwitch = null;
    }

    @Override
    public void onTrackStateChanged(VrTrackManager.TrackState state) {
        if (trackSwitch != null) {
            // Any state other than TRACKING shows the switch as off.
            trackSwitch.setChecked(state == VrTrackManager.TrackState.TRACKING);
        }
    }
}
