/*
 * Points LightController at Camera.WhiteLight and uses Intelligent instead of KeepOpen as the on
 * mode; off stays Close.
 */
package app.main.light;

import android.content.Context;

/** The two lights (infrared and white) of a double-light camera ("Camera.WhiteLight"): on means white. */
public class DoubleLightController extends LightController {
    public DoubleLightController(Context context, String devId) {
        super(context, devId);
    }

    @Override
    protected String configName() {
        return "Camera.WhiteLight";
    }

    @Override
    protected String modeOn() {
        return "Intelligent";
    }
}
