/*
 * Shows and edits one device's audio and video settings: speaker and microphone volume, a two-way
 * talk flag, picture mirror and flip, a force-dismantle switch and a low-battery push switch. When
 * the activity is created, loadDeviceConfigs issues a config read for each setting the device's
 * abilities and network type allow, and counts every read in pendingRequests. OnFunSDKResult takes
 * one off that count for each DEV_GET_CONFIG reply and dismisses the loading view when the count
 * reaches zero. It then parses the payload into a bean field and reveals the matching row. A row
 * click reaches onResultCode, which flips the switch and calls a save method that writes the bean
 * back with DevSetConfigByJson; the DEV_SET_CONFIG reply then dismisses loading and shows a toast.
 * The talk mode is kept only in local storage through CacheUtils, and the fVideo.InVolume read is
 * chained after a successful fVideo.Volume reply.
 */
package com.sydevia.devset.idr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.bean.ForceDismantleSwitchBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.SharedPrefsHelper;
import app.sdk.device.manager.cache.CacheUtils;
import app.core.player.window.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioAndVideoActivity extends BaseActivity {

    public ListSelectItem voiceItem;
    public ListSelectItem micItem;
    public PlayWindow preview;
    public RelativeLayout videoLayout;
    public ListSelectItem talkModeItem;
    public ListSelectItem upDownItem;//上下翻转
    public ListSelectItem leftRightItem;//左右翻转
    /**
     * Filled when the Camera.Param reply parses to a list; refreshCameraParamViews then takes its
     * first element as cameraParam.
     */
    public List<CameraParamBean> cameraParams;

    /**
     * Set from the fVideo.Volume reply, changed in place by the speaker seek bar, and sent by
     * saveOutputVolume; it stays null until a reply parses.
     */
    public DevVolumeBean outputVolume;
    public DevVolumeBean inputVolume;
    public ListSelectItem forceDismantleItem;
    /**
     * Null until a Consumer.ForceDismantleSwitch reply parses; saveForceDismantleSwitch does
     * nothing while it is null.
     */
    public ForceDismantleSwitchBean forceDismantleSwitch;
    public CameraParamBean cameraParam;
    public ListSelectItem lowBatteryPushItem;
    /**
     * Null until a NetWork.PushMsg reply parses; only its BatteryLow.Enable flag is changed by
     * this screen.
     */
    public NetWorkPushMsg pushMsg;

    public static void start(Context context){
        Intent intent=new Intent(context,AudioAndVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, because it binds the layout rows and registers this activity
     * as their click listener; loadDeviceConfigs relies on these fields being set.
     */
    public final void initViews(){
        voiceItem = findViewById(R.id.lsi_voice);
        micItem = findViewById(R.id.lsi_mic);
        talkModeItem=findViewById(R.id.lsi_talk_mode);
        upDownItem = findViewById(R.id.lsi_up_down);
        leftRightItem = findViewById(R.id.lsi_left_right);
        videoLayout=findViewById(R.id.rl_view);
        forceDismantleItem=findViewById(R.id.lis_force_dismantle);
        lowBatteryPushItem=findViewById(R.id.adv_low_battery_push);
        voiceItem.setOnClickListener(this);
        micItem.setOnClickListener(this);
        talkModeItem.setOnClickListener(this);
        upDownItem.setOnClickListener(this);
        leftRightItem.setOnClickListener(this);
        forceDismantleItem.setOnClickListener(this);
        lowBatteryPushItem.setOnClickListener(this);
        talkModeItem.setOnClickListener(this);

        XTitleBar titleBar=findViewById(R.id.xtb_title);
        // The back arrow finishes only when canFinish allows it, so an open volume panel stops the
        // screen from closing.
        titleBar.setLeftClick(()->{
            if(canFinish()){
                finish();
            }
        });
    }

    /**
     * Copies both flip switches into the bean before sending, so one write carries mirror and flip
     * together; the name gets its channel suffix and is sent on getChannel().
     */
    public final void saveCameraParam(){
        if(cameraParam==null) return;
        getSessionHelper().showLoading(FunSDK.TS("Saving"));
        // Each 0/1 switch state is stored as text made by ByteCodec.hexLiteral;
        // refreshCameraParamViews reads it back with parseIntLiteral.
        cameraParam.PictureMirror= ByteCodec.hexLiteral(leftRightItem.getSwitchState());
        cameraParam.PictureFlip= ByteCodec.hexLiteral(upDownItem.getSwitchState());
        String cameraParamCfgName = "Camera.Param";
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(),cameraParamCfgName,
                HandleConfigData.getSendData(appendChannelSuffix(cameraParamCfgName),"0x01",cameraParam),
            getChannel(),8000,0);
    }
    /**
     * Sent on channel -1. Enable is true only when the switch state is exactly 1.
     */
    public final void saveForceDismantleSwitch(){
        if(forceDismantleSwitch==null) return;
        getSessionHelper().showLoading(FunSDK.TS("Saving"));
        forceDismantleSwitch.setEnable(forceDismantleItem.getSwitchState()==1);
        String cfgName = "Consumer.ForceDismantleSwitch";
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(),cfgName,
                HandleConfigData.getSendData(withChannel(cfgName,-1),"0x01",forceDismantleSwitch),
                -1,8000,0);
    }

    @Override
    public void onResultCode(int viewId) {
        // Toggle rows flip their switch first and then save, so each save method reads the new
        // state; the volume rows only refresh their extra panel.
        if (viewId==R.id.lsi_voice) {
            //输出音量
            voiceItem.refreshExtra();
        } else if (viewId==R.id.lsi_mic) {
            //输入音量
            micItem.refreshExtra();
        } else if(viewId==R.id.lsi_talk_mode){//是否为双向对讲
            // With the state at 0, it becomes 1 and saveTwoWayTalk receives true; the toast
            // appears only when that local save returns true.
            talkModeItem.setSwitchState(talkModeItem.getSwitchState() == 1 ? 0 : 1);
            if (CacheUtils.saveTwoWayTalk(this, getDevId(), talkModeItem.getSwitchState() == 1)) {
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            }
        }else if(viewId==R.id.lsi_up_down){
            upDownItem.setSwitchState(upDownItem.getSwitchState() == 1 ? 0 : 1);
            saveCameraParam();
        }else if(viewId==R.id.lsi_left_right){
            leftRightItem.setSwitchState(leftRightItem.getSwitchState() == 1 ? 0 : 1);
            saveCameraParam();
        }else if(viewId==R.id.lis_force_dismantle){
            forceDismantleItem.setSwitchState(forceDismantleItem.getSwitchState() == 1 ? 0 : 1);
            saveForceDismantleSwitch();
        }else if(viewId==R.id.adv_low_battery_push){
            lowBatteryPushItem.setSwitchState(lowBatteryPushItem.getSwitchState() == 1 ? 0 : 1);
            savePushMsg();
        }
    }

    /**
     * Changes only BatteryLow.Enable; the rest of pushMsg is sent back as it was received, on
     * channel -1.
     */
    public final void savePushMsg(){
        if(pushMsg==null) return;
        getSessionHelper().showLoading(FunSDK.TS("Saving"));
        pushMsg.BatteryLow.Enable=lowBatteryPushItem.getSwitchState()==1;
        String cfgName = "NetWork.PushMsg";
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(),cfgName,
                HandleConfigData.getSendData(withChannel(cfgName,-1),"0x01",pushMsg),
                -1,8000,0);
    }

    /**
     * Wraps the bean in a one-element list and forces AudioMode to "Single"; the left and right
     * volumes were already set by the seek bar listener.
     */
    public final void saveOutputVolume(){
        if(outputVolume==null) return;
        getSessionHelper().showLoading(FunSDK.TS("Saving"));
        outputVolume.setAudioMode("Single");
        List<DevVolumeBean> listData=new ArrayList<>();
        listData.add(outputVolume);
        String cfgName="fVideo.Volume";
        FunSDK.DevSetConfigByJson(getFunSdkUserId(),getDevId(),cfgName,
                HandleConfigData.getSendData(withChannel(cfgName,-1),"0x01",listData),
                -1,8000,0);
    }

    /**
     * Number of config reads still outstanding. It is created in loadDeviceConfigs, so that method
     * must run before any DEV_GET_CONFIG reply is handled.
     */
    public AtomicInteger pendingRequests;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what){
            case EUIMSG.DEV_GET_CONFIG:{
                // Taken off before any branch, failures included, so each read reply counts once.
                // With three reads issued, the third reply brings the count to 0 and dismisses
                // loading.
                int pendingCount = pendingRequests.decrementAndGet();
                if (pendingCount == 0) { // 所有请求已完成
                    getSessionHelper().dismiss();
                }
                // A failed Camera.Param read only tears down the preview; any other failed read
                // dismisses loading and reports the error.
                if(msg.arg1 < 0){
                    if(StringUtils.contrast(msgContent.str,"Camera.Param")){
                        if(preview!=null){
                            preview.destroy();
                            preview=null;
                        }
                    }else {
                        getSessionHelper().dismiss();
                        ErrorMessageHelper.getInstance().handleError(msg.what,msg.arg1,msgContent.str,true);
                    }
                }else{
                    // Tries the payload first as an object holding an array under the
                    // channel-qualified name and uses its first element. If the array is missing
                    // or empty, or the JSON parse throws, the whole payload is parsed as one
                    // DevVolumeBean.
                    if ("fVideo.Volume".equals(msgContent.str)) {
                        if (msgContent.pData != null) {
                            try {
                                // 解析 JSON 数组
                                String jsonString = ByteCodec.decodeUtf8Text(msgContent.pData);
                                JSONObject rootObject = JSON.parseObject(jsonString);
                                // The key is "fVideo.Volume" qualified by withChannel for channel
                                // -1.
                                JSONArray jsonArray = rootObject.getJSONArray(withChannel("fVideo.Volume", -1));
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    // 获取第一个对象
                                    JSONObject firstObject = (JSONObject) jsonArray.get(0);

                                    outputVolume = new DevVolumeBean();
                                    outputVolume.setAudioMode(firstObject.getString("AudioMode"));
                                    outputVolume.setLeftVolume(firstObject.getIntValue("LeftVolume"));
                                    outputVolume.setRightVolume(firstObject.getIntValue("RightVolume"));
                                    // 设置扬声器音量条
                                    setupOutputVolumeSeekBar();
                                } else {// 如果没有 JSON 数组，直接解析单个对象
                                    HandleConfigData<DevVolumeBean> deviceInfo = new HandleConfigData<>();
                                    if (deviceInfo.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DevVolumeBean.class)) {
                                        outputVolume = deviceInfo.getObj();
                                        // 设置扬声器音量条
                                        setupOutputVolumeSeekBar();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 直接解析 DevVolumeBean 对象
                                HandleConfigData<DevVolumeBean> deviceInfo = new HandleConfigData<>();
                                if (deviceInfo.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DevVolumeBean.class)) {
                                    outputVolume = deviceInfo.getObj();
                                    // 设置扬声器音量条
                                    setupOutputVolumeSeekBar();
                                }
                            }
                        }
                        // The input volume read is issued only here, after a successful speaker
                        // volume reply, and the count is raised first so that its own reply's
                        // decrement balances it; it reads channel 0.
                        pendingRequests.incrementAndGet();
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "fVideo.InVolume", 1024, 0, 8000, 0);
                    }else if ("fVideo.InVolume".equals(msgContent.str)) {
                        HandleConfigData<DevVolumeBean> deviceInfo = new HandleConfigData<>();
                        if (deviceInfo.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DevVolumeBean.class)) {
                            inputVolume=deviceInfo.getObj();

                            setupInputVolumeSeekBar();
                        }
                    }else if ("Camera.Param".equals(msgContent.str)) {
                        // Left untyped because the parsed result may be a list or a single bean; a
                        // list goes to cameraParams and a single bean to cameraParam.
                        HandleConfigData cameraParamBean = new HandleConfigData<>();
                        if (cameraParamBean.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), CameraParamBean.class)) {
                            if(cameraParamBean.getObj() instanceof List){
                                cameraParams=(List<CameraParamBean>)cameraParamBean.getObj();
                            }else{
                                cameraParam=(CameraParamBean) cameraParamBean.getObj();
                            }
                            refreshCameraParamViews();
                        }else{
                            // If the payload does not parse, both flip rows are hidden, since
                            // there is no bean to save.
                            getSessionHelper().dismiss();
                            leftRightItem.setVisibility(View.GONE);
                            upDownItem.setVisibility(View.GONE);
                        }
                    }else if(StringUtils.contrast(msgContent.str,"Consumer.ForceDismantleSwitch")){
                        HandleConfigData<ForceDismantleSwitchBean> dismantleSwitchBean = new HandleConfigData<>();
                        if (dismantleSwitchBean.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), ForceDismantleSwitchBean.class)) {
                            forceDismantleSwitch = dismantleSwitchBean.getObj();
                            if(forceDismantleSwitch!=null){
                                forceDismantleItem.setVisibility(View.VISIBLE);
                                forceDismantleItem.setSwitchState(forceDismantleSwitch.isEnable() ? 1:0);
                                // Together with the NetWork.PushMsg branch, this sets the
                                // low-battery row's top line for either reply order: it is shown
                                // when both rows are visible and hidden when the force-dismantle
                                // row is not.
                                if(lowBatteryPushItem.getVisibility()==View.VISIBLE){
                                    lowBatteryPushItem.setShowTopLine(true);
                                }
                            }
                        }
                    }else if(StringUtils.contrast(msgContent.str,"NetWork.PushMsg")){
                        HandleConfigData<NetWorkPushMsg> networkPushMsg = new HandleConfigData<>();
                        if (networkPushMsg.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), NetWorkPushMsg.class)) {
                            pushMsg=networkPushMsg.getObj();
                            if(pushMsg!=null){
                                lowBatteryPushItem.setVisibility(View.VISIBLE);
                                lowBatteryPushItem.setSwitchState(pushMsg.BatteryLow.Enable ? 1:0);
                                // Also caches the low-battery flag locally for this device.
                                CacheUtils.saveLowBatteryPush(this,getDevId(),pushMsg.BatteryLow.Enable);
                                if(forceDismantleItem.getVisibility()!=View.VISIBLE){
                                    lowBatteryPushItem.setShowTopLine(false);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case EUIMSG.DEV_SET_CONFIG:{
                // Any failed write dismisses loading and reports the error; a successful write
                // dismisses and shows a toast only for the five config names this screen saves.
                if(msg.arg1 < 0){
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().handleError(msg.what,msg.arg1,msgContent.str,true);
                }else{
                    if ("fVideo.Volume".equals(msgContent.str)
                            || "fVideo.InVolume".equals(msgContent.str) || "Camera.Param".equals(msgContent.str)
                            || "Consumer.ForceDismantleSwitch".equals(msgContent.str)
                            || "NetWork.PushMsg".equals(msgContent.str)) {
                        getSessionHelper().dismiss();
                        Toast.makeText(this,FunSDK.TS("Save_Success"),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
        return 0;
    }

    /**
     * The order matters: the layout must exist before initViews binds rows, and the rows must be
     * bound before loadDeviceConfigs uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_and_audio);
        initViews();
        loadDeviceConfigs();
    }

    /**
     * The preview may be null here, because a failed Camera.Param read destroys it and clears the
     * field.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(preview!=null){
            preview.destroy();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(preview!=null){
            preview.pause();
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        if (preview != null) {
            preview.restart();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(preview!=null){
            preview.resume();
        }
    }

    /**
     * Returns false while either volume panel is shown, so back does not finish; the speaker row
     * is checked before the microphone row.
     */
    public final boolean canFinish(){
        if(voiceItem.isExtraShown()){
            voiceItem.setExtraShown(true);
            return false;
        }
        if(micItem.isExtraShown()){
            micItem.setExtraShown(true);
            return false;
        }
        return true;
    }

    /**
     * The first list element, when present, replaces any single cameraParam before the rows are
     * shown.
     */
    public final void refreshCameraParamViews(){
        if(cameraParams!=null && cameraParams.size()>0){
            cameraParam=cameraParams.get(0);
        }
        if(cameraParam!=null){
            findViewById(R.id.ll_video_function).setVisibility(View.VISIBLE);
            leftRightItem.setVisibility(View.VISIBLE);
            upDownItem.setVisibility(View.VISIBLE);
            int mirror= ByteCodec.parseIntLiteral(cameraParam.PictureMirror);
            int flip= ByteCodec.parseIntLiteral(cameraParam.PictureFlip);
            // Values above 1 show as off; for example, mirror 1 gives switch 1, and mirror 2 gives
            // switch 0.
            leftRightItem.setSwitchState(mirror > 1 ? 0 : mirror);
            upDownItem.setSwitchState(flip > 1 ? 0 : flip);
        }
    }

    public final void loadDeviceConfigs(){
        //播放控件实始化及设置
        int width = screenWidth;
        // Sizes the preview to 16:9 from the screen width; for example, width 1080 divided by
        // 1.7777778 gives just under 607.5, which the cast truncates to 607.
        int height = (int) (width / 1.7777778f);
        LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        vlp.height = height;
        preview = new PlayWindow(this,1,videoLayout);
        preview.setAutoPlay(false);

        // The counter restarts at 0, and each read below raises it before its request is sent, so
        // a fast reply can never drive it below zero.
        pendingRequests=new AtomicInteger();
        pendingRequests.set(0);

        // 获取双向对讲的配置
        boolean isdoubleTalk = CacheUtils.isTwoWayTalk(this,getDevId());
        talkModeItem.setSwitchState(isdoubleTalk ? 1 : 0);

        // 获取能力-音量设置
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportSetVolume") > 0) {
            // 获取音量配置
            pendingRequests.incrementAndGet();
            // The speaker volume is read on channel -1; its reply then triggers the input volume
            // read.
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "fVideo.Volume", 1042, -1, 8000, 0);
        }

        // Camera.Param is skipped when the network type is 10 or 17, or when the per-device,
        // per-channel preference flag is set; the video function section is then hidden instead.
        if(DataCenter.getInstance().getDeviceNetType(getDevId())!=10 && DataCenter.getInstance().getDeviceNetType(getDevId())!=17
            && !SharedPrefsHelper.getInstance(this).getBoolean("is_fish_sw_360"+ getDevId()+getChannel(),false)){
            pendingRequests.incrementAndGet();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(),getDevId(),"Camera.Param",1024,getChannel(),8000,0);
        }else{
            findViewById(R.id.ll_video_function).setVisibility(View.GONE);
            upDownItem.setVisibility(View.GONE);
            leftRightItem.setVisibility(View.GONE);
        }

        if(FunSDK.GetDevAbility(getDevId(),"OtherFunction/SupportForceDismantleSwitch")>0){
            //获取强拆开关
            pendingRequests.incrementAndGet();
            String cfg="Consumer.ForceDismantleSwitch";
            FunSDK.DevGetConfigByJson(getFunSdkUserId(),getDevId(),cfg,1024,-1,8000,0);
        }

        if(FunSDK.GetDevAbility(getDevId(),"OtherFunction/SupportPushLowBatteryMsg")>0){
            //获取低电量推送开关
            pendingRequests.incrementAndGet();
            String cfg="NetWork.PushMsg";
            FunSDK.DevGetConfigByJson(getFunSdkUserId(),getDevId(),cfg,1024,-1,8000,0);
        }

        // Loading is shown only if at least one read was issued, since otherwise no reply would
        // come to dismiss it.
        if(pendingRequests.get()>0){
            getSessionHelper().show();
        }
    }

    /**
     * 设置扬声器音量条
     */
    public final void setupOutputVolumeSeekBar() {
        // The row appears only once a bean exists. The bar runs from 0 to 100, each move writes
        // both channels, and releasing the bar saves.
        if (outputVolume != null) {
            voiceItem.setVisibility(View.VISIBLE);
            SeekBar outVolSb = voiceItem.getExtraSeekbar();
            outVolSb.setMax(100);
            outVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    saveOutputVolume();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 如果进度值为 0，则设置为 1
                    if (progress <= 0) {
                        // Progress 0 is raised to 1; setProgress calls this listener again with 1,
                        // which then writes 1, so a volume of 0 is never stored.
                        seekBar.setProgress(1);
                        return;
                    }
                    outputVolume.setLeftVolume(progress);
                    outputVolume.setRightVolume(progress);
                    voiceItem.setRightText("" + progress);
                }
            });
            // If this moves the bar, the listener fires and copies the right volume into the left;
            // for example, left 40 and right 60 both become 60.
            outVolSb.setProgress(outputVolume.getRightVolume());
            voiceItem.setRightText("" + outputVolume.getRightVolume());
        }
    }

    /**
     * 设置麦克风音量条
     */
    public final void setupInputVolumeSeekBar() {
        // Works like the speaker bar, but the save is done inline: the bean is sent unwrapped,
        // named with appendChannelSuffix and sent on channel 0, and AudioMode is forced to
        // "Single".
        if (inputVolume != null) {
            micItem.setVisibility(View.VISIBLE);
            SeekBar outVolSb = micItem.getExtraSeekbar();
            outVolSb.setMax(100);
            outVolSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (inputVolume != null) {
                        // 保存设备配置
                        getSessionHelper().showLoading(FunSDK.TS("Saving"));
                        inputVolume.setAudioMode("Single");
                        // 打包数据
                        String name = "fVideo.InVolume";
                        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(),
                                name, HandleConfigData.getSendData(appendChannelSuffix(name), "0x01", inputVolume),
                                0, 8000, 0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 如果进度值为 0，则设置为 1
                    if (progress <= 0) {
                        // As with the speaker bar, 0 is raised to 1 through a second listener
                        // call, so the microphone volume never drops to 0.
                        seekBar.setProgress(1);
                        return;
                    }
                    inputVolume.setLeftVolume(progress);
                    inputVolume.setRightVolume(progress);
                    micItem.setRightText("" + progress);
                }
            });
            outVolSb.setProgress(inputVolume.getRightVolume());
            micItem.setRightText("" + inputVolume.getRightVolume());
        }
    }

}
