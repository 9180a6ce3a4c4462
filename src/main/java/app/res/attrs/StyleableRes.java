/*
 * Exposes the app's ListSelectItem styleable array to the list widgets.
 */
package app.res.attrs;

import com.mobile.lite.R;

/** The styleable attribute tables that the list widgets read. */
public final class StyleableRes {
    public static final int[] ListSelectItem = R.styleable.ListSelectItem;
}
