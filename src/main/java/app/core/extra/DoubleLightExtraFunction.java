package app.core.extra;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mobile.lite.R;

/** Light switch of a double-light camera (white / infrared) and its manual alert alarm. */
public class DoubleLightExtraFunction extends ExtraFunction {
    public DoubleLightExtraFunction(Activity activity, String devId) {
        super(activity, devId);
    }

    @Override
    protected void addSwitches(Activity owner, LinearLayout layout, int channel) {
        layout.addView(newSwitch(owner, R.id.light_switch, "TR_Monitor_Fun_Light"));
        layout.addView(newSwitch(owner, R.id.manual_switch, "TR_Alert"));
    }
}
