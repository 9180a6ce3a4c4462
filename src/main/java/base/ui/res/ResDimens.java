/*
 * Re-exports R dimension resource ids (ids, not pixel sizes), so shared widgets need not import
 * the app's R class.
 */
package base.ui.res;

import com.mobile.lite.R;

/** The app's dimensions as the shared widgets name them. */
public final class ResDimens {
    public static final int bottom_tip_text_size = R.dimen.bottom_tip_text_size;
    public static final int item_right_cap_size = R.dimen.item_right_cap_size;
    public static final int item_text_size = R.dimen.item_text_size;
}
