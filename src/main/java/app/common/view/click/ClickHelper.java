/*
 * Gates an action on CommonUtils.isFastClick: the listener is invoked with the view only when that
 * check returns false, and otherwise the tap is dropped.
 */
package app.common.view.click;

import android.view.View;

import app.base.util.CommonUtils;

/**
 * Runs a click action unless it repeats a tap made within half a second, so a double tap does
 * not start the same work twice.
 */
public class ClickHelper {

    public static void applyClick(View view, View.OnClickListener action) {
        if (!CommonUtils.isFastClick()) {
            action.onClick(view);
        }
    }
}
