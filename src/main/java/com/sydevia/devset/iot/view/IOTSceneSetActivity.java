/*
 * Shows an IoT device's gateway scenes and timers and lets the user switch its arming mode between
 * leave-home, at-home and disarm. When the device reports ready after onResume, requestSceneData
 * loads abilities, either from the cloud through AbilityLoader or from AbilityManager. It then
 * sends three DevCmdGeneral reads for the mode, the scenes and the timers, and their replies come
 * back through OnFunSDKResult, which fills gateWayMode and the IotSceneAdapter. Scene edits and
 * deletions from the adapter go out as OPRemoteCtrl commands tagged SEQ_MODIFY or SEQ_DELETE, and
 * a successful reply triggers a fresh requestSceneData. A mode button click changes gateWayMode
 * locally, repaints the buttons and sends the whole object back to the device.
 */
package com.sydevia.devset.iot.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.iot.IOTAbility;
import com.lib.sdk.bean.iot.IOTAbilityNew;
import com.lib.sdk.bean.iot.IOTCtrlScene;
import com.lib.sdk.bean.iot.IOTCtrlTimer;
import com.lib.sdk.bean.iot.IOTGateWay;
import com.lib.sdk.bean.iot.IOTGateWayMode;
import com.lib.sdk.bean.iot.IOTGateWayScene;
import com.lib.sdk.bean.iot.IOTTimer;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import app.codec.ByteCodec;
import app.iot.adapter.IotSceneAdapter;
import app.main.devset.iot.cloud.AbilityLoader;
import app.main.scene.ability.AbilityManager;
import app.devicelist.share.DeviceEventListener;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.widget.dialog.loading.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

public class IOTSceneSetActivity extends BaseActivity implements AbilityManager.Listener {
    // Sequence numbers that tag remote control requests so their replies can be told apart
    public static int SEQ_DELETE = 256;
    public static int SEQ_MODIFY = 512;
    public static int SEQ_768 = 768;
    public static int SEQ_1024 = 1024;
    public static int SEQ_1280 = 1280;
    public static int SEQ_1536 = 1536;
    public ButtonCheck atHomeButton;
    public ButtonCheck disarmButton;
    public RecyclerView sceneList;
    public AbilityManager abilityManager;
    /**
     * Null until the first IOT.GateWayMode reply is parsed. The mode buttons ignore clicks until
     * then, and saveGateWayMode sends this object as its payload.
     */
    public IOTGateWayMode gateWayMode;
    public IotSceneAdapter sceneAdapter;
    public List<IOTTimer> timers;
    public List<IOTGateWay> gateWays;
    /**
     * Set by the AbilityManager callback in requestSceneData. onGateWaysLoaded applies it to the
     * adapter again when the gateways arrive later.
     */
    public IOTAbility ability;
    public SDBDeviceInfo deviceInfo;
    /**
     * Null until the SystemInfo reply is parsed. requestSystemInfo checks it to choose between
     * requesting it and loading cloud abilities by its pid.
     */
    public SystemInfoBean systemInfo;
    /**
     * Created only on the server-operated path of requestSceneData, and that path creates it
     * before it calls requestSystemInfo, which uses it.
     */
    public AbilityLoader abilityLoader;
    public ButtonCheck leaveHomeButton;

    /**
     * Static helpers that let the anonymous listeners below reach this activity. Each one only
     * reads, writes or forwards to the member it names.
     */
    public static IotSceneAdapter getSceneAdapter(IOTSceneSetActivity iotSceneSetActivity) {
        return iotSceneSetActivity.sceneAdapter;
    }

    public static SDBDeviceInfo getDeviceInfo(IOTSceneSetActivity iotSceneSetActivity) {
        return iotSceneSetActivity.deviceInfo;
    }

    public static void refreshSceneData(IOTSceneSetActivity iotSceneSetActivity) {
        iotSceneSetActivity.requestSceneData();
    }

    public static IOTAbility getAbility(IOTSceneSetActivity iotSceneSetActivity) {
        return iotSceneSetActivity.ability;
    }

    public static IOTAbility setAbility(IOTSceneSetActivity iotSceneSetActivity, IOTAbility iOTAbility) {
        iotSceneSetActivity.ability = iOTAbility;
        return iOTAbility;
    }

    public static IOTGateWayMode getGateWayMode(IOTSceneSetActivity iotSceneSetActivity) {
        return iotSceneSetActivity.gateWayMode;
    }

    public static void syncModeButtons(IOTSceneSetActivity iotSceneSetActivity, int i) {
        iotSceneSetActivity.updateModeButtons(i);
    }

    public static void pushGateWayMode(IOTSceneSetActivity iotSceneSetActivity) {
        iotSceneSetActivity.saveGateWayMode();
    }

    public final void initViews() {
        XTitleBar xb_iot_scene_title = findViewById(R.id.xb_iot_scene_title);
        this.leaveHomeButton = findViewById(R.id.bc_iot_leave_home);
        this.atHomeButton = findViewById(R.id.bc_iot_at_home);
        this.disarmButton = findViewById(R.id.bc_iot_disarm);
        this.sceneList = findViewById(R.id.rv_scene_list);
        xb_iot_scene_title.setLeftClick(this::finish);
        xb_iot_scene_title.setRightTvClick(() -> openDevicePage(IOTAddSceneActivity.class));
        // Each mode button follows one pattern. A click is ignored when z is true or before
        // gateWayMode has been loaded. Otherwise the new mode (1 here) is written into
        // gateWayMode, the three buttons are repainted from it at once, before the device
        // confirms, and the whole mode object is sent.
        this.leaveHomeButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean z) {
                if (z || IOTSceneSetActivity.this.gateWayMode == null) {
                    return false;
                }
                IOTSceneSetActivity.this.gateWayMode.setCurMode(1);
                IOTSceneSetActivity.syncModeButtons(IOTSceneSetActivity.this, IOTSceneSetActivity.this.gateWayMode.getCurMode());
                IOTSceneSetActivity.pushGateWayMode(IOTSceneSetActivity.this);
                return false;
            }
        });
        this.atHomeButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean z) {
                if (z || IOTSceneSetActivity.this.gateWayMode == null) {
                    return false;
                }
                // At-home is mode 2, which matches the case in updateModeButtons that turns on
                // only this button.
                IOTSceneSetActivity.this.gateWayMode.setCurMode(2);
                IOTSceneSetActivity.syncModeButtons(IOTSceneSetActivity.this, IOTSceneSetActivity.this.gateWayMode.getCurMode());
                IOTSceneSetActivity.pushGateWayMode(IOTSceneSetActivity.this);
                return false;
            }
        });
        this.disarmButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean z) {
                if (z || IOTSceneSetActivity.this.gateWayMode == null) {
                    return false;
                }
                // Disarm is mode 0.
                IOTSceneSetActivity.this.gateWayMode.setCurMode(0);
                IOTSceneSetActivity.syncModeButtons(IOTSceneSetActivity.this, IOTSceneSetActivity.this.gateWayMode.getCurMode());
                IOTSceneSetActivity.pushGateWayMode(IOTSceneSetActivity.this);
                return false;
            }
        });
        // Both add-scene views send their clicks to onResultCode, which opens the same add page as
        // the title bar's right action.
        findViewById(R.id.ll_add_scene).setOnClickListener(this);
        findViewById(R.id.iv_add_scene).setOnClickListener(this);
        this.sceneAdapter = new IotSceneAdapter();
        this.sceneList.setLayoutManager(new LinearLayoutManager(this));
        this.sceneList.setAdapter(this.sceneAdapter);
        this.sceneAdapter.setListener(new IotSceneAdapter.SceneListener() {
            @Override
            public void onSceneClick(int i, IOTGateWayScene iOTGateWayScene) {
                Intent intent = new Intent(IOTSceneSetActivity.this, IOTAddSceneActivity.class);
                intent.putExtra("sceneId", iOTGateWayScene.getDevID());
                intent.putExtra("modifyScene", true);
                String str = null;
                if (iOTGateWayScene.getDevType() == 1) {
                    str = IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this).getGatewayName(iOTGateWayScene.getDevID());
                } else if (iOTGateWayScene.getDevType() == 2) {
                    str = IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this).getTimerName(iOTGateWayScene.getDevID());
                }
                if (!StringUtils.isStringNULL(str)) {
                    intent.putExtra("sceneName", str);
                }
                IOTSceneSetActivity.this.startActivity(intent);
            }

            @Override
            public void onModeChanged(int i, IOTGateWayScene iOTGateWayScene) {
                try {
                    LoadingDialog.with(IOTSceneSetActivity.this).show();
                    IOTCtrlScene iOTCtrlScene = new IOTCtrlScene();
                    iOTCtrlScene.setType(BaseActivity.withChannel("IOTCtrl.CtrlScene", i));
                    iOTCtrlScene.setAction("Mod");
                    iOTCtrlScene.setDevType(iOTGateWayScene.getDevType());
                    iOTCtrlScene.setDevID(iOTGateWayScene.getDevID());
                    iOTCtrlScene.setModes(iOTGateWayScene.getModes());
                    iOTCtrlScene.setEvents(iOTGateWayScene.getEvents());
                    iOTCtrlScene.setSmartEventHandler(iOTGateWayScene.getSmartEventHandler());
                    iOTCtrlScene.setIotEventHandlers(iOTGateWayScene.getIotEventHandlers());
                    FunSDK.DevCmdGeneral(IOTSceneSetActivity.this.getFunSdkUserId(), IOTSceneSetActivity.this.getDevId(), 4000, "OPRemoteCtrl", -1, 8000, HandleConfigData.getSendData("OPRemoteCtrl", "0x1", iOTCtrlScene).getBytes(), -1, IOTSceneSetActivity.SEQ_MODIFY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSceneDelete(int i, IOTGateWayScene iOTGateWayScene) {
                try {
                    LoadingDialog.with(IOTSceneSetActivity.this).show();
                    if (iOTGateWayScene.getDevType() == 2) {
                        IOTCtrlTimer iOTCtrlTimer = new IOTCtrlTimer();
                        iOTCtrlTimer.setType("IOTCtrl.CtrlTimer");
                        iOTCtrlTimer.setAction("Del");
                        iOTCtrlTimer.setID(iOTGateWayScene.getDevID());
                        FunSDK.DevCmdGeneral(IOTSceneSetActivity.this.getFunSdkUserId(), IOTSceneSetActivity.this.getDevId(), 4000, "OPRemoteCtrl", -1, 8000, HandleConfigData.getSendData("OPRemoteCtrl", "0x1", iOTCtrlTimer).getBytes(), -1, IOTSceneSetActivity.SEQ_DELETE);
                    } else {
                        JSONObject jSONObject = new JSONObject();
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("Type", BaseActivity.withChannel("IOTCtrl.CtrlScene", i));
                        jSONObject2.put("Action", "Del");
                        jSONObject2.put("DevType", iOTGateWayScene.getDevType());
                        jSONObject2.put("DevID", iOTGateWayScene.getDevID());
                        jSONObject.put("OPRemoteCtrl", jSONObject2);
                        FunSDK.DevCmdGeneral(IOTSceneSetActivity.this.getFunSdkUserId(), IOTSceneSetActivity.this.getDevId(), 4000, "OPRemoteCtrl", -1, 8000, jSONObject.toString().getBytes(), -1, IOTSceneSetActivity.SEQ_DELETE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the current gateWayMode as a command of type 1040, and OnFunSDKResult shows
     * Save_Success for the reply with arg3 1040. Every DEV_CMD reply, success or failure, closes
     * the loading dialog opened here. Callers check that gateWayMode is not null before calling.
     */
    public final void saveGateWayMode() {
        LoadingDialog.with(this).show();
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1040, "IOT.GateWayMode", -1, 8000, HandleConfigData.getSendData("IOT.GateWayMode", "0x01", this.gateWayMode).getBytes(), -1, 0);
    }

    /**
     * Turns on exactly one button for the known modes: disarm for 0, leave-home for 1 and at-home
     * for 2. Any other value clears all three. For example, a reply with curMode 2 leaves only the
     * at-home button on.
     */
    public final void updateModeButtons(int i) {
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    this.leaveHomeButton.setBtnValue(0);
                    this.atHomeButton.setBtnValue(0);
                    this.disarmButton.setBtnValue(0);
                    return;
                }
                this.leaveHomeButton.setBtnValue(0);
                this.atHomeButton.setBtnValue(1);
                this.disarmButton.setBtnValue(0);
                return;
            }
            this.leaveHomeButton.setBtnValue(1);
            this.atHomeButton.setBtnValue(0);
            this.disarmButton.setBtnValue(0);
            return;
        }
        this.leaveHomeButton.setBtnValue(0);
        this.atHomeButton.setBtnValue(0);
        this.disarmButton.setBtnValue(1);
    }

    @Override
    public void onResultCode(int i) {
        if (i == R.id.iv_add_scene || i == R.id.ll_add_scene) {
            openDevicePage(IOTAddSceneActivity.class);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            case EUIMSG.DEV_GET_CONFIG:
                // A failed config read closes the loading dialog and hands the error to
                // ErrorMessageHelper.
                if (message.arg1 < 0) {
                    LoadingDialog.with(this).dismiss();
                    ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, true);
                    break;
                } else if (StringUtils.contrast(msgContent.str, "SystemInfo")) {
                    HandleConfigData handleConfigData = new HandleConfigData();
                    // A parsed SystemInfo is stored and requestSystemInfo is called again. This
                    // time it takes the non-null branch and loads cloud abilities by the device's
                    // pid, and the AbilityLoader callback closes the loading dialog.
                    if (handleConfigData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemInfoBean.class)) {
                        this.systemInfo = (SystemInfoBean) handleConfigData.getObj();
                        if (this.systemInfo != null) {
                            requestSystemInfo();
                            break;
                        }
                    }
                }
                break;
            case EUIMSG.DEV_CMD:
                // Every command reply closes the loading dialog, whether it succeeded or failed.
                if (message.arg1 >= 0) {
                    LoadingDialog.with(this).dismiss();
                    if (StringUtils.contrast(msgContent.str, "IOT.GateWayMode")) {
                        // One command name answers two requests, told apart by arg3. The read sent
                        // by requestSceneData comes back with arg3 1042 and carries the mode, and
                        // the write from saveGateWayMode comes back with arg3 1040.
                        int i = msgContent.arg3;
                        if (i == 1042) {
                            HandleConfigData handleConfigData2 = new HandleConfigData();
                            if (handleConfigData2.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), IOTGateWayMode.class)) {
                                this.gateWayMode = (IOTGateWayMode) handleConfigData2.getObj();
                                updateModeButtons(this.gateWayMode.getCurMode());
                                break;
                            }
                        } else if (i == 1040) {
                            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else if (StringUtils.contrast(msgContent.str, "IOT.GateWayScene")) {
                        HandleConfigData handleConfigData3 = new HandleConfigData();
                        if (handleConfigData3.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), IOTGateWayScene.class)) {
                            // The parsed result is handed on to the adapter as a list of scenes.
                            List list = (List) handleConfigData3.getObj();
                            if (this.sceneAdapter != null) {
                                this.sceneAdapter.setSceneList(list);
                                break;
                            }
                        }
                    } else if (StringUtils.contrast(msgContent.str, "OPRemoteCtrl")) {
                        // Only replies with arg3 4000 are acted on. The seq set when sending picks
                        // the toast, and any seq then requests all lists again so the adapter
                        // shows the device's current state.
                        if (msgContent.arg3 == 4000) {
                            if (msgContent.seq == SEQ_MODIFY) {
                                Toast.makeText(this, FunSDK.TS("TR_Modify_S"), Toast.LENGTH_SHORT).show();
                            } else if (msgContent.seq == SEQ_DELETE) {
                                Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
                            }
                            requestSceneData();
                            break;
                        }
                    } else if (StringUtils.contrast(msgContent.str, "IOT.Timer")) {
                        HandleConfigData handleConfigData4 = new HandleConfigData();
                        if (handleConfigData4.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), IOTTimer.class)) {
                            // Kept in timers and also passed to the adapter.
                            this.timers = (List) handleConfigData4.getObj();
                            if (this.sceneAdapter != null) {
                                this.sceneAdapter.setTimerList(this.timers);
                                break;
                            }
                        }
                    }
                } else {
                    LoadingDialog.with(this).dismiss();
                    ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, true);
                    break;
                }
                break;
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // initViews runs first, so the adapter exists before any reply can reach it. A device
        // missing from DataCenter closes the page.
        setContentView(R.layout.activity_iot_scene_set);
        initViews();
        SDBDeviceInfo findDeviceInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
        this.deviceInfo = findDeviceInfo;
        if (findDeviceInfo == null) {
            finish();
        }
    }

    @Override
    public void onGateWaysLoaded(List<IOTGateWay> gateways) {
        this.gateWays = gateways;
        if (this.sceneAdapter != null) {
            this.sceneAdapter.setGatewayList(gateways);
            if (this.ability != null) {
                this.sceneAdapter.setAbility(this.ability);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call made in requestSceneData.
        if (this.abilityManager != null) {
            this.abilityManager.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new DeviceEventListener is opened on every resume. When it reports this device ready,
        // the adapter gets the device's channel list and all scene data is reloaded.
        new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void showWaiting(boolean z) {
                if (z) {
                    LoadingDialog.with(IOTSceneSetActivity.this).show();
                } else {
                    LoadingDialog.with(IOTSceneSetActivity.this).dismiss();
                }
            }

            @Override
            public Context getContext() {
                return IOTSceneSetActivity.this;
            }

            @Override
            public void onDeviceReady(String str, boolean z, int i) {
                // Callbacks for another device id, or with z false, are ignored.
                if (IOTSceneSetActivity.this.getDevId().equals(str) && z) {
                    if (IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this) != null) {
                        IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this).setChannelList(IOTSceneSetActivity.getDeviceInfo(IOTSceneSetActivity.this).getChnInfos());
                    }
                    LoadingDialog.with(IOTSceneSetActivity.this).show();
                    IOTSceneSetActivity.refreshSceneData(IOTSceneSetActivity.this);
                }
            }
        }).open(getDevId(), true);
    }

    /**
     * Works in two steps. Without SystemInfo, it asks the device for it by serial number and
     * returns. The DEV_GET_CONFIG reply stores it and calls this method again, and the second call
     * loads the cloud abilities for its pid.
     */
    public final void requestSystemInfo() {
        if (this.systemInfo == null) {
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), this.deviceInfo.getSN(), "SystemInfo", 1024, -1, 8000, 0);
            return;
        }
        this.abilityLoader.load(getDevId(), this.systemInfo.getPid());
    }

    public final void requestSceneData() {
        // The ability manager is fetched once and kept, so later refreshes reuse it.
        if (this.abilityManager == null) {
            this.abilityManager = AbilityManager.getInstance();
        }
        // Devices that operate IOT through the server get their ability list from the cloud
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportIOTOperateWithServer") > 0) {
            // The cloud path needs a logged-in account and a device known to DataCenter. If either
            // is missing, a toast is shown and the page closes.
            if (DataCenter.getInstance().isLoggedIn(this)) {
                if (DataCenter.getInstance().findDeviceInfo(getDevId()) != null) {
                    this.abilityLoader = new AbilityLoader(this, new AbilityLoader.Listener() {
                        @Override
                        public void onAbilityResult(boolean success, String result, String message, AbilityLoader.RequestType requestType) {
                            // Only the IOT ability request is handled. It closes the loading
                            // dialog, and a failure or an empty result shows TR_Get_F and closes
                            // the page.
                            if (requestType == AbilityLoader.RequestType.GET_IOT_ABILITY) {
                                LoadingDialog.with(IOTSceneSetActivity.this).dismiss();
                                if (success && !StringUtils.isStringNULL(result)) {
                                    // The result is a JSON array, parsed with fastjson into
                                    // IOTAbilityNew items.
                                    List<IOTAbilityNew> list = JSON.parseArray(result, IOTAbilityNew.class);
                                    if (list != null && IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this) != null) {
                                        IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this).setAbilityNewList(list);
                                    }
                                } else {
                                    Toast.makeText(IOTSceneSetActivity.this, FunSDK.TS("TR_Get_F"), Toast.LENGTH_SHORT).show();
                                    IOTSceneSetActivity.this.finish();
                                }
                            }
                        }
                    });
                    requestSystemInfo();
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(this, FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Local path: the ability from AbilityManager is stored and handed to the adapter.
            this.abilityManager.requestAbility(getDevId(), new AbilityManager.AbilityCallback() {
                @Override
                public void onAbilityResult(IOTAbility iOTAbility) {
                    IOTSceneSetActivity.setAbility(IOTSceneSetActivity.this, iOTAbility);
                    if (IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this) != null) {
                        IOTSceneSetActivity.getSceneAdapter(IOTSceneSetActivity.this).setAbility(IOTSceneSetActivity.getAbility(IOTSceneSetActivity.this));
                    }
                }
            });
        }
        // Both branches end here. The page registers for gateway lists and sends three type-1042
        // reads with no payload, for the mode, the scenes and the timers. OnFunSDKResult fills the
        // buttons and the adapter from their replies.
        this.abilityManager.addListener(getDevId(), this);
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1042, "IOT.GateWayMode", -1, 8000, null, -1, 0);
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1042, "IOT.GateWayScene", -1, 8000, null, -1, 0);
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1042, "IOT.Timer", -1, 8000, null, -1, 0);
    }

    @Override
    public void onSceneSyncStarted(boolean z) {}

    @Override
    public void onSceneSyncFinished(boolean z) {}
}
