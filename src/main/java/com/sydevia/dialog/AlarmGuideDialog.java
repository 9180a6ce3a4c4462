/*
 * Builds an AlertDialog with a translated title, message and two buttons. Each button calls its
 * listener method only if a listener is set.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

/**
 * Explains how alarm messages reach the user through the linked messaging account before that
 * push is switched on; the listener hears which button closed it.
 */
public class AlarmGuideDialog extends DialogFragment {

    public interface OnGuideListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * A plain field, not saved in fragment state, so after the fragment is recreated it is null
     * until set again. Closing the dialog by back or an outside touch calls neither method.
     */
    private OnGuideListener listener;

    public void setOnGuideListener(OnGuideListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(FunSDK.TS("TR_Alarm_Push_Guide_Title"))
                .setMessage(FunSDK.TS("TR_Alarm_Push_Guide"))
                .setPositiveButton(FunSDK.TS("ok"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(FunSDK.TS("cancel"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
    }
}
