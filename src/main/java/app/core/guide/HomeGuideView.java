/*
 * Shows a text hint in a popup under an anchor view. The hint closes on a tap on it, a touch
 * outside it, or the first touch on the list below.
 */
package app.core.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lib.FunSDK;

/**
 * First-run hint on the home tab pointing at the add-device button (the caller shows it once);
 * a tap, or touching the device list under it, closes it.
 */
public class HomeGuideView {

    private final Activity activity;
    private final View anchor;
    private final View list;

    public HomeGuideView(Activity activity, View anchor, View list) {
        this.activity = activity;
        this.anchor = anchor;
        this.list = list;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText(FunSDK.TS("TR_Home_Guide_Add_Device"));
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC000000);
        // The padding is 12 dp in pixels: at density 3 that is 36 px on each side.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        if (list != null) {
            list.setOnTouchListener((v, e) -> {
                popup.dismiss();
                list.setOnTouchListener(null);
                // Returning false lets the list handle the touch too; the listener removes itself
                // so it runs only once.
                return false;
            });
        }
        text.setOnClickListener(v -> popup.dismiss());
        // Shown from the anchor's message queue, and only if the activity has not finished by
        // then.
        anchor.post(() -> {
            if (!activity.isFinishing()) {
                popup.showAsDropDown(anchor);
            }
        });
    }
}
