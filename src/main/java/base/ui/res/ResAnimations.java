/*
 * Re-exports R animation ids as constants, so shared widgets need not import the app's R class.
 */
package base.ui.res;

import com.mobile.lite.R;

/** The app's animations as the shared widgets name them. */
public final class ResAnimations {
    public static final int quick_bottom_in = R.anim.quick_bottom_in;
    public static final int quick_bottom_out = R.anim.quick_bottom_out;
    public static final int show = R.anim.show;
}
