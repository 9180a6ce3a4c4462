/*
 * Wraps a full-width PopupWindow shown at the bottom of the activity's decor view, whose content
 * layout the screen fills with its own controls. Every way the popup closes, whether the cancel
 * item followed by dismissPopup, a touch outside or Back, goes through the single dismiss
 * listener, which tells the state listener. The screen then takes its controls back out of the
 * content layout.
 */
package app.core.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mobile.lite.R;

import app.base.BaseActivity;

/**
 * Popup at the bottom of the live view that holds the light / alarm (or smart-tracking) controls
 * the screen puts into its content layout, with a cancel item. Closing it, by cancel or by a touch
 * outside, is reported to the state listener so the screen takes its controls back.
 */
public class LightAlarmPopup {
    public interface OnStateChangeListener {
        void onStateChanged();
    }

    private final Activity activity;
    private final View rootView;
    private final LinearLayout contentLayout;
    private final PopupWindow popupWindow;
    private OnStateChangeListener stateChangeListener;

    public LightAlarmPopup(Activity activity) {
        this.activity = activity;
        // Inflated with no parent; the PopupWindow supplies the layout size.
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_light_alarm, null);
        BaseActivity.translateViewTexts((ViewGroup) rootView);
        contentLayout = rootView.findViewById(R.id.popup_light_alarm_content);
        // Focusable, so Back and touches outside reach the popup and close it.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background so that touches outside close the popup on all Android
        // versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // Runs for every dismissal, not only for cancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged();
                }
            }
        });
    }

    /** The layout the screen fills with its controls. */
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    /** Clicks on the cancel item. */
    public void setOnItemClickListener(View.OnClickListener listener) {
        // Setting this listener does not close the popup; the listener must call dismissPopup.
        rootView.findViewById(R.id.popup_light_alarm_cancel).setOnClickListener(listener);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    public void showPopup() {
        // Skips showing while the activity is finishing, because its window can no longer host a
        // popup, and skips showing a second time.
        if (activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
