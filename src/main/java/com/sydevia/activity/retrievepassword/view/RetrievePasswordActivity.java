/*
 * Asks a device service for a password verification code for one device and shows where the code
 * went. The send button leads through onResultCode to requestCode, which issues an asynchronous
 * OkHttp GET. Its callbacks run off the main thread, so every outcome reaches the screen through
 * show. show posts to the main looper, closes the loading indicator and sets the result text.
 */
package com.sydevia.activity.retrievepassword.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import app.base.BaseActivity;
import app.base.util.CommonUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retrieve a device's password: the vendor's device service sends a verification code to the
 * owner's phone or e-mail (or answers a security code), which the screen shows. Extra in: devId.
 */
public class RetrievePasswordActivity extends BaseActivity {

    /** Where a verification code went for a device: its serial and the phone, e-mail or code. */
    public static class VerifyInfo {
        private final String sn;
        private final String contact;

        public VerifyInfo(String sn, String contact) {
            this.sn = sn;
            this.contact = contact;
        }

        public String getSn() {
            return sn;
        }

        public String getContact() {
            return contact;
        }
    }

    /** The same answer as the device list keeps it: serial and the value (phone, e-mail or code). */
    public static class CodeSendResult {
        private final String sn;
        private final String value;

        public CodeSendResult(String sn, String value) {
            this.sn = sn;
            this.value = value;
        }

        public String getSn() {
            return sn;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Bound to the main looper, so posted work may touch views.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private String devId;
    private TextView resultView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retrieve_password);
        // Without devId nothing can be requested; onResultCode checks for it.
        devId = getIntent().getStringExtra("devId");
        ((TextView) findViewById(R.id.tv_retrieve_dev_id)).setText(devId);
        resultView = findViewById(R.id.tv_retrieve_result);
        findViewById(R.id.btn_retrieve_send_code).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        // Handles the send button, which was registered with this as its click listener; a missing
        // devId does nothing.
        if (id == R.id.btn_retrieve_send_code && devId != null) {
            requestCode();
        }
    }

    private void requestCode() {
        getSessionHelper().showLoading();
        String url;
        try {
            // The device id is URL-encoded before CommonUtils.buildUrl puts it into the address.
            // UnsupportedEncodingException is an IOException, hence the catch.
            url = CommonUtils.buildUrl(this, URLEncoder.encode(devId, "UTF-8"));
        } catch (IOException e) {
            return;
        }
        // A new client is built for each request, waiting at most 10 seconds to connect and 20
        // seconds to read.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        client.newCall(new Request.Builder().get().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(FunSDK.TS("TR_Get_Code_Failed"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing body parses as an empty string, which JSONObject rejects, so it
                    // ends in the failure text.
                    JSONObject o = new JSONObject(response.body() == null ? "" : response.body().string());
                    // The fields are checked in this order: an explicit false sendStatus fails
                    // first, then phone, e-mail and security code. For example,
                    // {"sendStatus":true,"notifyEmail":X} shows the send text followed by X.
                    if (o.has("sendStatus") && !o.optBoolean("sendStatus")) {
                        show(FunSDK.TS("TR_Get_Code_Failed"));
                    } else if (o.has("notifyPhone")) {
                        show(FunSDK.TS("RegCode_Send_To") + " " + o.optString("notifyPhone"));
                    } else if (o.has("notifyEmail")) {
                        show(FunSDK.TS("RegCode_Send_To") + " " + o.optString("notifyEmail"));
                    } else if (o.has("securityCode")) {
                        show(FunSDK.TS("TR_Verification_Code") + "\n" + o.optString("securityCode"));
                    } else {
                        show(FunSDK.TS("TR_Get_Code_Failed"));
                    }
                } catch (Exception e) {
                    // Parse errors and unreadable bodies show the same failure text as a network
                    // error.
                    show(FunSDK.TS("TR_Get_Code_Failed"));
                }
            }
        });
    }

    private void show(String text) {
        // Every outcome both closes the loading indicator and replaces the previous result.
        main.post(() -> {
            getSessionHelper().dismissLoading();
            resultView.setText(text);
        });
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
