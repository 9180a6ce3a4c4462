/*
 * Points the light controller at the low-power camera's LED config; only the config name is
 * overridden.
 */
package app.core.light;

import android.content.Context;

import app.main.light.LightController;

/** The single status light of a low-power camera ("Dev.LP4GLedParameter"). */
public class SingleLightController extends LightController {
    public SingleLightController(Context context, String devId) {
        super(context, devId);
    }

    @Override
    protected String configName() {
        return "Dev.LP4GLedParameter";
    }
}
