/*
 * Re-exports the XTabBar styleable array and its attribute indexes from the app's R class. Each
 * XTabBar_ constant is a position in the TypedArray obtained with the XTabBar array, so the array
 * and the indexes must come from the same R class.
 */
package sdk.ui.tabbar.res;

import com.mobile.lite.R;

/** The tab bar's styleable attributes. */
public final class styleables {
    public static final int[] XTabBar = R.styleable.XTabBar;
    public static final int XTabBar_Text1 = R.styleable.XTabBar_Text1;
    public static final int XTabBar_Text2 = R.styleable.XTabBar_Text2;
    public static final int XTabBar_Text3 = R.styleable.XTabBar_Text3;
    public static final int XTabBar_Text4 = R.styleable.XTabBar_Text4;
    public static final int XTabBar_Text5 = R.styleable.XTabBar_Text5;
    public static final int XTabBar_Text6 = R.styleable.XTabBar_Text6;
    public static final int XTabBar_android_textColor = R.styleable.XTabBar_android_textColor;
    public static final int XTabBar_tb_backgroud = R.styleable.XTabBar_tb_backgroud;
}
