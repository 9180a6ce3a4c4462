/*
 * Binds gateway scenes into swipeable rows that show an icon, a name, up to four device icons and
 * two mode checks: leave home (mode 1) and at home (mode 2). Row content comes from lookups into
 * the gateway, timer and channel lists and the two ability sources, which are set through setters;
 * the scene's device type picks the lookup used. A mode click rewrites the scene's modes array in
 * place and reports through SceneListener. Before that, it checks that the scene keeps at least
 * one mode and that no other scene for the same device already holds that mode. Emergency scenes
 * reject mode clicks.
 */
package app.iot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.ChannelInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.iot.IOTAbility;
import com.lib.sdk.bean.iot.IOTAbilityNew;
import com.lib.sdk.bean.iot.IOTGateWay;
import com.lib.sdk.bean.iot.IOTGateWayScene;
import com.lib.sdk.bean.iot.IOTTimer;
import com.lib.sdk.bean.iot.SmartEventHandler;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.swipemenulib.SwipeMenuLayout;

import app.base.BaseActivity;
import app.codec.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public class IotSceneAdapter extends RecyclerView.Adapter<IotSceneAdapter.SceneViewHolder>{
    public List<IOTGateWayScene> sceneList;

    public List<IOTGateWay> gatewayList;
    public List<IOTTimer> timerList;
    /**
     * Two forms of the ability tree. isEmergencyDevice uses this one when it is set and falls back
     * to abilityNewList only when it is null.
     */
    public IOTAbility ability;
    public List<IOTAbilityNew> abilityNewList;
    public SceneListener listener;

    /**
     * Used only to name scenes of device type 4.
     */
    public ArrayList<ChannelInfoBean> channelList;

    public static class SceneViewHolder extends RecyclerView.ViewHolder {
        public SwipeMenuLayout swipeLayout;
        public LinearLayout contentLayout;
        public ImageView iconView;
        public TextView nameText;
        public ImageView arrowView;
        public ImageView deviceIcon1;
        public ImageView deviceIcon2;
        public ImageView deviceIcon3;
        public ImageView deviceIcon4;
        public ButtonCheck leaveHomeCheck;
        public ButtonCheck atHomeCheck;
        public BtnColorBK deleteButton;

        public View bottomLine;
        public SceneViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.sl_iot_scene_list);
            contentLayout = itemView.findViewById(R.id.ll_iot_scene_item);
            iconView = itemView.findViewById(R.id.iv_scene_icon);
            nameText = itemView.findViewById(R.id.tv_scene_name);
            arrowView = itemView.findViewById(R.id.iv_left_arrow);
            deviceIcon1 = itemView.findViewById(R.id.iv_dev1);
            deviceIcon2 = itemView.findViewById(R.id.iv_dev2);
            deviceIcon3 = itemView.findViewById(R.id.iv_dev3);
            deviceIcon4 = itemView.findViewById(R.id.iv_dev4);
            leaveHomeCheck = itemView.findViewById(R.id.bc_leave_home);
            atHomeCheck = itemView.findViewById(R.id.bc_at_home);
            deleteButton = itemView.findViewById(R.id.btn_delete_scene);
            bottomLine = itemView.findViewById(R.id.scene_bottom_line);
        }
    }
    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iot_scene,null);
        BaseActivity.translateViewTexts((ViewGroup) v);
        return new SceneViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneViewHolder holder, int position) {
        // A null scene returns early, so its recycled row keeps the content it was last bound
        // with.
        IOTGateWayScene scene = sceneList.get(position);
        if (scene == null){
            return;
        }

        // Only the values 1 and 2 matter; for example {1,2} sets both checks to 1, {2} sets only
        // at home, and other values are ignored.
        int[] modes = scene.getModes();
        int leaveMode = 0;
        int atHomeMode = 0;
        for (int i = 0; i < modes.length; i++) {
            if(modes[i] == 1){
                leaveMode = 1;
            }else if(modes[i] == 2){
                atHomeMode = 1;
            }
        }

        holder.leaveHomeCheck.setBtnValue(leaveMode);
        holder.atHomeCheck.setBtnValue(atHomeMode);

        bindSceneIcon(holder, scene);

        bindSceneName(holder, scene);

        updateDeviceVisibility(holder, scene);

        bindButtons(holder, position, scene);

        // Only the last row hides its divider. The else branch is needed because recycled holders
        // may carry a hidden line.
        if (position == sceneList.size() - 1){
            holder.bottomLine.setVisibility(View.GONE);
        }else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    public final void bindButtons(SceneViewHolder holder, int position, IOTGateWayScene scene) {
        // A scene counts as emergency when its gateway's ability lists IOTEmergency, or when the
        // scene is device type 3, which bindSceneName labels as a manual alarm.
        boolean isEmergency = isEmergencyDevice(scene.getDevID()) || scene.getDevType() == 3; // 紧急事件场景不需要切换模式设置
        // Rejections return false before the modes are touched and without calling the listener.
        // Success replaces the modes array and returns true.
        holder.leaveHomeCheck.setOnButtonClick((v, valueOld) -> {
            if (isEmergency){
                return false;
            }
            // valueOld set means leave home is being turned off. A scene must keep at least one
            // mode, so this needs atHomeCheck.isChecked(), and the result is {2}.
            if (valueOld){
                if (!holder.atHomeCheck.isChecked()){
                    Toast.makeText(holder.itemView.getContext(), FunSDK.TS("TR_select_at_least_one_scene_tip"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                int[] modes = {2};
                scene.setModes(modes);
            }else {
                if (!isModeAvailable(scene, 1)){
                    Toast.makeText(holder.itemView.getContext(), FunSDK.TS("TR_Scene_exist"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                int[] modes;
                if (holder.atHomeCheck.isChecked()){
                    modes = new int[]{1, 2};
                }else {
                    modes = new int[]{1};
                }
                scene.setModes(modes);
            }
            if (listener != null){
                listener.onModeChanged(position, scene);
            }
            return true;
        });

        holder.atHomeCheck.setOnButtonClick((v, valueOld) -> {
            if (isEmergency){
                return false;
            }
            // Mirrors the leave-home handler: turning at home off needs leave home checked and
            // leaves {1}, and turning it on needs mode 2 to be free among the device's other
            // scenes.
            if (valueOld){
                if (!holder.leaveHomeCheck.isChecked()){
                    Toast.makeText(holder.itemView.getContext(), FunSDK.TS("TR_select_at_least_one_scene_tip"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                int[] modes = {1};
                scene.setModes(modes);
            }else {
                if (!isModeAvailable(scene, 2)){
                    Toast.makeText(holder.itemView.getContext(), FunSDK.TS("TR_Scene_exist"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                int[] modes;
                if (holder.leaveHomeCheck.isChecked()){
                    modes = new int[]{1, 2};
                }else {
                    modes = new int[]{2};
                }
                scene.setModes(modes);
            }
            if (listener != null){
                listener.onModeChanged(position, scene);
            }
            return true;
        });

        // This callback and the ones below capture position and scene at bind time.
        holder.deleteButton.setOnClickListener(v -> {
            if (listener != null){
                listener.onSceneDelete(position, scene);
            }
        });

        // Clicks on the row frame are routed to the content layout, so both paths report
        // onSceneClick.
        holder.itemView.setOnClickListener(view -> {
            holder.contentLayout.performClick();
        });

        holder.contentLayout.setOnClickListener(view -> {
            if (listener != null){
                listener.onSceneClick(position, scene);
            }
            holder.swipeLayout.h();
        });
    }

    /**
     * Shows one device icon per set bit in the scene's record mask, up to four; with no bits set
     * the arrow is hidden too. For example, mask 6 (bits 1 and 2) shows two icons.
     */
    public final void updateDeviceVisibility(SceneViewHolder holder, IOTGateWayScene scene) {
        List<Integer> mRecordMasks = getRecordedModes(scene);
        holder.arrowView.setVisibility(View.VISIBLE);
        if (mRecordMasks.size() == 1){
            holder.deviceIcon1.setVisibility(View.VISIBLE);
            holder.deviceIcon2.setVisibility(View.GONE);
            holder.deviceIcon3.setVisibility(View.GONE);
            holder.deviceIcon4.setVisibility(View.GONE);
        }else if (mRecordMasks.size() == 2){
            holder.deviceIcon1.setVisibility(View.VISIBLE);
            holder.deviceIcon2.setVisibility(View.VISIBLE);
            holder.deviceIcon3.setVisibility(View.GONE);
            holder.deviceIcon4.setVisibility(View.GONE);
        }else if(mRecordMasks.size() == 3){
            holder.deviceIcon1.setVisibility(View.VISIBLE);
            holder.deviceIcon2.setVisibility(View.VISIBLE);
            holder.deviceIcon3.setVisibility(View.VISIBLE);
            holder.deviceIcon4.setVisibility(View.GONE);
        }else if(mRecordMasks.size() >= 4){
            holder.deviceIcon1.setVisibility(View.VISIBLE);
            holder.deviceIcon2.setVisibility(View.VISIBLE);
            holder.deviceIcon3.setVisibility(View.VISIBLE);
            holder.deviceIcon4.setVisibility(View.VISIBLE);
        }else{
            holder.arrowView.setVisibility(View.GONE);
            holder.deviceIcon1.setVisibility(View.GONE);
            holder.deviceIcon2.setVisibility(View.GONE);
            holder.deviceIcon3.setVisibility(View.GONE);
            holder.deviceIcon4.setVisibility(View.GONE);
        }
    }

    /**
     * The name comes from the lookup for the scene's device type. It falls back to the raw device
     * ID when StringUtils.isStringNULL rejects the lookup result. Type 3 uses a fixed translated
     * label, and any other type shows the ID.
     */
    public final void bindSceneName(SceneViewHolder holder, IOTGateWayScene scene) {
        String name = scene.getDevID();

        if (scene.getDevType() == 1){
            name = getGatewayName(scene.getDevID());
            if (StringUtils.isStringNULL(name)){
                name = scene.getDevID();
            }
        } else if (scene.getDevType() == 2) {
            name = getTimerName(scene.getDevID());
            if (StringUtils.isStringNULL(name)){
                name = scene.getDevID();
            }
        } else if (scene.getDevType() == 3) {
            name = FunSDK.TS("TR_Manual_Alarm");
        } else if (scene.getDevType() == 4) {
            name = getChannelName(scene.getDevID());
            if (StringUtils.isStringNULL(name)){
                name = scene.getDevID();
            }
        }
        holder.nameText.setText(name);
    }

    /**
     * Types 3 and 4 and unknown device types set a fixed icon and return, while types 1 and 2 fall
     * through to the main/sub type table. A gateway that is missing from gatewayList gives main
     * type 0 and so the unknown icon. For example, main type 203 with sub type 2 shows the door
     * sensor icon.
     */
    public final void bindSceneIcon(@NonNull SceneViewHolder holder, IOTGateWayScene scene) {
        int mainType = 0;
        int subType = 0;
        if (scene.getDevType() == 1){
            mainType = getGatewayMainType(scene.getDevID());
            subType = getGatewaySubType(scene.getDevID());
        } else if (scene.getDevType() == 2) {
            // timers use the security table with sub type -1
            mainType = 203;
            subType = -1;
        } else  if (scene.getDevType() == 3){
            holder.iconView.setImageResource(R.drawable.ic_iot_manual_alarm);
            return;
        } else if (scene.getDevType() == 4) {
            holder.iconView.setImageResource(R.drawable.ic_chn_logo);
            return;
        } else {
            holder.iconView.setImageResource(R.drawable.ic_iot_unknown_sel);
            return;
        }

        // Main types 203 and 204 have separate sub-type tables, each with -1 for timers. Any other
        // main type, or a sub type not listed, shows the unknown icon.
        switch (mainType) {
            case 203:
                switch (subType) {
                    case 1:
                        holder.iconView.setImageResource(R.drawable.ic_iot_remote_ctrl_sel);
                        break;
                    case 2:
                        holder.iconView.setImageResource(R.drawable.ic_iot_door_sensor_sel);
                        break;
                    case 3:
                        holder.iconView.setImageResource(R.drawable.ic_iot_infrared_sel);
                        break;
                    case 4:
                        holder.iconView.setImageResource(R.drawable.ic_iot_door_bell_sel);
                        break;
                    case 5:
                        holder.iconView.setImageResource(R.drawable.ic_iot_emergency_btn_sel);
                        break;
                    case 6:
                        holder.iconView.setImageResource(R.drawable.ic_iot_temperature_sel);
                        break;
                    case 7:
                        holder.iconView.setImageResource(R.drawable.ic_iot_smoke_sel);
                        break;
                    case 8:
                        holder.iconView.setImageResource(R.drawable.ic_iot_flooding_sel);
                        break;
                    case 9:
                        holder.iconView.setImageResource(R.drawable.ic_iot_low_battery_sel);
                        break;
                    case 10:
                        holder.iconView.setImageResource(R.drawable.ic_iot_anti_tamper_sel);
                        break;
                    case 11:
                        holder.iconView.setImageResource(R.drawable.ic_iot_sense_breath_sel);
                        break;
                    case 12:
                        holder.iconView.setImageResource(R.drawable.ic_iot_carbon_monoxide_sel);
                        break;
                    case 13:
                        holder.iconView.setImageResource(R.drawable.ic_iot_vibration_sel);
                        break;
                    case 14:
                        holder.iconView.setImageResource(R.drawable.ic_iot_glass_sel);
                        break;
                    case 15:
                        holder.iconView.setImageResource(R.drawable.ic_iot_probe_sel);
                        break;
                    case 16:
                        holder.iconView.setImageResource(R.drawable.ic_iot_low_voltage_sel);
                        break;
                    case -1:
                        holder.iconView.setImageResource(R.drawable.ic_iot_timer_sel);
                        break;
                    default:
                        holder.iconView.setImageResource(R.drawable.ic_iot_unknown_sel);
                        break;
                }
                break;
            case 204:
                switch (subType) {
                    case 7:
                        holder.iconView.setImageResource(R.drawable.ic_iot_dressing_change_sel);
                        break;
                    case 8:
                        holder.iconView.setImageResource(R.drawable.ic_iot_critically_ill_sel);
                        break;
                    case 9:
                        holder.iconView.setImageResource(R.drawable.ic_iot_pull_the_needle_sel);
                        break;
                    case 5:
                        holder.iconView.setImageResource(R.drawable.ic_iot_service_sel);
                        break;
                    case 4:
                        holder.iconView.setImageResource(R.drawable.ic_iot_order_sel);
                        break;
                    case 6:
                        holder.iconView.setImageResource(R.drawable.ic_iot_cancel_sel);
                        break;
                    case 3:
                        holder.iconView.setImageResource(R.drawable.ic_iot_checkout_sel);
                        break;
                    case 2:
                        holder.iconView.setImageResource(R.drawable.ic_iot_call_sel);
                        break;
                    case 1:
                        holder.iconView.setImageResource(R.drawable.ic_iot_add_water_sel);
                        break;
                    case -1:
                        holder.iconView.setImageResource(R.drawable.ic_iot_timer_sel);
                        break;
                    default:
                        holder.iconView.setImageResource(R.drawable.ic_iot_unknown_sel);
                        break;
                }
                break;
                default:
                    holder.iconView.setImageResource(R.drawable.ic_iot_unknown_sel);
                    break;
        }
    }

    /**
     * 格式为channel_0，其中0为摄像头号
     * **/
    public String getChannelName(String sn){
        // For example, "channel_2" is stripped to "2" and returns the name of the channel whose
        // chnId is 2. A non-numeric suffix throws inside the try and yields null, as do no match
        // and a null channel list.
        if (channelList == null){
            return null;
        }

        try{
            if (sn.contains("channel_")){
                String c = sn.replace("channel_", "");
                if (c.length() > 0){
                    int ch = Integer.parseInt(c);
                    for (ChannelInfoBean channelInfoBean : channelList) {
                        if (channelInfoBean.getChnId() == ch){
                            return channelInfoBean.getChannelName();
                        }
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }




    /**
     * The sub type is stored either as a String, parsed with ByteCodec.parseIntLiteral, or as an
     * Integer. Any other type, no gateway with the ID or a null list gives 0, and the first
     * gateway with the ID wins.
     */
    public int getGatewaySubType(String sn){
        if (gatewayList == null){
            return 0;
        }
        for (IOTGateWay gateway : gatewayList) {
            if (gateway.getDevID().equals(sn)){
                if (gateway.getSubType() instanceof String){
                    return ByteCodec.parseIntLiteral((String) gateway.getSubType());
                }else if (gateway.getSubType() instanceof Integer) {
                    return (int) gateway.getSubType();
                }
                return 0;
            }
        }

        return 0;
    }

    /**
     * Only the first element of a handler array is read; a handler stored as an object is parsed
     * directly. Parse errors are caught, which leaves the mask at 0 and the list empty.
     */
    public final List<Integer> getRecordedModes(IOTGateWayScene scene) {
        SmartEventHandler mHandler = null;
        List<Integer> modes = new ArrayList<>();
        try {
            if (scene.getSmartEventHandler() instanceof List<?>){
                JSONArray jsonArray = (JSONArray) scene.getSmartEventHandler();
                if (jsonArray != null && jsonArray.size() > 0){
                    String jObj = jsonArray.get(0).toString();
                    mHandler = JSON.parseObject(jObj, SmartEventHandler.class);
                }
            }else if (scene.getSmartEventHandler() instanceof JSONObject){
                mHandler = JSON.parseObject(scene.getSmartEventHandler().toString(), SmartEventHandler.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each set bit among the low 32 bits adds its index; for example, mask 11 (binary 1011)
        // gives [0, 1, 3]. Bits above 31 are not checked.
        long mask = 0;
        if (mHandler != null){
            mask = ByteCodec.parseLongLiteral(mHandler.getRecordMask());
        }

        for (int i = 0; i < 32; i++) {
            if(((mask >> i) & 1) == 1){
                modes.add(i);
            }
        }

        return modes;
    }

    /**
     * Same lookup as getGatewaySubType, applied to the main type.
     */
    public int getGatewayMainType(String sn){
        if (gatewayList == null){
            return 0;
        }
        for (IOTGateWay gateway : gatewayList) {
            if (gateway.getDevID().equals(sn)){
                if ( gateway.getMainType() instanceof String) {
                    return ByteCodec.parseIntLiteral((String) gateway.getMainType());
                } else if (gateway.getMainType() instanceof Integer) {
                    return (int) gateway.getMainType();
                }
                return 0;
            }
        }

        return 0;
    }

    /**
     * Returns the name of the first gateway with this device ID, or null; bindSceneName uses it
     * for device type 1.
     */
    public String getGatewayName(String sn){
        if (gatewayList == null){
            return null;
        }
        for (IOTGateWay gateway : gatewayList) {
            if (gateway.getDevID().equals(sn)){
                return gateway.getName();
            }
        }

        return null;
    }

    /**
     * Returns the name of the first timer with this ID, or null; bindSceneName uses it for device
     * type 2.
     */
    public String getTimerName(String sn){
        if (timerList == null){
            return null;
        }
        for (IOTTimer timer : timerList) {
            if (timer.getID().equals(sn)){
                return timer.getName();
            }
        }

        return null;
    }


    @Override
    public int getItemCount() {
        return sceneList == null ? 0 : sceneList.size();
    }

    /**
     * Finds the scene's gateway, then walks the ability tree level by level: connection type,
     * manufacturer, main type, sub type and model. At each level the node's value is compared with
     * the gateway's field. The method returns true when the matching model's event list contains
     * "IOTEmergency". Any exception, including a cast of a field stored in another type, is caught
     * and the result is false.
     */
    public final boolean isEmergencyDevice(String sn){
        if (StringUtils.isStringNULL(sn) || gatewayList == null || (ability == null && abilityNewList == null)){
            return false;
        }

        IOTGateWay gateWay = null;
        // There is no break, so when several gateways share the ID the last one is used.
        for (IOTGateWay g : gatewayList) {
            if (g.getDevID().equals(sn)){
                gateWay = g;
            }
        }
        // A device ID not found among the gateways is never treated as emergency.
        if (gateWay == null){
            return false;
        }

        try {
            if (ability != null){
                // The IOTAbility tree holds string values, and both sides are compared after
                // ByteCodec.parseIntLiteral.
                for (IOTAbility.IOTGateWay gw : ability.IOTGateWays) {
                    if (ByteCodec.parseIntLiteral(gw.ConType) == ByteCodec.parseIntLiteral((String) gateWay.getConType())){
                        for (IOTAbility.IOTGateWay.Manu manu : gw.Manus) {
                            if (ByteCodec.parseIntLiteral(manu.Value) == ByteCodec.parseIntLiteral((String) gateWay.getManu())){
                                for (IOTAbility.IOTGateWay.Manu.MainType mainType : manu.MainTypes) {
                                    if (ByteCodec.parseIntLiteral(mainType.Value) == ByteCodec.parseIntLiteral((String) gateWay.getMainType())){
                                        for (IOTAbility.IOTGateWay.Manu.MainType.SubType subType : mainType.SubTypes) {
                                            if (ByteCodec.parseIntLiteral(subType.Value) == ByteCodec.parseIntLiteral((String) gateWay.getSubType())){
                                                for (IOTAbility.IOTGateWay.Manu.MainType.SubType.Model model : subType.Models) {
                                                    if (ByteCodec.parseIntLiteral(model.Value) == ByteCodec.parseIntLiteral((String) gateWay.getModel())){
                                                        for (String str : model.Event) {
                                                            if ("IOTEmergency".equals(str)){
                                                                return true;
                                                            }

                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }

                }
            } else if (abilityNewList != null) {
                try {
                    for (IOTAbilityNew abi : abilityNewList) {
                        // Here the gateway's fields are cast to Integer and unboxed. A field held
                        // as a String throws, and the inner catch turns that into false.
                        if (abi.cn == (Integer) gateWay.getConType()){
                            for (IOTAbilityNew.Manu manu : abi.Manus) {
                                if (manu.manu == (Integer) gateWay.getManu()){
                                    for (IOTAbilityNew.Manu.MainType mainType : manu.MainTypes) {
                                        if (mainType.mainType == (Integer) gateWay.getMainType()) {
                                            for (IOTAbilityNew.Manu.MainType.SubType subType : mainType.SubTypes) {
                                                if (subType.subType == (Integer) gateWay.getSubType()) {
                                                    for (IOTAbilityNew.Manu.MainType.SubType.Model model : subType.Models) {
                                                        if (model.model == (Integer) gateWay.getModel()) {
                                                            for (String str : model.Event) {
                                                                if ("IOTEmergency".equals(str)) {
                                                                    return true;
                                                                }

                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans every other scene, compared by reference, that has the same device ID, and reports
     * false if any of them already holds the mode. Example: with scenes A {1} and B {2} for one
     * device, isModeAvailable(B, 1) is false and isModeAvailable(B, 2) is true.
     */
    public final boolean isModeAvailable(IOTGateWayScene scene, int mode){
        boolean isAvailable = true;
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.get(i) == scene){
                continue;
            }

            if (sceneList.get(i).getDevID().equals(scene.getDevID())){
                int[] modes = sceneList.get(i).getModes();
                for (int j = 0; j < modes.length; j++) {
                    if (modes[j] == mode){
                        isAvailable = false;
                    }
                }
            }
        }

        return isAvailable;
    }

    /**
     * Unlike the other setters, this one does not redraw, so channel names change only on the next
     * bind.
     */
    public void setChannelList(ArrayList<ChannelInfoBean> channelList) {
        this.channelList = channelList;
    }

    /**
     * Each of these setters replaces the reference and redraws every row, since names, icons and
     * emergency checks depend on it.
     */
    public void setSceneList(List<IOTGateWayScene> sceneList) {
        this.sceneList = sceneList;
        notifyDataSetChanged();
    }

    public void setAbility(IOTAbility ability) {
        this.ability = ability;
        notifyDataSetChanged();
    }

    public void setAbilityNewList(List<IOTAbilityNew> abilityNewList) {
        this.abilityNewList = abilityNewList;
        notifyDataSetChanged();
    }

    public void setGatewayList(List<IOTGateWay> gatewayList) {
        this.gatewayList = gatewayList;
        notifyDataSetChanged();
    }

    public void setTimerList(List<IOTTimer> timerList) {
        this.timerList = timerList;
        notifyDataSetChanged();
    }

    public void setListener(SceneListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks receive the bind-time position and the scene object; for onModeChanged the scene
     * already holds its new modes.
     */
    public interface SceneListener{
        public void onSceneClick(int position, IOTGateWayScene scene);
        public void onSceneDelete(int position, IOTGateWayScene scene);
        public void onModeChanged(int position, IOTGateWayScene scene);
    }
}
