/*
 * A bottom-anchored PopupWindow menu that lists the stored-media choices of the live view. Two
 * listeners split the items: ButtonCheck items go to the popup listener, and plain click items go
 * to the item listener, which tells them apart by view id. The visibility setters hide whole
 * groups before or while the menu is shown. No dismiss listener is set, so closing by a touch
 * outside is not reported to anyone.
 */
package app.core.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;

import app.base.BaseActivity;

/**
 * Menu a live-view panel opens at the bottom of the screen for stored media: the cloud videos and
 * pictures (ButtonCheck items, to the popup listener), the cloud service, the device's records and
 * the local album (click items, to the item listener) and cancel.
 */
public class MonitorPopupMenu {
    private final Activity activity;
    private final View contentView;
    private final PopupWindow popupWindow;

    public MonitorPopupMenu(Activity activity) {
        this.activity = activity;
        // Inflated with no parent; the PopupWindow sets its width and height.
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_monitor_menu, null);
        BaseActivity.translateViewTexts((ViewGroup) contentView);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background plus outside-touchable lets a tap outside close the menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    /** Clicks on the cloud service, records, album and cancel items. */
    public void setItemListener(View.OnClickListener listener) {
        // One listener serves four items; the cancel item does not close the menu by itself, so
        // the listener must call dismiss.
        contentView.findViewById(R.id.popup_cloud).setOnClickListener(listener);
        contentView.findViewById(R.id.popup_record).setOnClickListener(listener);
        contentView.findViewById(R.id.popup_album).setOnClickListener(listener);
        contentView.findViewById(R.id.popup_cancel).setOnClickListener(listener);
    }

    /** Clicks on the cloud video and cloud picture buttons. */
    public void setPopupListener(ButtonCheck.OnButtonClickListener listener) {
        ((ButtonCheck) contentView.findViewById(R.id.popup_cloud_video)).setOnButtonClick(listener);
        ((ButtonCheck) contentView.findViewById(R.id.popup_cloud_pic)).setOnButtonClick(listener);
    }

    /** Shows or hides the items of the device's own records and the local album. */
    public void setLocalVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the menu shrinks and leaves no gap.
        int visibility = visible ? View.VISIBLE : View.GONE;
        contentView.findViewById(R.id.popup_record).setVisibility(visibility);
        contentView.findViewById(R.id.popup_album).setVisibility(visibility);
    }

    /** Offers the cloud items or not (the device has no cloud service). */
    public void setCloudEnabled(boolean enabled) {
        int visibility = enabled ? View.VISIBLE : View.GONE;
        // Both the cloud button row and the cloud service item go away together.
        contentView.findViewById(R.id.popup_cloud_layout).setVisibility(visibility);
        contentView.findViewById(R.id.popup_cloud).setVisibility(visibility);
    }

    public void show() {
        // Skips showing while the activity is finishing, and does not show the menu twice.
        if (activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Safe to call when the menu is already closed.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
