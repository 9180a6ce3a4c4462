/*
 * All the work is in onResultCode, which tells the three buttons apart by view id. The ok button
 * trims the field and either returns the code to the caller or, in IoT mode, parses it into
 * parameters. It then checks them and starts SelectWbsAddIOTActivity with each one as an extra of
 * the same name. The other two buttons only set a result code and finish.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.devset.iot.view.SelectWbsAddIOTActivity;

import java.util.HashMap;

import app.base.BaseActivity;
import app.main.util.QrCodeParser;

/**
 * QR code scan. The code read (from the camera on a phone, or handed in as the extra
 * "Scan_QrCode_Result") is shown in a field and returned as "Scan_QrCode_Result" with RESULT_OK.
 * "Enter manually" returns RESULT_CANCELED; "close" returns 3 (leave adding the device).
 * With "Add_Dev_Type" 9 the code is an IoT accessory's: its add parameters as a query string
 * (conType, brand, type, sensor, model as decimal numbers, optional sceneName), handed on to
 * pick the hub.
 */
public class GoogleScanQRCodeActivity extends BaseActivity {

    public static final String EXTRA_RESULT = "Scan_QrCode_Result";
    /**
     * A result code besides RESULT_OK and RESULT_CANCELED, so the caller can tell close apart from
     * manual entry.
     */
    public static final int RESULT_CLOSE = 3;
    public static final int ADD_IOT = 9;

    private EditText codeView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_qr_code);
        codeView = findViewById(R.id.et_scan_qr_code);
        // A code handed in only fills the field; it is returned only when ok is pressed.
        String handed = getIntent().getStringExtra(EXTRA_RESULT);
        if (!TextUtils.isEmpty(handed)) {
            codeView.setText(handed);
        }
        findViewById(R.id.btn_scan_qr_code_ok).setOnClickListener(this);
        findViewById(R.id.btn_scan_qr_code_manual).setOnClickListener(this);
        findViewById(R.id.btn_scan_qr_code_close).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_scan_qr_code_ok) {
            String code = codeView.getText().toString().trim();
            // A blank or all-space field is refused, and the screen stays open.
            if (code.isEmpty()) {
                Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (getIntent().getIntExtra("Add_Dev_Type", 0) == ADD_IOT) {
                HashMap<String, String> params = QrCodeParser.parseParams(code);
                Intent pick = new Intent(this, SelectWbsAddIOTActivity.class);
                for (String key : new String[]{"conType", "brand", "type", "sensor", "model", "sceneName"}) {
                    String value = params.get(key);
                    // Every key except sceneName must be present and made only of decimal digits.
                    // model=12 passes, while model=-1, model=1.5 or a missing key shows a toast
                    // and keeps the screen. sceneName is passed even when it is absent, as a null
                    // extra.
                    if (!key.equals("sceneName") && (value == null || !value.matches("\\d+"))) {
                        Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pick.putExtra(key, value);
                }
                // The hub picker starts and this screen finishes without a result, so the caller
                // receives RESULT_CANCELED.
                startActivity(pick);
                finish();
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, code);
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.btn_scan_qr_code_manual) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_scan_qr_code_close) {
            setResult(RESULT_CLOSE);
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
