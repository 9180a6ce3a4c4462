// Stand-in for the UI library's animation table: the animations its widgets run, as app resources.
package base.ui.res;

import com.mobile.lite.R;

public class ResAnimations {
    public static final int quick_bottom_in = R.anim.quick_bottom_in;
    public static final int quick_bottom_out = R.anim.quick_bottom_out;
}
