/*
 * Sends an add-scene or modify-scene command to the gateway. In add mode it first reads the
 * gateway's accessory list and shows it as single-choice rows; in modify mode it skips the read
 * and uses the scene id from the intent. Save combines the target id and the indexes of the
 * checked arm modes into a scene object and sends it as a general command. Every reply with
 * content dismisses the loading dialog: an error is reported, the list reply fills the rows, and
 * the command reply shows success and closes the screen.
 */
package com.sydevia.devset.iot.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.iot.IOTCtrlScene;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.core.iot.gateway.GatewayManager;

/**
 * Adds a scene to the gateway (an accessory whose events act in the arm modes chosen) or, with
 * "modifyScene", changes the modes of the scene "sceneId" (named "sceneName"). Sent as an
 * OPRemoteCtrl command; the screen closes when the gateway has taken it.
 */
public class IOTAddSceneActivity extends BaseActivity {
    private static final String CTRL = "OPRemoteCtrl";

    /**
     * Parallel to the rows shown: index i holds the DevID of row i.
     */
    private final List<String> accessoryIds = new ArrayList<>();
    private ListView accessoryList;
    private CheckBox[] modeBoxes;
    private boolean modify;
    private String sceneId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_iot_add_scene);
        modify = getIntent().getBooleanExtra("modifyScene", false);
        sceneId = getIntent().getStringExtra("sceneId");
        TextView title = findViewById(R.id.tv_iot_scene_title);
        String name = getIntent().getStringExtra("sceneName");
        title.setText(modify && name != null ? name : FunSDK.TS("TR_Add_Scene"));
        // The box order sets the mode numbers sent: Disarm 0, Leave Home 1, At Home 2.
        modeBoxes = new CheckBox[]{findViewById(R.id.cb_scene_disarm), findViewById(R.id.cb_scene_leave_home),
                findViewById(R.id.cb_scene_at_home)};
        String[] labels = {"TR_Disarm", "TR_Leave_Home", "TR_At_Home"};
        for (int i = 0; i < modeBoxes.length; i++) {
            modeBoxes[i].setText(FunSDK.TS(labels[i]));
        }
        accessoryList = findViewById(R.id.lv_scene_accessory);
        accessoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        findViewById(R.id.btn_scene_save).setOnClickListener(this);
        findViewById(R.id.btn_scene_back).setOnClickListener(this);
        // In modify mode no list is loaded, so the accessory list stays empty.
        if (!modify) {
            getLoadingDialog().show();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), GatewayManager.CONFIG, 4096, -1, 8000, 0);
        }
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.btn_scene_back) {
            finish();
        } else if (viewId == R.id.btn_scene_save) {
            save();
        }
    }

    private void save() {
        // In modify mode the target is always the scene id; the row check below applies only in
        // add mode.
        String devId = modify ? sceneId : null;
        int row = accessoryList.getCheckedItemPosition();
        // getCheckedItemPosition gives -1 when nothing is chosen, which the range check rejects.
        if (!modify && row >= 0 && row < accessoryIds.size()) {
            devId = accessoryIds.get(row);
        }
        // Covers both no row chosen in add mode and no scene id in modify mode.
        if (devId == null) {
            Toast.makeText(this, FunSDK.TS("TR_Select_a_device"), Toast.LENGTH_SHORT).show();
            return;
        }
        List<Integer> modes = new ArrayList<>();
        // Example: Disarm and At Home checked gives modes [0, 2]; with none checked an empty array
        // is sent.
        for (int i = 0; i < modeBoxes.length; i++) {
            if (modeBoxes[i].isChecked()) {
                modes.add(i);
            }
        }
        IOTCtrlScene scene = new IOTCtrlScene();
        scene.setType("IOTCtrl.CtrlScene");
        scene.setAction(modify ? "Mod" : "Add");
        scene.setDevType(1);
        scene.setDevID(devId);
        scene.setModes(modes.stream().mapToInt(Integer::intValue).toArray());
        getLoadingDialog().show();
        // The reply is recognised in OnFunSDKResult by its name, CTRL.
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 4000, CTRL, -1, 8000,
                HandleConfigData.getSendData(CTRL, "0x1", scene).getBytes(), -1, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msgContent == null) {
            return 0;
        }
        // Any reply with content dismisses the dialog, whichever request it answers.
        getLoadingDialog().dismiss();
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
        } else if (msg.what == EUIMSG.DEV_GET_CONFIG && GatewayManager.CONFIG.equals(msgContent.str)) {
            JSONArray list = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).getJSONArray(GatewayManager.CONFIG);
            List<String> names = new ArrayList<>();
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject accessory = list.getJSONObject(i);
                accessoryIds.add(accessory.getString("DevID"));
                names.add(accessory.getString("Name"));
            }
            accessoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        } else if (msg.what == EUIMSG.DEV_CMD && CTRL.equals(msgContent.str)) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            finish();
        }
        return 0;
    }
}
