/*
 * Inflates dlg_dev_qr_code, shows devId as text and, when SharePresenter.makeQrCode returns a
 * bitmap for devId and permission, shows it as the code image. setDevId and setPermission must be
 * called before the view is created, since they are read only in onCreateView.
 */
package com.sydevia.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.lite.R;

import app.core.module.share.presenter.SharePresenter;

/**
 * The share QR code of a device with the permissions chosen: another account scans it to add the
 * device (add device by serial number / QR).
 */
public class DevQrCodeDlg extends DialogFragment {

    private String devId;
    private String permission;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dlg_dev_qr_code, container, false);
        ((TextView) root.findViewById(R.id.tv_dev_qr_code_id)).setText(devId);
        Bitmap qr = SharePresenter.makeQrCode(devId, permission);
        // A null bitmap leaves the image view as the layout defines it; the id text and the close
        // button still work.
        if (qr != null) {
            ((ImageView) root.findViewById(R.id.iv_dev_qr_code)).setImageBitmap(qr);
        }
        // The close button is the dialog's only action and just dismisses it.
        root.findViewById(R.id.btn_dev_qr_code_close).setOnClickListener(v -> dismiss());
        return root;
    }
}
