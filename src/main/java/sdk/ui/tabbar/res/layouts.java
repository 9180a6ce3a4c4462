/*
 * Re-exports the tab bar's layout id from the app's R class.
 */
package sdk.ui.tabbar.res;

import com.mobile.lite.R;

/** The tab bar's layout. */
public final class layouts {
    public static final int funsdk_xtabbar = R.layout.funsdk_xtabbar;
}
