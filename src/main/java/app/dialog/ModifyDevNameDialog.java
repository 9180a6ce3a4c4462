/*
 * Builds a name-editing dialog from its own layout, with the field prefilled with the current name
 * and a title that defaults to the translated modify_dev_name text. Tapping OK cleans the entered
 * text, passes it to the submit listener and closes the dialog; a listener must be set beforehand,
 * since onSubmit is called without a null check.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;

import app.base.BaseActivity;

public class ModifyDevNameDialog extends BaseDialog3 {
    private View contentView;
    private EditText nameInput;
    private String devName;
    private TextView okButton;
    private Context context;
    private TextView titleView;
    private String defaultTitle;

    public interface OnSubmitListener {
        void onSubmit(String name);
    }

    private OnSubmitListener submitListener;
    private String inputText;

    public ModifyDevNameDialog(Context context, String DevName) {
        this.context = context;
        this.devName = DevName;
        initView();
    }

    public ModifyDevNameDialog(Context context, String DevName, String title) {
        this.context = context;
        this.devName = DevName;
        this.defaultTitle = title;
        // defaultTitle is assigned before initView, so the custom title is the one applied.
        initView();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void initView() {
        dialog = new Dialog(context, R.style.SimpleDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_modify_devname, null);
        BaseActivity.translateViewTexts(findRootLayout(contentView));

        dialog.setContentView(contentView);
        applyDialogStyle((ViewGroup) contentView);

        titleView = contentView.findViewById(R.id.modify_title);
        // A null title, as from the two-argument constructor, falls back to the translated
        // default.
        String text = defaultTitle==null? FunSDK.TS("modify_dev_name"): defaultTitle;
        titleView.setText(text);
        nameInput = contentView.findViewById(R.id.dev_name);
        nameInput.setText(this.devName);
        okButton = contentView.findViewById(R.id.modify_ok);
        okButton.setOnClickListener(this);
    }

    public void setOnSubmitListener(OnSubmitListener l) {
        this.submitListener = l;
    }

    public void setNameHint(String hint) {
        if (nameInput!=null) {
            nameInput.setHint(hint);
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.modify_ok) {
            // An empty field submits the hint instead, e.g. empty text with hint "Front door"
            // submits "Front door" as is, without the character filtering below.
            if (nameInput.getText().toString().isEmpty()) {//检测输入字符串是否为空，如果为空返回hint 内容
                inputText = nameInput.getHint().toString();
            } else {
                //过滤  " \转义符号
                inputText = nameInput.getText().toString();
                // Double quotes and backslashes are dropped, e.g. a"b\c becomes abc, while every
                // other character passes through.
                inputText = inputText.replace("\"", "");
                inputText = inputText.replace("\\", "");
            }
            this.submitListener.onSubmit(inputText);
            // Dismissed only after the listener returns, so the listener runs while the dialog is
            // still on screen.
            dialog.dismiss();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
