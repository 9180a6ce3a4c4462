/*
 * Lazy singleton storing one boolean per device in SharedPrefsHelper, under a fixed prefix plus
 * the device id.
 */
package app.core.device;

import app.base.util.SharedPrefsHelper;
import app.runtime.context.AppContext;

/**
 * The stream-quality tip of the live view is shown once per device: isTipShown answers whether
 * it was shown before and counts this asking as the showing.
 */
public class PreviewTipManager {
    private static final String KEY = "preview_quality_tip_shown_";
    private static PreviewTipManager instance;

    public static synchronized PreviewTipManager getInstance() {
        if (instance == null) {
            instance = new PreviewTipManager();
        }
        return instance;
    }

    public boolean isTipShown(String devId) {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(AppContext.getContext());
        boolean shown = prefs.getBoolean(KEY + devId, false);
        // Asking marks the tip shown: the first call for a device returns false and stores true,
        // and every later call returns true.
        if (!shown) {
            prefs.putBoolean(KEY + devId, true);
        }
        return shown;
    }
}
