/*
 * Shows a device action menu for one device, picked by a channel position in DataCenter's device
 * list. The host sets its state through setters before the view exists, because initViews reads
 * alarmArmed, alarmEnabled, shareVisible, deviceSn and vidType when onCreateView runs. Each menu
 * action dismisses the dialog and passes the channel to a DeviceMenuListener. Section visibility
 * comes from the device's type, from access and login flags, and from cloud-service flags that
 * fetchVidConfig fetches asynchronously. Setters called after the view exists refresh the affected
 * rows at once.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseDialogFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;

import app.base.util.CommonUtils;
import app.misc.DeviceTypeUtil;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.sdk.device.manager.cache.CacheUtils;

import java.util.Map;

public class ListFunctionDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach. It supplies the inflater, resources and clipboard, so the dialog must be
     * attached before its view is created.
     */
    public Activity activity;
    public String deviceSn;
    /**
     * Index passed to DataCenter.getDeviceInfoAt and given unchanged to every listener callback.
     */
    public int channel = 0;
    public ButtonCheck btnCopy;
    public TextView tvDelete;
    public TextView tvLookHome;
    public TextView tvMessage;
    public TextView tvSettings;
    public TextView tvCloud;
    public TextView tvShare;
    public TextView tvQrCode;
    public LinearLayout llSharedDevHidden;
    public LinearLayout llIotFunction;
    public ButtonCheck btnIotLeaveHome;
    public ButtonCheck btnIotAtHome;
    public ButtonCheck btnIotDisarm;
    /**
     * IoT mode: 1 is leave home, 2 is at home and 0 is disarm, matching the three IoT buttons.
     */
    public int selectedMode;
    /**
     * Read only in initViews to choose the arm or disarm text, so a change after the view exists
     * does not show.
     */
    public boolean alarmArmed = false;
    public boolean alarmEnabled = true;
    public DeviceMenuListener listener;
    public int vidType = -1; // -1 未获取 0 不支持 1 正常 2 已开启 3 未开启
    /**
     * Caller's choice, combined with shareEnabled. shareEnabled is read from the manifest
     * meta-data in onAttach, and sharing is hidden if either one is false.
     */
    public boolean shareVisible = true;
    public boolean shareEnabled = true;
    public boolean settingsVisible = true;
    /**
     * If either accessAllowed or accessLimited is true, refreshAccessUi hides the "nothing can be
     * accessed" panel.
     */
    public boolean accessAllowed = true;
    public boolean accessLimited = false;
    public TextView tvAddIot;
    public LinearLayout llAddIot;
    public TextView tvIotSceneSet;
    public LinearLayout llIotSceneSet;

    public void setAlarmArmed(boolean armed) {
        alarmArmed = armed;
    }


    /**
     * Before the view exists only the field changes. Afterwards the copy button gets the formatted
     * id without the "@" suffix that initViews adds.
     */
    public void setDeviceSn(String s) {
        deviceSn = s;
        if (btnCopy != null) {
            btnCopy.setLeftText(CommonUtils.formatDevId(s));
        }
    }

    public void setSelectedMode(int m) {
        selectedMode = m;
    }

    /**
     * refreshAccessUi does nothing until rootView exists, so an early call only stores the flags.
     */
    public void setAccessFlags(boolean showSettings, boolean can) {
        settingsVisible = showSettings;
        accessAllowed = can;
        refreshAccessUi();
    }

    public void setListener(DeviceMenuListener l) {
        listener = l;
    }

    public void setChannel(int c) {
        channel = c;
    }

    /**
     * Applied to a live view only when the manifest allows sharing. Otherwise initViews has
     * already hidden the share row.
     */
    public void setShareVisible(boolean v) {
        shareVisible = v;
        if (rootView != null && this.shareEnabled) {
            rootView.findViewById(R.id.ll_dev_share).setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    public void setAlarmEnabled(boolean v) {
        alarmEnabled = v;
    }

    public void setAccessLimited(boolean v) {
        accessLimited = v;
        refreshAccessUi();
    }

    /**
     * sn must be non-null. Updates for another serial are ignored. Exactly one button is set to 1
     * for modes 1, 2 and 0, and any other mode clears all three. The buttons exist only after
     * initViews.
     */
    public void updateIotButtons(String sn, int mode) {
        if (!sn.equals(deviceSn)) return;
        {
            switch (mode) {
                case 1:
                    btnIotLeaveHome.setBtnValue(1);
                    btnIotAtHome.setBtnValue(0);
                    btnIotDisarm.setBtnValue(0);
                    break;
                case 2:
                    btnIotLeaveHome.setBtnValue(0);
                    btnIotAtHome.setBtnValue(1);
                    btnIotDisarm.setBtnValue(0);
                    break;
                case 0:
                    btnIotLeaveHome.setBtnValue(0);
                    btnIotAtHome.setBtnValue(0);
                    btnIotDisarm.setBtnValue(1);
                    break;
                default:
                    btnIotLeaveHome.setBtnValue(0);
                    btnIotAtHome.setBtnValue(0);
                    btnIotDisarm.setBtnValue(0);
                    break;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * getBoolean returns false when the key is absent. If the package lookup fails, shareEnabled
     * keeps its default of true.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);
            shareEnabled = appInfo.metaData.getBoolean("DEVICE_SHARE_ENABLE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no listener set, no click does anything, not even close. Each action dismisses the
     * dialog before calling the listener.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            switch (view.getId()) {
                case R.id.dev_qr_code: {
                    this.dismiss();
                    listener.onQrCode(channel);
                    break;
                }
                case R.id.close:
                    dismiss();
                    break;
                case R.id.dev_look_home:
                    this.dismiss();
                    listener.onLookHome(channel);
                    break;
                case R.id.dev_delete:
                    this.dismiss();
                    listener.onDelete(channel);
                    break;
                case R.id.dev_mess:
                    this.dismiss();
                    listener.onMessage(channel);
                    break;
                case R.id.dev_set:
                    this.dismiss();
                    listener.onSettings(channel);
                    break;
                case R.id.dev_cloud:
                    this.dismiss();
                    listener.onCloud(channel);
                    break;
                case R.id.dev_share:
                    this.dismiss();
                    listener.onShare(channel);
                    break;
                case R.id.add_iot:
                    this.dismiss();
                    listener.onAddIot(channel);
                    break;
                case R.id.iot_scene_set:
                    this.dismiss();
                    listener.onSceneSet(channel);
                    break;
                case R.id.ll_dev_cloud_business_transfer:
                    this.dismiss();
                    listener.onTransferCloud(channel);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.SimpleDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. initViews must come before bindClickListeners, because the
        // latter uses the views it looks up.
        LayoutInflater in = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = in.inflate(R.layout.list_function_dialog, null);
        initViews();
        bindClickListeners();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * -1 and 0 hide the cloud row, 1 to 3 show it, and any other value leaves it unchanged.
     * Nothing happens while the view is missing or the fragment is not added.
     */
    public final void updateCloudVisibility(int type) {
        if (this.rootView != null && isAdded()) {
            SDBDeviceInfo deviceInfo = DataCenter.getInstance().getDeviceInfoAt(channel);
            boolean isSharedDev = deviceInfo != null && deviceInfo.isSharedDev();
            if (type == -1 || type == 0) {
                this.rootView.findViewById(R.id.ll_dev_cloud).setVisibility(View.GONE);
            } else if (type == 1 || type == 2 || type == 3) {
                this.rootView.findViewById(R.id.ll_dev_cloud).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Has no effect before onCreateView sets rootView. The device-type checks are skipped when no
     * device exists at the channel, but the access panel is still updated.
     */
    public final void refreshAccessUi() {
        if (this.rootView != null) {
            SDBDeviceInfo deviceInfo = DataCenter.getInstance().getDeviceInfoAt(channel);
            if (deviceInfo != null) {
                if (CacheUtils.isArmingUnsupported(deviceInfo.st_7_nType)) {
                    tvLookHome.setVisibility(View.GONE);
                }
                if (DeviceTypeUtil.isIotDevice(deviceInfo.st_7_nType)) {
                    llIotFunction.setVisibility(View.VISIBLE);
                    llAddIot.setVisibility(View.VISIBLE);
                    llIotSceneSet.setVisibility(View.VISIBLE);
                    // Syncs the IoT buttons with the stored mode whenever the IoT section is
                    // shown.
                    updateIotButtons(deviceSn, selectedMode);
                } else {
                    llIotFunction.setVisibility(View.GONE);
                    llAddIot.setVisibility(View.GONE);
                    llIotSceneSet.setVisibility(View.GONE);
                }
            }
            if (accessAllowed || accessLimited) {
                rootView.findViewById(R.id.ll_nothing_can_be_accessed).setVisibility(View.GONE);
            } else {
                // isLoginin holds the negation of isLoggedIn, so it is true when no user is logged
                // in, and both alarm rows are then hidden.
                boolean isLoginin = !DataCenter.getInstance().isLoggedIn(this.activity);
                rootView.findViewById(R.id.ll_nothing_can_be_accessed).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_dev_set).setVisibility(this.settingsVisible ? View.VISIBLE : View.GONE);
                if (isLoginin) {
                    rootView.findViewById(R.id.ll_dev_alarm_set).setVisibility(View.GONE);
                    rootView.findViewById(R.id.ll_dev_alarm_msg).setVisibility(View.GONE);
                } else {
                    // The alarm settings row needs the IoT section hidden, settings visible and
                    // alarms enabled. Example: a logged-in user, a non-IoT device, settingsVisible
                    // true and alarmEnabled true shows it. The same case with an IoT device hides
                    // it.
                    boolean enableAlarm = llIotFunction.getVisibility() != View.VISIBLE && settingsVisible && alarmEnabled;
                    rootView.findViewById(R.id.ll_dev_alarm_set).setVisibility(enableAlarm ? View.VISIBLE : View.GONE);
                    rootView.findViewById(R.id.ll_dev_alarm_msg).setVisibility(settingsVisible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Shared devices hide this panel and devices owned by the user show it. Nothing changes when
     * no device exists at the channel.
     */
    public final void refreshSharedVisibility() {
        if (this.rootView != null && isAdded()) {
            SDBDeviceInfo deviceInfo = DataCenter.getInstance().getDeviceInfoAt(channel);
            if (deviceInfo != null) {
                llSharedDevHidden.setVisibility(deviceInfo.isSharedDev() ? View.GONE : View.VISIBLE);
            }

        }
    }

    /**
     * vidType is reset to -1 at once, so the cloud row stays hidden until the reply arrives.
     * Missing keys count as false, and the values present are cast to boolean.
     */
    public void fetchVidConfig(Context context, String sn) {
        vidType = -1;
        ChannelInfoManager.getInstance().getConfig(context, sn, true, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> data) {
                if (data != null) {
                    boolean support = data.containsKey("xmc.css.vid.support") ? (boolean) data.get("xmc.css.vid.support") : false;
                    boolean enable = data.containsKey("xmc.css.vid.enable") ? (boolean) data.get("xmc.css.vid.enable") : false;
                    boolean normal = data.containsKey("xmc.css.vid.normal") ? (boolean) data.get("xmc.css.vid.normal") : false;
                    boolean net = data.containsKey("net.cellular.enable") ? (boolean) data.get("net.cellular.enable") : false;

                    // Example: support true, normal false, enable true gives 2. Support false
                    // gives 0 whatever the other flags are.
                    if (support) {
                        if (normal) {
                            // 支持 正常
                            vidType = 1;
                        } else {
                            if (enable) {
                                vidType = 2;
                            } else {
                                vidType = 3;
                            }
                        }
                    } else {
                        // 不支持 隐藏
                        vidType = 0;
                    }
                    // If the view is not ready, vidType is still stored, and initViews applies it
                    // later.
                    updateCloudVisibility(vidType);
                    if (enable || net) {
                        onCloudAccessChanged(true);
                    } else {
                        onCloudAccessChanged(false);
                    }

                }
            }
        }, "xmc.service");
    }

    public final void onCloudAccessChanged(boolean isUnlimitedVidFree) {

    }

    /**
     * Needs initViews to have run first. The QR-code view is looked up here, not in initViews.
     */
    public final void bindClickListeners() {
        tvQrCode = rootView.findViewById(R.id.dev_qr_code);
        tvDelete.setOnClickListener(this);
        tvLookHome.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        tvSettings.setOnClickListener(this);
        tvCloud.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvQrCode.setOnClickListener(this);
        tvAddIot.setOnClickListener(this);
        tvIotSceneSet.setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        // Each IoT mode button notifies the listener only when the mode actually changes, and it
        // updates selectedMode first.
        btnIotLeaveHome.setOnButtonClick((chk, v) -> {
            if (selectedMode != 1) {
                selectedMode = 1;
                if (listener != null) listener.onIotModeChanged(channel, 1);
            }
            return false;
        });
        btnIotAtHome.setOnButtonClick((chk, v) -> {
            if (selectedMode != 2) {
                selectedMode = 2;
                if (listener != null) listener.onIotModeChanged(channel, 2);
            }
            return false;
        });
        btnIotDisarm.setOnButtonClick((chk, v) -> {
            if (selectedMode != 0) {
                selectedMode = 0;
                if (listener != null) listener.onIotModeChanged(channel, 0);
            }
            return false;
        });
    }

    public final void initViews() {
        tvDelete = rootView.findViewById(R.id.dev_delete);
        tvLookHome = rootView.findViewById(R.id.dev_look_home);
        tvMessage = rootView.findViewById(R.id.dev_mess);
        tvSettings = rootView.findViewById(R.id.dev_set);
        tvCloud = rootView.findViewById(R.id.dev_cloud);
        tvShare = rootView.findViewById(R.id.dev_share);
        LinearLayout llTransferCloudBusiness = rootView.findViewById(R.id.ll_dev_cloud_business_transfer);
        llTransferCloudBusiness.setOnClickListener(this);
        llSharedDevHidden = rootView.findViewById(R.id.shared_dev_can_not_show_ll);
        btnCopy = rootView.findViewById(R.id.btn_copy);
        llIotFunction = rootView.findViewById(R.id.ll_iot_function);
        btnIotLeaveHome = rootView.findViewById(R.id.bc_iot_leave_home);
        btnIotAtHome = rootView.findViewById(R.id.bc_iot_at_home);
        btnIotDisarm = rootView.findViewById(R.id.bc_iot_disarm);
        tvAddIot = rootView.findViewById(R.id.add_iot);
        llAddIot = rootView.findViewById(R.id.ll_dev_add_iot);
        tvIotSceneSet = rootView.findViewById(R.id.iot_scene_set);
        llIotSceneSet = rootView.findViewById(R.id.ll_dev_iot_scene_set);
        // The layout's default text color is captured before any change, so the unarmed state can
        // restore it.
        ColorStateList color = tvLookHome.getTextColors();
        if (alarmArmed) {
            tvLookHome.setText(FunSDK.TS("Alarm_Disarming"));
            tvLookHome.setTextColor(activity.getResources().getColor(R.color.theme_color));
        } else {
            tvLookHome.setText(FunSDK.TS("Alarm_Arming"));
            tvLookHome.setTextColor(color);
        }
        if (alarmEnabled) {
            rootView.findViewById(R.id.ll_dev_alarm_set).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_dev_alarm_set).setVisibility(View.GONE);
        }
        if (!shareEnabled || !shareVisible) {
            rootView.findViewById(R.id.dev_share).setVisibility(View.GONE);

        }
        // Applies whatever vidType holds at this point, which may come from an earlier
        // fetchVidConfig reply.
        updateCloudVisibility(this.vidType);
        refreshAccessUi();
        refreshSharedVisibility();
        // The label is the formatted id plus "@" and the stored string for this serial, or "@000"
        // when that string is empty.
        String s = DataCenter.getInstance().getStringParam(deviceSn);
        if (TextUtils.isEmpty(s)) {
            btnCopy.setLeftText(CommonUtils.formatDevId(deviceSn) + "@000");
        } else {
            btnCopy.setLeftText(CommonUtils.formatDevId(deviceSn) + "@" + s);
        }
        btnCopy.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isCheck) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // Copies the bare serial, without the formatting or the "@" suffix shown on
                    // the button.
                    cm.setText(deviceSn);
                    Toast.makeText(activity, FunSDK.TS("TR_Copy_Success"), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    /**
     * Each callback receives the dialog's channel position. onIotModeChanged also receives the new
     * mode: 1, 2 or 0.
     */
    public interface DeviceMenuListener {
        void onQrCode(int pos);

        void onDelete(int pos);

        void onLookHome(int pos);

        void onMessage(int pos);

        void onSettings(int pos);

        void onCloud(int pos);

        void onShare(int pos);

        void onIotModeChanged(int pos, int mode);

        void onTransferCloud(int pos);

        void onAddIot(int pos);

        void onSceneSet(int pos);
    }

}
