/*
 * Gives the LightController it extends the config name of a camera's music light,
 * "Camera.MusicLight"; the context and device id pass straight to it.
 */
package app.main.light;

import android.content.Context;

/** The music light bulb of a camera ("Camera.MusicLight"): on keeps it lit. */
public class MusicLightController extends LightController {
    public MusicLightController(Context context, String devId) {
        super(context, devId);
    }

    @Override
    protected String configName() {
        return "Camera.MusicLight";
    }
}
