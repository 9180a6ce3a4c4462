/*
 * Shows a device's sleep or video-mask state and controls access to live preview while the device
 * is not viewable. On creation it reads the device ids from the launching intent and asks the
 * config manager for SystemFunction. onConfigResult then picks timing sleep or one-key mask mode,
 * stores that choice in sleepMode and requests the matching config. That config's result recolors
 * the page and sets videoButton's value, 1 when blocked and 0 when viewable. The relieve button
 * sends the current mode's setting back, and onRestart reruns the whole chain from SystemFunction.
 */
package com.sydevia.activity.monitor.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPOneKeyMaskVideoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.TimingSleepBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.playback.PlayBackActivity;
import com.sydevia.activity.playback.PlayBackPortraitActivity;
import com.sydevia.devset.DevSettingActivity;

import app.config.ConfigCallback;
import app.alarm.push.DeviceConfigManager;
import app.misc.DeviceTypeUtil;
import app.base.BaseActivity;

/**
 * 不预览
 */
public class NotPreviewActivity extends BaseActivity implements ButtonCheck.OnButtonClickListener, ConfigCallback{

    public ButtonCheck pictureButton, playbackButton, setButton, videoButton, relieveButton;
    public XTitleBar titleBar;
    public String devId;
    /**
     * Both arrays are forwarded unchanged to MonitorActivity when preview is opened; this page
     * does not read their contents itself.
     */
    public String[] devIds;
    public int[] devTypes;
    /**
     * Created in initData and used for every config read and write; its callback is registered
     * under this class's name, which onDestroy uses to unregister it.
     */
    public DeviceConfigManager configManager;
    //当前设备的休眠信息
    public int sleepMode = 0; // 0定时休眠，1遮蔽休眠
    public RelativeLayout rootLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_not_preview);
        initViews();
        initData();
    }

    /**
     * Finishes at once when there is no launching intent. Otherwise the SystemFunction request
     * starts the chain handled in onConfigResult, and its result decides which sleep config is
     * fetched next.
     */
    public final void initData() {
        Intent intent = getIntent();
        if(intent == null) {
            finish();
            return;
        }
        devId = intent.getStringExtra("devId");
        devIds = intent.getStringArrayExtra("devIds");
        devTypes = intent.getIntArrayExtra("devTypes");

        configManager = DeviceConfigManager.create(this, NotPreviewActivity.class.getName(), devId, this);
        configManager.requestConfig("SystemFunction", -1, SystemFunctionBean.class, false);
    }

    public final void initViews() {
        pictureButton = findViewById(R.id.not_preview_pic);
        playbackButton = findViewById(R.id.not_preview_playback);
        setButton = findViewById(R.id.not_preview_set);
        videoButton = findViewById(R.id.not_preview_video);
        titleBar = findViewById(R.id.not_preview_title);
        relieveButton = findViewById(R.id.relieve_btn);
        rootLayout = findViewById(R.id.rl_not_preview);

        // The title bar's back action opens MainActivity and closes this page, the same path
        // onBackPressed takes.
        titleBar.setLeftClick(() -> {
            openPage(MainActivity.class);
            finish();
        });

        relieveButton.setOnButtonClick(this);
        pictureButton.setOnButtonClick(this);
        playbackButton.setOnButtonClick(this);
        setButton.setOnButtonClick(this);
        videoButton.setOnButtonClick(this);
    }

    @Override
    public boolean onButtonClick(ButtonCheck button, boolean b) {
        switch (button.getId()) {
            case R.id.not_preview_pic:
                // Picture and playback both require local storage permission for devId; without it
                // only a toast is shown and nothing opens.
                if(DataCenter.getInstance().hasLocalStoragePermission(devId)) {
                    startActivity(new Intent(this, DeviceMediaActivity.class));
                }else{
                    //没有权限
                    Toast.makeText(this, FunSDK.TS("TR_No_Local_Storage_Permission_tip"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.not_preview_playback:
                if(DataCenter.getInstance().hasLocalStoragePermission(devId)) {
                    Intent intent = null;
                    // Portrait devices get the portrait playback screen. Either screen receives
                    // the devId extra and a false is_activity_destroy_sleep_dev flag.
                    if(DeviceTypeUtil.isPortraitDevice(this, devId))  {
                        intent = new Intent(this, PlayBackPortraitActivity.class);
                    }else{
                        intent = new Intent(this, PlayBackActivity.class);
                    }
                    intent.putExtra("devId", devId);
                    intent.putExtra("is_activity_destroy_sleep_dev",false);
                    startActivity(intent);
                }else {
                    //没有权限
                    Toast.makeText(this, FunSDK.TS("TR_No_Local_Storage_Permission_tip"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.not_preview_set:
                startActivity(new Intent(this, DevSettingActivity.class));
                break;
            case R.id.not_preview_video:
                //当前不是休眠状态，不拦截
                if(videoButton.getBtnValue() == 0) {
                    // videoButton holds 1 while the last rendered config showed the device
                    // sleeping or masked, so clicks do nothing then.
                    Intent intent = new Intent(this, MonitorActivity.class);
                    intent.putExtra("fromActivity", NotPreviewActivity.class.getSimpleName());
                    intent.putExtra("devIds", devIds);
                    intent.putExtra("devTypes", devTypes);
                    startActivity(intent);
                }
                break;
            case R.id.relieve_btn:
                // The branch follows sleepMode as set by the last SystemFunction result, and it is
                // 0 before that result arrives. A null bean from getConfig makes the click do
                // nothing.
                if(sleepMode == 1) {
                    OPOneKeyMaskVideoBean oPOneKeyMaskVideoBean = (OPOneKeyMaskVideoBean) configManager.getConfig("General.OneKeyMaskVideo");
                    if(oPOneKeyMaskVideoBean != null) {
                        // Example: a masked device (enable true) gets enable false, which lifts
                        // the mask; clicking while unmasked turns the mask on. The change is made
                        // on the bean from the manager, then saved by name.
                        oPOneKeyMaskVideoBean.setEnable(!oPOneKeyMaskVideoBean.isEnable());
                        configManager.setConfig("General.OneKeyMaskVideo", 0,true);
                    }
                }else if(sleepMode == 0) {
                    TimingSleepBean timingSleepBean = (TimingSleepBean) configManager.getConfig("General.TimingSleep");
                    if(timingSleepBean != null) {
                        // Manual wake-up is set to the current sleeping flag: true while the
                        // device is asleep, false while it is awake.
                        timingSleepBean.setManualWakeUp(timingSleepBean.isInSleeping());
                        configManager.setConfig("General.TimingSleep", 0, false);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onConfigResult(String s, int i) {
        // Results arrive by config name, and each branch handles one of the three names this page
        // requests.
        if(StringUtils.contrast(s, "SystemFunction")) {
            SystemFunctionBean info = (SystemFunctionBean) configManager.getConfig(s);
            if(info == null) {
                return;
            }
            // Timing sleep wins when both features are supported. A device with neither has
            // nothing for this page to show, so the page closes.
            if(info.OtherFunction.SupportTimingSleep == true) {
                sleepMode = 0;
                configManager.requestConfig("General.TimingSleep", 0, TimingSleepBean.class, true);
            } else if(info.OtherFunction.SupportOneKeyMaskVideo) {
                sleepMode = 1;
                configManager.requestConfig("General.OneKeyMaskVideo", 0, OPOneKeyMaskVideoBean.class, true);
            } else {
                finish();
            }
        } else if(StringUtils.contrast(s, "General.TimingSleep")) {
            // A result of 1 shows the loading dialog and asks again after 300 ms; only a result of
            // 0 is rendered. The dialog is dismissed when 0 arrives and in onResume.
            if(i == 1) {
                getSessionHelper().show();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    configManager.requestConfig("General.TimingSleep", 0, TimingSleepBean.class, true);
                },300);
            } else if(i == 0) {
                getSessionHelper().dismiss();
                TimingSleepBean timingSleepBean = (TimingSleepBean) configManager.getConfig(s);
                if(timingSleepBean == null) {
                    return;
                }
                // Asleep gives a dark background, the sleep icon, a tap-to-relieve hint and
                // videoButton value 1, which blocks the video button. Awake reverses all four.
                if(timingSleepBean.isInSleeping()) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.menu_text_color));
                    relieveButton.setBackgroundResource(R.drawable.not_preview_sleep);
                    relieveButton.setBottomText(FunSDK.TS("Sleep_Not_Preview_Click_Relieve"));
                    videoButton.setBtnValue(1);
                } else {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.deep_theme_color));
                    relieveButton.setBackgroundResource(R.drawable.not_preview_unsleep);
                    relieveButton.setBottomText(FunSDK.TS("Wake_Can_Preview"));
                    videoButton.setBtnValue(0);
                }
            }
        } else if(StringUtils.contrast(s, "General.OneKeyMaskVideo")) {
            OPOneKeyMaskVideoBean oPOneKeyMaskVideoBean = (OPOneKeyMaskVideoBean) configManager.getConfig(s);
            if(oPOneKeyMaskVideoBean == null) {
                return;
            }
            // Same rendering rule as timing sleep but with the mask icons; an enabled mask blocks
            // preview through videoButton's value 1.
            if(oPOneKeyMaskVideoBean.isEnable()) {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.menu_text_color));
                relieveButton.setBackgroundResource(R.drawable.not_preview_invisible);
                relieveButton.setBottomText(FunSDK.TS("Mask_Video_Not_Preview_Click_Relieve"));
                videoButton.setBtnValue(1);
            } else {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.deep_theme_color));
                relieveButton.setBackgroundResource(R.drawable.not_preview_visible);
                relieveButton.setBottomText(FunSDK.TS("Mask_Video_Can_Preview"));
                videoButton.setBtnValue(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        openPage(MainActivity.class);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onConfigFailed(String s, int i) {

    }

    @Override
    public void onDestroy() {
        // Stops config results from reaching this page once it is destroyed.
        configManager.unregisterCallback(NotPreviewActivity.class.getName());
        super.onDestroy();
    }

    @Override
    public void onResultCode(int resultCode) {

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-requesting SystemFunction on return reruns the full chain, so the sleep or mask state
        // is redrawn. The null check covers a page whose initData finished early because there was
        // no intent.
        if(configManager != null) {
            configManager.refreshConfig("SystemFunction", -1, SystemFunctionBean.class, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getSessionHelper().dismiss();
    }
}
