/*
 * Re-exports R colour resource ids (ids, not colour values), so shared widgets need not import the
 * app's R class.
 */
package base.ui.res;

import com.mobile.lite.R;

/** The app's colours as the shared widgets name them. */
public final class ResColors {
    public static final int btn_unselected = R.color.btn_unselected;
    public static final int hint_color = R.color.hint_color;
    public static final int line_color = R.color.line_color;
    public static final int theme_color = R.color.theme_color;
}
