/*
 * Re-exports three view ids of the app's R class in the tab bar's package.
 */
package sdk.ui.tabbar.res;

import com.mobile.lite.R;

/** The view ids of the tab bar's layout. */
public final class ids {
    public static final int ll = R.id.ll;
    public static final int viewCircle = R.id.viewCircle;
    public static final int titleLayout = R.id.titleLayout;
}
