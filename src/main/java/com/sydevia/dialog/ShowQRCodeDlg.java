/*
 * Encodes the text built by setConfigInfo into a 600 px QR bitmap and shows it, with a countdown
 * and a retry button, from dlg_show_qr_code. setConfigInfo may be called before or after the view
 * exists: info set early is drawn in onCreateView, and later calls redraw at once. updateCountdown
 * without views does nothing. The QuickConfigView is told to raise the brightness in onStart, to
 * restore it in onDismiss, and to retry when the retry button is pressed.
 */
package com.sydevia.dialog;

import android.content.DialogInterface;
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

import app.base.BaseActivity;
import app.main.add.quick.view.QuickConfigView;

/**
 * Shows the QR code the device's camera reads during QR configuration: the router's SSID,
 * password and security, the phone's MAC and address, and the config key. While it is shown the
 * screen is at full brightness; when the countdown ends the user can search again.
 */
public class ShowQRCodeDlg extends DialogFragment {

    /**
     * Width and height in pixels passed to the encoder.
     */
    private static final int QR_SIZE = 600;

    private QuickConfigView configView;
    private String content;
    private ImageView qrImage;
    private TextView countdownText;
    private View retryButton;

    public void setConfigView(QuickConfigView view) {
        this.configView = view;
    }

    /** The text of the QR code: S:ssid P:password T:security M:mac I:ip K:key, one per line. */
    public void setConfigInfo(String ssid, String password, int security, String mac, String ip, String key) {
        // Example: ssid "home", password "pw" and security 3 give the lines S:home, P:pw, T:3 and
        // so on; a null argument appears as the text null.
        content = "S:" + ssid + "\nP:" + password + "\nT:" + security + "\nM:" + mac + "\nI:" + ip + "\nK:" + key;
        if (qrImage != null) {
            drawQrCode();
        }
    }

    /** Seconds left for the device to read the code; at 0 the retry button shows. */
    public void updateCountdown(int seconds) {
        if (countdownText != null) {
            // Example: 30 shows as 30'.
            countdownText.setText(seconds + "'");
        }
        if (retryButton != null) {
            // Retry stays hidden for any positive count and shows at zero or below.
            retryButton.setVisibility(seconds <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dlg_show_qr_code, container, false);
        qrImage = root.findViewById(R.id.iv_config_qr_code);
        countdownText = root.findViewById(R.id.tv_config_qr_countdown);
        retryButton = root.findViewById(R.id.btn_config_qr_retry);
        // Starts hidden until a countdown of zero arrives.
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(v -> {
            // Hidden again at once; the next updateCountdown reaching zero shows it again.
            retryButton.setVisibility(View.GONE);
            if (configView != null) {
                configView.onRetryRequested();
            }
        });
        root.findViewById(R.id.btn_config_qr_close).setOnClickListener(v -> dismiss());
        // Draws here in case setConfigInfo ran before the view existed.
        drawQrCode();
        return root;
    }

    private void drawQrCode() {
        // Nothing to encode until setConfigInfo has run.
        if (content == null) {
            return;
        }
        try {
            Bitmap bitmap = BaseActivity.encodeQrCode(content, QR_SIZE, null);
            qrImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (configView != null) {
            // Raised on every start, so the brightness comes back up after the screen returns to
            // the foreground.
            configView.setMaxBrightness();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Restored on any way the dialog closes: the close button, a back press or a dismiss from
        // outside.
        if (configView != null) {
            configView.restoreBrightness();
        }
    }
}
