/*
 * Builds a vertical column of switches for one device, puts it into a panel container and can take
 * it out again. attachTo clears the container, lets the subclass fill a fresh layout and remembers
 * both, so release removes just that layout. Each switch gets the listener held when it is built,
 * so bindListener and bindActivity must come before attachTo to take effect.
 */
package app.core.extra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.lib.FunSDK;
import com.mobile.lite.R;

/**
 * Controls a play window offers beyond playing (light, alert alarm): attached to the screen's
 * function panel as switches whose changes go to the bound listener.
 */
public abstract class ExtraFunction {
    protected final Activity activity;
    protected final String devId;
    /**
     * When set, used instead of the constructor's activity as the context for the switches
     * attachTo builds.
     */
    private Activity boundActivity;
    private CompoundButton.OnCheckedChangeListener listener;
    /** The container the switches were last put into (null when they are not shown). */
    private ViewGroup attachedTo;
    private View attachedLayout;

    protected ExtraFunction(Activity activity, String devId) {
        this.activity = activity;
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    public void bindActivity(Activity activity) {
        this.boundActivity = activity;
    }

    public void bindListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** Puts the switches of this function into container (replacing what it held) for channel. */
    public void attachTo(ViewGroup container, View anchor, int channel) {
        Activity owner = boundActivity != null ? boundActivity : activity;
        // Everything the container held is removed, not only switches from an earlier attach.
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(owner);
        layout.setOrientation(LinearLayout.VERTICAL);
        addSwitches(owner, layout, channel);
        container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        attachedTo = container;
        attachedLayout = layout;
    }

    /** Takes the switches out of the container they were put into. */
    public void release() {
        if (attachedTo != null) {
            // Only this layout is removed; views added to the container later stay. The fields are
            // cleared, so a second release does nothing.
            attachedTo.removeView(attachedLayout);
        }
        attachedTo = null;
        attachedLayout = null;
    }

    /** Adds the switches of this function to layout. */
    protected abstract void addSwitches(Activity owner, LinearLayout layout, int channel);

    /** The manual alert's switch, for a device with the manual alert only: the live view starts the alert for no other. */
    protected void addAlertSwitch(Activity owner, LinearLayout layout) {
        // The switch is added only when the SDK reports the ability as a positive number; zero or
        // a negative value leaves it out.
        if (FunSDK.GetDevAbility(devId, "AlarmFunction/ManuIntellAlertAlarm") > 0) {
            layout.addView(newSwitch(owner, R.id.manual_switch, "TR_Alert"));
        }
    }

    protected Switch newSwitch(Activity owner, int id, String textKey) {
        Switch view = new Switch(owner);
        view.setId(id);
        view.setText(FunSDK.TS(textKey));
        // The listener bound at this moment is used; a later bindListener does not reach switches
        // already built.
        view.setOnCheckedChangeListener(listener);
        return view;
    }
}
