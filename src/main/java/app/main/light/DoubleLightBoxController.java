package app.main.light;

import android.content.Context;

/** The two lights of a double-light box (bullet) camera ("Camera.WhiteLight"): on means intelligent mode. */
public class DoubleLightBoxController extends LightController {
    public DoubleLightBoxController(Context context, String devId) {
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
