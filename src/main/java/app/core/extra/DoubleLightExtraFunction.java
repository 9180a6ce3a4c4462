package app.core.extra;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mobile.lite.R;

import app.main.light.DoubleLightController;

/** Light switch of a double-light camera (white / infrared) and its manual alert alarm. */
public class DoubleLightExtraFunction extends ExtraFunction {
    public DoubleLightExtraFunction(Activity activity, String devId) {
        super(activity, devId);
    }

    @Override
    protected void addSwitches(Activity owner, LinearLayout layout, int channel) {
        new DoubleLightController(owner, devId).addTo(layout, null);
        layout.addView(newSwitch(owner, R.id.manual_switch, "TR_Alert"));
    }
}
