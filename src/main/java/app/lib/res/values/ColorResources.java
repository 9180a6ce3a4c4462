/*
 * Exposes the app's R.color ids under the same names in a class that cannot be instantiated.
 */
package app.lib.res.values;

import com.mobile.lite.R;

/** The colour resources the SDK sample screens read, under the names they use. */
public final class ColorResources {
    public static final int default_normal_text_color = R.color.default_normal_text_color;
    public static final int black = R.color.black;

    private ColorResources() {
    }
}
