/*
 * Points LightController at FishEyeLed and keeps the default on mode, KeepOpen, with Close for
 * off.
 */
package app.main.light;

import android.content.Context;

/** The LED of a fisheye camera ("FishEyeLed"), found through its FishEyePlatform ability: on keeps it lit. */
public class FishEyeLightController extends LightController {
    public FishEyeLightController(Context context, String devId) {
        super(context, devId);
    }

    @Override
    protected String configName() {
        return "FishEyeLed";
    }
}
