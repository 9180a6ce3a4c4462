/*
 * Fills the panel with the white light switch when the camera has a light, then the alert switch
 * when the device supports it.
 */
package app.core.extra;

import android.app.Activity;
import android.widget.LinearLayout;

import app.main.light.WhiteLightController;

/** Light switch (the camera's white-light config) and, with the manual alert, its switch; without a light only the alert. */
public class WhiteLightExtraFunction extends ExtraFunction {
    private final boolean hasLight;

    public WhiteLightExtraFunction(Activity activity, String devId) {
        // Assumes the camera has a light.
        this(activity, devId, true);
    }

    public WhiteLightExtraFunction(Activity activity, String devId, boolean hasLight) {
        super(activity, devId);
        this.hasLight = hasLight;
    }

    public boolean hasLight() {
        return hasLight;
    }

    @Override
    protected void addSwitches(Activity owner, LinearLayout layout, int channel) {
        // With no light and no alert ability the layout stays empty.
        if (hasLight) {
            new WhiteLightController(owner, devId).addTo(layout, null);
        }
        addAlertSwitch(owner, layout);
    }
}
