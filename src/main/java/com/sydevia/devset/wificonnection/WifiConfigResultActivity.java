/*
 * Sends the chosen SSID and password to the device through FunSDK and waits for the outcome behind
 * a radar animation and a countdown. A Timer posts the remaining seconds to the handler once per
 * second. If the SDK result arrives first, it cancels the timer, stores the decoded config in
 * DataCenter and schedules a return to MainActivity. If the count reaches zero, the handler stops
 * the config, announces failure and leaves the page. onDestroy cancels the timer and stops the
 * config on every exit.
 */
package com.sydevia.devset.wificonnection;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.widget.RadarSearchLayout;

import app.base.BaseActivity;
import app.codec.ByteCodec;
import app.base.ErrorMessageHelper;
import app.runtime.context.AppContext;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 配置WIFI配置将信息发送到设备结果页面
 */
public class WifiConfigResultActivity extends BaseActivity {
    public TextView cancelButton;
    public XTitleBar titleBar;
    public TextView secondsView;
    public RadarSearchLayout radarLayout;
    /**
     * Filled only on a successful result and handed to DataCenter.
     */
    public SDK_CONFIG_NET_COMMON_V2 netConfig;
    public String sn;
    public String wifiSsid;
    public String wifiPwd;
    /**
     * Shown by initViews, then posted and decremented once per tick on the timer thread.
     */
    public int secondsLeft = 120;
    /**
     * Set to null after cancelling; each cancel site checks for null first, so a cleared timer is
     * never cancelled twice.
     */
    public Timer timer;
    public AnimatorSet animatorSet;

    // Non-negative messages are countdown seconds; -2 means success, -1 means leave the page
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every non-negative value, zero included, first updates the label, e.g. 37 shows 37'.
            if (msg.what >= 0) {
                secondsView.setText(msg.what + "'");
            }

            // Success: clears the session, opens MainActivity and finishes every other activity,
            // so back does not return to the config pages.
            if (msg.what == -2) {
                AppContext.clearSession();
                openPage(MainActivity.class);
                MyApplication.getInstance().finishActivitiesExcept(MainActivity.class.getSimpleName());
                return;
            }

            if (msg.what == -1) {
                AppContext.clearSession();
                finish();
                return;
            }

            // Timeout without success: stops the timer and the device config, plays the failure
            // prompt, stops the radar and leaves 2.5 s later through the -1 message.
            if (msg.what == 0) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                FunSDK.DevStopWifiConfig();
                //播放语音
                if (isVietnamese()) {
                    playNotificationSound(R.raw.connected_failed_vita, FunSDK.TS("connected_failed"), "");
                }
                else if (isJapanese()) {
                    playNotificationSound(R.raw.connected_failed_ja, FunSDK.TS("connected_failed"),"");
                }
                else {
                    playNotificationSound(R.raw.connected_failed, FunSDK.TS("connected_failed"),"");
                }
                radarLayout.setSearching(false);
                handler.sendEmptyMessageDelayed(-1, 2500L);
                AppContext.setConnectFailed();
            }
        }
    };

    /**
     * The extra keys "sn", "wifiSsid" and "wifiPwd" must match those read in startWifiConfig.
     */
    public static void start(Activity source, String sn,String ssid, String pwd) {
        Intent intent = new Intent(source, WifiConfigResultActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("wifiSsid", ssid);
        intent.putExtra("wifiPwd", pwd);
        source.startActivity(intent);
    }

    public final void startCountdown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posts the current value and then decrements it: the first tick at once shows
                // 120, and the tick about 120 s later posts 0, which triggers the timeout branch.
                handler.sendEmptyMessage(secondsLeft--);
            }
        }, 0, 1000);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.quick_page_title);
        titleBar.setViewVisibility(XTitleBar.ViewSlot.mRightIv, View.GONE);
        secondsView = findViewById(R.id.tvSecond);
        secondsView.setText(secondsLeft + "'");
        cancelButton = findViewById(R.id.quick_config_result_cancel);
        cancelButton.setOnClickListener(this);
        radarLayout = findViewById(R.id.rect_loading);
        setViewVisibility2(R.id.quickConfigTextView, View.GONE);
        // initViews starts the countdown itself, so it must run only once per activity.
        initAnimator();
        startCountdown();
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.quick_config_result_cancel) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only this message id is handled. A negative arg1 reports an error and stops the radar,
        // an arg1 of 1 is ignored, and any other value is treated as success.
        if (msg.what == 0x1407) {
            if (msg.arg1 < 0) {
                radarLayout.setSearching(false);
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
            } else if (msg.arg1 != 1) {
                // Cancelling the timer first keeps a later zero tick from running the failure
                // branch after success.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                netConfig = new SDK_CONFIG_NET_COMMON_V2();
                // The callback payload is unpacked into netConfig and stored in DataCenter for
                // other screens.
                ByteCodec.unpack(netConfig, msgContent.pData);
                DataCenter.getInstance().setNetCommonConfig(netConfig);

                //播放语音
                if (isVietnamese()) {
                    playNotificationSound(R.raw.connected_vita, FunSDK.TS("bullet_connected_en"), "");
                }
                else if (isJapanese()) {
                    playNotificationSound(R.raw.connected_ja, FunSDK.TS("bullet_connected_en"), "");
                }
                else {
                    playNotificationSound(R.raw.connected, FunSDK.TS("bullet_connected_en"), "");
                }

                // Here DevStopWifiConfig runs on a new thread, while the timeout branch and
                // onDestroy call it on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        FunSDK.DevStopWifiConfig();
                    }
                }.start();
                radarLayout.setSearching(false);
                // The -2 message, one second later, performs the navigation to MainActivity.
                handler.sendEmptyMessageDelayed(-2, 1000L);
            }
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quick_config_result);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        setupTitleBar();
        // Order matters: initViews must assign radarLayout before startWifiConfig starts its
        // animation.
        startWifiConfig();
    }

    @Override
    public void onDestroy() {
        // Runs on every exit, including cancel and back, so neither the timer nor the device
        // config outlives the page.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        radarLayout.setSearching(false);
        FunSDK.DevStopWifiConfig();
        super.onDestroy();
    }

    public final void initAnimator() {
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public final void startWifiConfig() {
        radarLayout.setSearching(true);
        sn = getIntent().getStringExtra("sn");
        wifiSsid = getIntent().getStringExtra("wifiSsid");
        wifiPwd = getIntent().getStringExtra("wifiPwd");
        // Sends the credentials to the device identified by sn; the outcome comes back through
        // OnFunSDKResult.
        FunSDK.DevStartWifiConfig(getFunSdkUserId(), sn, wifiSsid, wifiPwd, 0x1D4C0);

        //播放语音
        if (isVietnamese()) {
            playNotificationSound(R.raw.connecting_vita, FunSDK.TS("connecting_en"), "");
        }
        else if (isJapanese()) {
            playNotificationSound(R.raw.connectting_ja, FunSDK.TS("connecting_en"), "");
        }
        else {
            playNotificationSound(R.raw.connectting, FunSDK.TS("connecting_en"), "");
        }
    }

    public final void setupTitleBar() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
    }
}
