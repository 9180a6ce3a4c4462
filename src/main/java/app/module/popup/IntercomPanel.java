/*
 * Builds a bottom popup with a white vertical layout whose only built-in child is a cancel item.
 * The caller adds its controls to that layout and can route all clicks, cancel included, through
 * one item listener. Every dismissal, whether by cancel, an outside tap or back, reaches the
 * hidden listener.
 */
package app.module.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.lite.R;

/**
 * The panel that opens from the bottom of the live view for the light / alarm controls: its
 * layout holds the controls the caller puts in and a cancel item; hiding it tells the listener.
 */
public class IntercomPanel {
    public interface OnPanelListener {
        void onPanelHidden();
    }

    private final Activity activity;
    private final LinearLayout layout;
    private final PopupWindow popup;
    private View.OnClickListener itemListener;
    private OnPanelListener panelListener;

    public IntercomPanel(Activity activity) {
        this.activity = activity;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView cancel = new TextView(activity);
        cancel.setId(R.id.popup_light_alarm_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(FunSDK.TS("cancel"));
        // 14 dp in pixels; for example, density 3 gives 42 px on every side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        cancel.setPadding(padding, padding, padding, padding);
        // With an item listener set, cancel is passed to it and the popup does not hide itself, so
        // that listener must handle the cancel id. Without one, cancel just hides the panel.
        cancel.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onClick(v);
            } else {
                hide();
            }
        });
        // Added first, so it stays the last child only if callers insert their views at an index
        // before it.
        layout.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Focusable and given a background so outside touches and the back key dismiss it.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Runs for every dismissal, not only for hide.
        popup.setOnDismissListener(() -> {
            if (panelListener != null) {
                panelListener.onPanelHidden();
            }
        });
    }

    /** The content of the panel (the cancel item is its last child). */
    public LinearLayout getLayout() {
        return layout;
    }

    public void setItemListener(View.OnClickListener listener) {
        this.itemListener = listener;
    }

    public void setOnPanelHiddenListener(OnPanelListener listener) {
        this.panelListener = listener;
    }

    public void show() {
        // Showing is skipped when the panel is already up or the activity is finishing, so no
        // window is attached to an activity that is going away.
        if (!popup.isShowing() && !activity.isFinishing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
