/*
 * Eager singleton whose only question is answered by FeatureFlags; a null context gives false
 * without reading the flag.
 */
package app.core.ad;

import android.content.Context;

import app.misc.FeatureFlags;

/**
 * Whether the home tab shows ads in place of the vendor's banners (the SUPPORT_GOOGLE_AD flag).
 */
public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isAdEnabled(Context context) {
        return context != null && FeatureFlags.isEnabled(context, "SUPPORT_GOOGLE_AD");
    }
}
