/*
 * Shows a progress screen while the device runs a locate-init command, then opens
 * CameraLinkActivity. A main-thread handler advances a simulated percentage that can never reach
 * 100 on its own. Only the SDK reply for the init command sets the real 100% and triggers
 * navigation. Leaving through the back button or the title bar is blocked until any reply, success
 * or error, has arrived.
 */
package com.sydevia.devset.cameralink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraLinkInitActivity extends BaseActivity {

    public TextView progressText;
    public SeekBar progressBar;
    public int progress;
    /**
     * Set on the first init reply, whether success or error. Until then both back paths are
     * ignored.
     */
    public boolean initDone;

    /**
     * Each tick adds 1 and reschedules itself every 100 ms below 80 and every second below 99. At
     * 99 it stops, so the bar waits there for the device reply.
     */
    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progress++;
                // This guards against reaching 100 if a tick still fires after the real
                // completion.
                if (progress >= 100) {
                    progress = 99;
                }
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                if (progress < 80) {
                    progressHandler.sendEmptyMessageDelayed(1, 100);
                } else if (progress < 99) {
                    progressHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    @Override
    public void onResultCode(int resultCode) {}

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_CMD:
                if ("OPGunBallPtzLocateInit".equals(msgContent.str)) {
                    initDone = true;
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else {
                        progressBar.setProgress(100);
                        progressText.setText(100 + "%");
                        // Removes pending ticks so a late one cannot overwrite the 100% display.
                        progressHandler.removeCallbacksAndMessages(null);
                        // The 500 ms delay keeps 100% visible before switching screens. This
                        // screen finishes so that back from the next one does not return here.
                        progressHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(CameraLinkInitActivity.this, CameraLinkActivity.class));
                                finish();
                                overridePendingTransition(R.anim.quick_right_in, R.anim.quick_left_out);
                            }
                        }, 500);
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera_link_init);
        XTitleBar titleBar = findViewById(R.id.init_camera_title);
        titleBar.setLeftClick(() -> {
            if (initDone) finish();
        });

        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.seekbar_init);

        // The first tick starts the simulated progress before the command is sent.
        progressHandler.sendEmptyMessage(1);

        try {
            JSONObject obj = new JSONObject();
            obj.put("Name", "OPGunBallPtzLocateInit");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(new JSONObject());
            obj.put("OPGunBallPtzLocateInit", jsonArray);

            // This uses a 60000 timeout, which is longer than the 8000 used for the adjust command
            // on the next screen.
            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 3032,
                    "OPGunBallPtzLocateInit", 0, 60000, obj.toString().getBytes(), -1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (!initDone) return;
        super.onBackPressed();
    }
}
