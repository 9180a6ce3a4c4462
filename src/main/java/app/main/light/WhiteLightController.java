/*
 * Gives the LightController it extends the config name of a camera's white light,
 * "Camera.WhiteLight"; the context and device id pass straight to it.
 */
package app.main.light;

import android.content.Context;

/** The white (flood) light of a camera ("Camera.WhiteLight"). */
public class WhiteLightController extends LightController {
    public WhiteLightController(Context context, String devId) {
        super(context, devId);
    }

    @Override
    protected String configName() {
        return "Camera.WhiteLight";
    }
}
