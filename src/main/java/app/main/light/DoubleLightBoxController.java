/*
 * Same light handling as DoubleLightController, as a separate type for box cameras; it adds no
 * behaviour.
 */
package app.main.light;

import android.content.Context;

/** The two lights of a double-light box (bullet) camera: the same "Camera.WhiteLight" config as DoubleLightController. */
public class DoubleLightBoxController extends DoubleLightController {
    public DoubleLightBoxController(Context context, String devId) {
        super(context, devId);
    }
}
