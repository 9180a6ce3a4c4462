/*
 * Wraps an AlertDialog holding two paired password fields, a tip, an optional title and up to two
 * buttons that the caller reveals through chained setters. The constructor shows the dialog at
 * once and only then sets its window content and looks up the views, so every setter works on a
 * dialog already on screen. Both buttons and the divider start hidden; the divider appears once
 * both buttons are visible, and onShow picks the positive button's background from which buttons
 * are shown.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XMPwdEditText;

/**
 * 固定各个控件，按照觉得的布局排布，opt按钮位置影响布局样式
 */
public class ModifyPwdDialog extends BaseDialog3 implements DialogInterface.OnShowListener{
    private XMPwdEditText newPwdInput;
    private XMPwdEditText surePwdInput;
    private TextView negativeText;
    private TextView positiveText;
    private TextView tipText;
    private TextView titleText;
    private View divider;
    private RelativeLayout negativeLayout;
    private RelativeLayout positiveLayout;

    public ModifyPwdDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setOnShowListener(this);
        // Shown before the window content is set, because an AlertDialog builds its own layout on
        // first show; setting the layout afterwards keeps the custom one.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_modify_dev_pwd);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Clearing this flag lets the soft keyboard open for the password fields inside the
        // AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initViews(window);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public String getNewPassword() {
        // Returns the first field's text; the dialog itself does not compare it with
        // getSurePassword.
        return newPwdInput.getEditText();
    }

    public String getSurePassword() {
        return surePwdInput.getEditText();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    private void initViews(Window window) {
        this.tipText = window.findViewById(R.id.tv_dialog_tip);
        this.titleText = window.findViewById(R.id.tv_title);
        this.newPwdInput = window.findViewById(R.id.et_modify_new_pwd);
        this.surePwdInput = window.findViewById(R.id.et_modify_sure_pwd);
        this.positiveLayout = window.findViewById(R.id.rl_dialog_positive);
        this.negativeLayout = window.findViewById(R.id.rl_dialog_negative);
        this.positiveText = window.findViewById(R.id.tv_dialog_positive);
        this.negativeText = window.findViewById(R.id.tv_dialog_negative);
        this.divider = window.findViewById(R.id.iv_dialog_divider);
        this.divider.setVisibility(View.GONE);
        this.positiveLayout.setVisibility(View.GONE);
        this.negativeLayout.setVisibility(View.GONE);
        // Each field is paired with the other, in both directions.
        this.newPwdInput.setPairedEditText(this.surePwdInput);
        this.surePwdInput.setPairedEditText(this.newPwdInput);
    }

    public ModifyPwdDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
    public ModifyPwdDialog setTip(String strTip) {
        tipText.setText(strTip);
        return this;
    }
    public ModifyPwdDialog setNegativeButton(String strCancel, View.OnClickListener imp) {
        negativeLayout.setVisibility(View.VISIBLE);
        // The divider shows only when both buttons are visible, so whichever setter runs first
        // leaves it hidden and the second one reveals it.
        if ((positiveLayout.getVisibility() == View.VISIBLE) && (negativeLayout.getVisibility() == View.VISIBLE)) {
            divider.setVisibility(View.VISIBLE);
        }
        negativeText.setText(strCancel);
        negativeLayout.setOnClickListener(imp);
        return this;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The null checks cover onShow arriving before initViews has found the views.
        if (negativeLayout!=null && positiveLayout!=null) {
            // E.g. a positive button alone gets the centered-corner background; with the negative
            // button also visible it gets the right-side one.
            if (negativeLayout.getVisibility() == View.GONE && positiveLayout.getVisibility() == View.VISIBLE) {// 当NegativeButton不显示的时候修改确认按钮的样式
                positiveLayout.setBackgroundResource(R.drawable.btn_dlg_error_center_corner);
            }else
                positiveLayout.setBackgroundResource(R.drawable.btn_dlg_error_right);
        }
    }
    public ModifyPwdDialog setPositiveButton(String strOK, View.OnClickListener imp) {
        positiveLayout.setVisibility(View.VISIBLE);
        if ((positiveLayout.getVisibility() == View.VISIBLE) && (negativeLayout.getVisibility() == View.VISIBLE)) {
            divider.setVisibility(View.VISIBLE);
        }
        positiveText.setText(strOK);
        positiveLayout.setOnClickListener(imp);
        return this;
    }
    public ModifyPwdDialog setTitle(String title) {
        // An empty or null title leaves the title view as the layout set it.
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        return this;
    }
    public void show() {
        // Skipped while already showing, which is the case right after the constructor unless the
        // dialog has been dismissed.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
