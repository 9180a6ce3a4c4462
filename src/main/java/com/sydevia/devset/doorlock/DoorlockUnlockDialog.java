/*
 * Dialog with a numeric password field and an OK button. When the user confirms, unlock checks the
 * input and registers the dialog with FunSDK as a result receiver. It then sends a document whose
 * Name is OPDoorLockUnlock and whose entry of the same name holds DoorLockID and Passwd.
 * OnFunSDKResult reacts only to the answer for that operation: it shows the error, or on success
 * clears the field and closes. onDestroy unregisters the SDK id.
 */
package com.sydevia.devset.doorlock;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.base.ErrorMessageHelper;

/**
 * Opens the door lock from the app: the user types the lock's password and the device is told to
 * unlock (operation OPDoorLockUnlock with the lock id and the password). The answer is shown and
 * the dialog closes once the device accepted it.
 */
public class DoorlockUnlockDialog extends DialogFragment implements IFunSDKResult {

    public static final String UNLOCK = "OPDoorLockUnlock";

    private String devId;
    private String doorlockId;
    /**
     * FunSDK id of this dialog. It stays 0 until the first confirm, and onDestroy uses it to
     * unregister.
     */
    private int userId;
    private EditText passwordEdit;

    /** The device and its lock; read when the user confirms, so it may be set after show. */
    public void setDeviceInfo(String devId, String doorlockId) {
        this.devId = devId;
        this.doorlockId = doorlockId;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setTitle(FunSDK.TS("Unlock"));
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        passwordEdit = new EditText(requireContext());
        // The field accepts digits only and hides what is typed.
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEdit.setHint(FunSDK.TS("password"));
        root.addView(passwordEdit);
        Button ok = new Button(requireContext());
        ok.setText(FunSDK.TS("ok"));
        ok.setOnClickListener(v -> unlock());
        root.addView(ok);
        dialog.setContentView(root);
        return dialog;
    }

    private void unlock() {
        String password = passwordEdit.getText().toString();
        // An empty password shows a hint and sends nothing.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), FunSDK.TS("Input_Not_Complete"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a device id from setDeviceInfo nothing is sent, and no message is shown.
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        // The id kept from an earlier confirm is passed back in, and the returned id is stored for
        // onDestroy.
        userId = FunSDK.GetId(userId, this);
        // The true argument keeps the keys in insertion order: DoorLockID, then Passwd.
        JSONObject op = new JSONObject(true);
        // A missing lock id is sent as an empty string, so the key is always present.
        op.put("DoorLockID", doorlockId == null ? "" : doorlockId);
        op.put("Passwd", password);
        JSONObject doc = new JSONObject(true);
        doc.put("Name", UNLOCK);
        doc.put(UNLOCK, op);
        FunSDK.DevSetConfigByJson(userId, devId, UNLOCK, doc.toJSONString(), -1, 8000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_SET_CONFIG || msgContent == null || !UNLOCK.equals(msgContent.str)) {
            return 0;
        }
        // An answer that arrives after the dialog has left its context is dropped without a
        // message.
        if (getContext() == null) {
            return 0;
        }
        if (msg.arg1 < 0) {
            Toast.makeText(getContext(), ErrorMessageHelper.getErrorMessage(msg.arg1), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), FunSDK.TS("Unlock_Success"), Toast.LENGTH_LONG).show();
            // The typed password is cleared before the dialog closes.
            passwordEdit.setText("");
            // Allowing state loss lets the dialog close even if the answer arrives after the
            // activity state was saved.
            dismissAllowingStateLoss();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Unregisters only if unlock has registered an id, then resets it so a repeated call does
        // nothing.
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
        super.onDestroy();
    }
}
