/*
 * Bottom popup that shows whether Bluetooth is on and whether the needed permission is granted
 * (Bluetooth scan on Android 12 and newer, fine location before that), with one button for each;
 * both buttons only forward taps to an OnBluetoothActionListener. Although it extends BaseDialog3,
 * it never creates a Dialog and shows a PopupWindow instead. show dims the activity window to
 * half, and the popup's dismiss listener restores it. Both states are read once while the views
 * are built, and callers refresh them through updateOpenButton and updateSetButton.
 */
package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;

import com.blankj.utilcode.util.PermissionUtils;
import app.base.BaseActivity;

public class BluetoothOpenDialog extends BaseDialog3 implements View.OnClickListener {
    public TextView openButton;
    public TextView setButton;
    public ButtonCheck cancelButton;
    public TextView permissionText;
    public OnBluetoothActionListener listener;
    public View rootView;
    public Activity activity;

    public PopupWindow popup;
    /**
     * Resets alpha and dim to 1 whenever the popup closes, undoing show; it is skipped when there
     * is no activity.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (activity == null) return;

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 1.0f;
            activity.getWindow().setAttributes(lp);
        }
    };

    /**
     * Reads the Bluetooth and permission state once while building; call show to display the
     * popup.
     */
    public BluetoothOpenDialog(Activity activity) {
        this.activity = activity;

        initViews();
    }

    public void dismissPopup() {
        popup.dismiss();
    }

    public void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_blue_tooth_open, null);
        BaseActivity.translateViewTexts(findRootLayout(rootView));
        applyDialogStyle((ViewGroup) rootView);
        openButton = rootView.findViewById(R.id.tv_open);
        openButton.setOnClickListener(this);
        permissionText = rootView.findViewById(R.id.tv_blue_tooth_permission);
        TextView bluetoothStatusText = rootView.findViewById(R.id.tv_blue_tooth_status);
        setButton = rootView.findViewById(R.id.tv_set);
        setButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        // Full-width, wrap-height popup. A non-null background together with focusable and
        // outside-touchable lets a tap outside or the back key dismiss it.
        popup = new PopupWindow(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.corner_popwindow_anim_style);
        popup.setOnDismissListener(dismissListener);
        // Cancel only closes the popup; the dismiss listener then restores the activity window.
        cancelButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean z) {
                popup.dismiss();
                return false;
            }
        });
        // The message matches the permission checked below: API S and newer use the second text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionText.setText(FunSDK.TS("TR_Open_Blue_Tooth_Permission2"));
        } else {
            permissionText.setText(FunSDK.TS("TR_Open_Blue_Tooth_Permission"));
        }
        checkBluetoothPermission();
        // getDefaultAdapter returns null on devices without Bluetooth, and that case is shown as
        // not open.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            updateOpenButton(true);
        } else {
            updateOpenButton(false);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateOpenButton(boolean isOpen) {
        if (openButton == null) return;

        if (isOpen) {
            openButton.setText(FunSDK.TS("Already_Open"));
            openButton.setTextColor(activity.getResources().getColor(R.color.tips_color));
            openButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    activity.getResources().getDrawable(R.drawable.ic_drawable_check), null);
            openButton.setEnabled(false);
        } else {
            openButton.setText(FunSDK.TS("TR_Common_Go_Open"));
            openButton.setTextColor(activity.getResources().getColor(R.color.theme_color));
            openButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    activity.getResources().getDrawable(R.drawable.ic_theme_color_navigator), null);
            openButton.setEnabled(true);
        }
    }

    public void setListener(OnBluetoothActionListener listener) {
        this.listener = listener;
    }

    /**
     * Taps are ignored while no listener is set. The popup changes no state itself, so callers
     * must refresh the buttons afterwards.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_open) {
            if (listener != null) {
                listener.onOpenClick();
            }
        } else if (id == R.id.tv_set) {
            if (listener != null) {
                listener.onSetClick();
            }
        }
    }

    public interface OnBluetoothActionListener {
        void onOpenClick();

        void onSetClick();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateSetButton(boolean isSet) {
        if (setButton == null) return;

        if (isSet) {
            setButton.setText(FunSDK.TS("Already_Open"));
            setButton.setTextColor(activity.getResources().getColor(R.color.tips_color));
            setButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    activity.getResources().getDrawable(R.drawable.ic_drawable_check), null);
            setButton.setEnabled(false);
        } else {
            setButton.setText(FunSDK.TS("TR_Common_Go_Open"));
            setButton.setTextColor(activity.getResources().getColor(R.color.theme_color));
            setButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    activity.getResources().getDrawable(R.drawable.ic_theme_color_navigator), null);
            setButton.setEnabled(true);
        }
    }

    /**
     * A second call while the popup is showing returns early, so the window is not dimmed again.
     * Otherwise the activity window is dimmed to half before the popup appears at the bottom.
     */
    public void show() {
        if (popup.isShowing()) return;

        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = .5f;
        lp.dimAmount = .5f;
        activity.getWindow().setAttributes(lp);
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Android 12 (API S) and newer check BLUETOOTH_SCAN; earlier versions check
     * ACCESS_FINE_LOCATION.
     */
    public final void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN)) {
                updateSetButton(true);
            } else {
                updateSetButton(false);
            }
        } else {
            if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                updateSetButton(true);
            } else {
                updateSetButton(false);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
