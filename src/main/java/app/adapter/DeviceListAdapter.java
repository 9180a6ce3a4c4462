/*
 * Binds a list of SDBDeviceInfo records to device rows in a MyListView. Each getView call inflates
 * or reuses a row, tags its child views with "prefix:" plus the device id, wires the click
 * handlers, and then runs a fixed chain of update methods: logo, actions, thumbnail, alarm and
 * guard entries, cloud info, share state, online and wake state, signal and channels. Clicks
 * become a numeric action code plus a row position passed to actionListener.onAction, often only
 * after a DeviceEventBus access check answers. Asynchronous callbacks and the public refresh and
 * update methods find live views again through listView.findViewWithTag, so they only touch rows
 * that are currently attached. getView reads stateManager and wakeController on every row and the
 * other injected helpers on some rows, so all of them must be set before binding; release()
 * unregisters from PanelListener and frees the managers.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.iot.IOTEvents;
import com.lib.sdk.bean.share.OtherShareDevUserBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.xm.ui.widget.ButtonTouch;
import com.xm.device.idr.view.IDRWeakWaitNoTxtView;
import com.sydevia.widget.DragListView;
import com.sydevia.widget.IndicatorView;
import com.sydevia.widget.ListViewPager;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.MyListView;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.dialog.DialogHelper;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.DeviceEventBus;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.manager.cloud.CloudManager;
import app.devicelist.share.ChannelWakeController;
import app.core.state.device.DeviceStateManager;
import app.core.state.device.IotStateManager;
import app.core.panel.control.PanelListener;
import app.misc.DeviceTypeUtil;
import app.misc.ImageLoader;
import app.media.frame.FrameWrapper;
import app.media.frame.StreamType;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.sdk.device.manager.cache.CacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements the panel, cloud and channel-wake listener interfaces so that one instance receives
 * the signal, firmware-info, IoT-event and channel-state callbacks. The constructor registers it
 * with PanelListener and CloudManager; release() undoes the panel registration.
 */
public class DeviceListAdapter extends BaseDeviceAdapter
        implements PanelListener.OnPanelActionListener, CloudManager.CloudListener,
        ChannelWakeController.ChannelWakeListener, ChannelWakeController.ChannelStateListener {
    /**
     * Source of the wake-state codes read by refreshDeviceState and updateBatteryAndState. It is
     * null until setWeakStateProvider is called, and both methods dereference it for online rows
     * without a null check.
     */
    public WakeStateProvider weakStateProvider;

    public void setWeakStateProvider(WakeStateProvider weakStateProvider) {
        this.weakStateProvider = weakStateProvider;
    }

    /**
     * Code of the latest click, passed as the first argument of onAction. The codes are: 0 share,
     * 1 guard, 2 messages, 3 settings, 4 cloud, 5 panoramic button, 7 flow, 8 the btnWndEnable
     * window, 11 more functions, 15 help, 16 channel window, and 17 to 21 for IoT add, at home,
     * leave home, disarm and scene. It holds -1 until the first click.
     */
    public int lastAction = -1;

    /**
     * Display width in pixels, read once in the constructor. adjustItemLayout and updateShareState
     * size views to this width at 16:9, so a later change of window width is not picked up by this
     * adapter.
     */
    public int screenWidth;
    public DisplayMetrics dm;
    /**
     * Created with this adapter as its listener. updateSettingRedTip asks it for per-device red
     * tips, and release() frees it.
     */
    public CloudManager cloudManager;
    /**
     * Cache of channel pager adapters keyed by device id. Rebinding a recycled row reuses the same
     * pages and windows as long as the channel count is unchanged.
     */
    public HashMap<String, MultiWinPagerAdapter> mapAdapter;
    /**
     * Signal-strength icons indexed by level 0 to 4. In onSignalChanged and updateSignalIcon, any
     * level of 5 or more is drawn with icon 0, and a negative level hides the icon or leaves the
     * row as it is.
     */
    public int[] signalIcons = {
            R.drawable.ic_main_dev_list_signal_0,
            R.drawable.ic_main_dev_list_signal_1,
            R.drawable.ic_main_dev_list_signal_2,
            R.drawable.ic_main_dev_list_signal_3,
            R.drawable.ic_main_dev_list_signal_4,
    };

    /**
     * True while the user drags the list. loadCloudInfo checks it so the alarm reminder dialog
     * does not open in the middle of a touch scroll.
     */
    public boolean scrolling;

    /**
     * Builds the adapter over the caller's list without copying it, so later edits to that list
     * show after notifyDataSetChanged. It also installs the scroll listener, measures the screen,
     * and registers with PanelListener and CloudManager. Each of these registrations is paired
     * with release().
     */
    public DeviceListAdapter(Activity act, MyListView listView, List<SDBDeviceInfo> devs) {
        super();
        activity = act;
        deviceInfos = devs;
        this.listView = listView;

        listView.setOnScrollListener(new DragListView.OnDragScrollListener() {

            // Only the touch-scroll and idle states change the flag. A fling keeps the value left
            // by the drag that started it, so scrolling stays true until the list comes to rest.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrolling = true;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollFinished(View firstVisibleItem) {

            }
        });

        // Window metrics are read once here. Every 16:9 size this adapter computes derives from
        // the width captured below.
        dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        // Registers with the instance returned by PanelListener.getInstance(). updateSignalIcon
        // later calls setSignalActive and getSignalLevel on this same instance, and release()
        // unregisters from it.
        panelListener = PanelListener.getInstance();
        panelListener.register(this);

        cloudManager = CloudManager.create(this);

        mapAdapter = new HashMap<String, MultiWinPagerAdapter>();
    }

    @Override
    public void onSignalChanged(String devId, boolean online, int signal) {
        if (devId == null || !online) {
            return;
        }

        ImageView img = (ImageView) this.listView.findViewWithTag("signal:" + devId);
        ButtonCheck btnLine = (ButtonCheck) this.listView.findViewWithTag("dev_state:" + devId);
        if (img != null && btnLine != null) {
            if (signal < 0) {
                return;
            }
            if (signal >= signalIcons.length) {
                signal = 0;
            }
            img.setImageResource(signalIcons[signal]);
            img.setVisibility(View.VISIBLE);
            btnLine.setVisibility(View.GONE);
        }
    }


    /**
     * An unset device list counts as zero rows, so the list can be shown before data arrives.
     */
    public int getCount() {
        if (deviceInfos == null) {
            return 0;
        }
        return deviceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        if (deviceInfos == null)
            return null;
        return deviceInfos.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever the list is reordered or edited.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds a row in a fixed order: tags first, then listeners, then the update chain. The tags
     * come first because refreshCloud, the thumbnail task and outside callbacks find views by
     * them. Later steps can override visibility set by earlier ones: updateShareVisibility may
     * hide llDev after updateDeviceActions showed it, and updateSignalIcon may hide btnDevState
     * after updateOnlineState set it. Keep this order when adding steps.
     */
    public View getView(final int position, View view, ViewGroup parent) {

        DeviceViewHolder holder = null;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_device_list, parent, false);

            holder = new DeviceViewHolder();


            BaseActivity.translateViewTexts((ViewGroup) view);

            holder.rlItemView = view.findViewById(R.id.rl_item_view);
            holder.btnWndEnable = view.findViewById(R.id.btn_wnd_enable);
            holder.ivThumbnail = view.findViewById(R.id.imageview);
            holder.vpMoreChn = view.findViewById(R.id.vp_more_chn);
            holder.indicatorView = view.findViewById(R.id.idv_dev_list);
            holder.tvName = view.findViewById(R.id.name_tv);
            holder.btnDevState = view.findViewById(R.id.tv_cloud_state);
            holder.ivPlay = view.findViewById(R.id.play);
            holder.btnShare = view.findViewById(R.id.dev_share);
            holder.llFlowState = view.findViewById(R.id.flow_state_ll);
            holder.llShare = view.findViewById(R.id.dev_share_ll);
            holder.btnFlow = view.findViewById(R.id.btn_main_dev_list_flow);

            holder.btnSetting = view.findViewById(R.id.dev_set);

            holder.batteryView = view.findViewById(R.id.batteryView);
            holder.idrAnimView = view.findViewById(R.id.idrAnimView);

            holder.ivFishEyeCover = view.findViewById(R.id.fish_eye_cover);

            holder.llDevAction = view.findViewById(R.id.dev_action_ll);
            holder.rlDevAction = view.findViewById(R.id.rlDevAction);
            holder.btnCloud = view.findViewById(R.id.btn_main_dev_list_cloud);
            holder.ivCloudState = view.findViewById(R.id.iv_cloud_state);
            holder.btnMsg = view.findViewById(R.id.btn_main_dev_list_msg);
            holder.ivPanoramic = view.findViewById(R.id.panoramic_func_iv);
            holder.ivSignal = view.findViewById(R.id.iv_signal);
            holder.btnGuard = view.findViewById(R.id.btn_main_dev_list_guard);
            holder.llGuard = view.findViewById(R.id.ll_main_dev_list_guard);
            holder.ivAlarmSetLine = view.findViewById(R.id.iv_alarm_set_line);

            holder.btnLogo = view.findViewById(R.id.btn_logo);
            holder.tvShareState = view.findViewById(R.id.tv_main_dev_list_share_state);
            holder.btnFunMore = view.findViewById(R.id.btn_fun_more);
            holder.llDev = view.findViewById(R.id.dev_ll);

            holder.rlHelp = view.findViewById(R.id.rl_help);

            holder.llDevIot = view.findViewById(R.id.dev_iot_ll);
            holder.iotViewLine = view.findViewById(R.id.iot_view_line);

            holder.llIotFun = view.findViewById(R.id.iot_fun_ll);

            holder.llIotFun2 = view.findViewById(R.id.iot_fun_ll_2);
            holder.btnIotAdd = view.findViewById(R.id.btn_iot_add);
            holder.btnIotAtHome = view.findViewById(R.id.btn_iot_at_home);
            holder.btnIotLeaveHome = view.findViewById(R.id.btn_iot_leave_home);
            holder.btnIotDisarm = view.findViewById(R.id.btn_iot_disarm);

            holder.btnIotSceneSet = view.findViewById(R.id.btn_iot_scene_set);
            holder.btnIotAction = view.findViewById(R.id.btn_iot_action);
            holder.btnIotGuard = view.findViewById(R.id.btn_iot_guard);
            holder.btnIotSetting = view.findViewById(R.id.btn_iot_set);

            holder.llIotAdd = view.findViewById(R.id.iot_add_ll);
            holder.llIotAction = view.findViewById(R.id.iot_action_ll);
            holder.llIotGuard = view.findViewById(R.id.iot_guard_ll);
            holder.ivIotAlarmSetLine = view.findViewById(R.id.iv_iot_alarm_set_line);

            holder.ivNoDisturb = view.findViewById(R.id.iv_no_disturb);
            holder.ivSos = view.findViewById(R.id.iv_sos);

            // The holder is stored under the keyed tag Integer.MAX_VALUE. The plain tag is
            // overwritten with the row position on every bind, so the two must not share a slot.
            view.setTag(Integer.MAX_VALUE, holder);

        } else {
            Object tag = view.getTag(Integer.MAX_VALUE);
            holder = (DeviceViewHolder) tag;
        }

        view.setTag(position);

        SDBDeviceInfo deviceInfo = deviceInfos.get(position);
        // The device id is decoded from the raw byte field st_0_Devmac. Every tag suffix,
        // preference key and cache key for this row uses this string.
        final String devId = ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac);
        //设备类型
        int nType = deviceInfo.st_7_nType;
        //推送message的状态
        boolean isNewMessage = AlarmPushManager.hasNewPushMessage(activity, devId);
        // The record's online flag. Most update methods branch on it to pick online or offline
        // icons and to decide whether live state such as signal, guard or IoT mode is shown.
        boolean awaysOn = deviceInfo.isOnline;
        String devName;
        // Name bytes are read as a UTF-8 C string, then HTML-unescaped. A record without name
        // bytes shows the default name derived from the device id.
        if (deviceInfo.st_1_Devname != null) {
            devName = ByteCodec.unescapeHtml(ByteCodec.decodeCString(deviceInfo.st_1_Devname, "UTF-8"));

        } else {
            devName = CommonUtils.getDefaultDeviceName(devId);
        }

        setViewTags(holder, position, devId);

        bindClickListeners(holder, position);

        // The camera-row and IoT-row message buttons share the same red dot, driven by pending
        // push messages for this device.
        holder.btnMsg.setShowRightTopRedTip(isNewMessage);
        holder.btnIotAction.setShowRightTopRedTip(isNewMessage);
        holder.btnIotAction.setImageResource(R.drawable.icon_cloud_action_select);

        holder.tvName.setText(devName);

        updateLogo(holder, nType, devId);

        updateDeviceActions(holder, nType, awaysOn, devId);

        updateThumbnail(holder, devId, position);

        updateAlarmEntry(holder, deviceInfo);

        updateGuardState(holder, devId, deviceInfo, awaysOn);

        updateGuardEntry(holder, deviceInfo);
        //云服务

        loadCloudInfo(holder, devId, position, deviceInfo);

        updatePanoramicButton(holder, devId, position, awaysOn);

        updateShareVisibility(view, holder, deviceInfo);

        updateOnlineState(holder, devId, position, awaysOn);

        updateSignalIcon(devId, holder, awaysOn, position);

        updateSettingRedTip(devId, holder, awaysOn, deviceInfo);

        updateChannels(devId, holder, position);

        updateShareState(holder, view, position);

        adjustItemLayout(view, holder);

        // Tells stateManager that this device's row has been bound.
        stateManager.markViewed(devId);

        // highlightPosition is a negative value when no row should be highlighted, so only a
        // non-negative match triggers highlight.
        if (highlightPosition >= 0
                && position == highlightPosition) {
            highlight(view);
        }
        // Made visible unconditionally at the end of every bind.
        holder.btnIotAction.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Recycled rows must be re-stamped on every bind. The ButtonTouch listeners report the
     * position stored on the button, so a stale value would send actions for another device. The
     * string tags, "prefix:" plus device id, are what findViewWithTag matches in
     * refreshDeviceState, onSignalChanged, onIotEvents, refreshCloud, onFirmwareInfoLoaded,
     * updateAlarmButton, updateIotButtons and updateNoDisturbIcon.
     */
    public final void setViewTags(DeviceViewHolder holder, int position, String devId) {
        holder.btnShare.setPosition(position);
        holder.btnSetting.setPosition(position);
        holder.btnMsg.setPosition(position);
        holder.btnIotAction.setPosition(position);
        holder.btnGuard.setPosition(position);
        holder.btnFlow.setPosition(position);
        holder.btnCloud.setPosition(position);
        holder.btnWndEnable.setPosition(position);
        holder.btnFunMore.setPosition(position);
        holder.btnIotAdd.setPosition(position);
        holder.btnIotAtHome.setPosition(position);
        holder.btnIotLeaveHome.setPosition(position);
        holder.btnIotDisarm.setPosition(position);
        holder.btnIotSceneSet.setPosition(position);
        holder.btnIotGuard.setPosition(position);
        holder.btnIotSetting.setPosition(position);

        holder.btnShare.setTag("share:" + devId);
        holder.btnFlow.setTag("flow:" + devId);
        holder.btnSetting.setTag("setting:" + devId); //设置
        // This position tag does not last: updateThumbnail, later in the same bind, creates a
        // ThumbnailLoadTask whose constructor replaces it with the file path.
        holder.ivThumbnail.setTag((position));
        holder.btnDevState.setTag("dev_state:" + devId);

        holder.btnCloud.setTag("btn_cloud:" + devId);
        holder.llDevAction.setTag("ll_action:" + devId);
        holder.ivCloudState.setTag("iv_cloud:" + devId);
        holder.ivPanoramic.setTag("panormic:" + devId);
        holder.btnMsg.setTag("msg:" + devId);
        holder.btnIotAction.setTag("iot_btn_action:" + devId);
        holder.rlDevAction.setTag("rl_dev_action:" + devId);
        holder.ivSignal.setTag("signal:" + devId);
        holder.btnGuard.setTag("alarm_set:" + devId);
        holder.llFlowState.setTag("ll_flow:" + devId);
        holder.btnFunMore.setTag("fun_more:" + devId);
        holder.vpMoreChn.setTag("more_chns:" + devId);
        // The pager's position is read by the channel window listener at click time, so it has to
        // be refreshed with the row.
        holder.vpMoreChn.setPosition(position);

        // The help click listener reads the position back from this tag when clicked, since that
        // listener has no position parameter.
        holder.rlHelp.setTag(position);

        holder.btnIotAdd.setTag("iot_add:" + devId);
        holder.btnIotAtHome.setTag("iot_at_home:" + devId);
        holder.btnIotLeaveHome.setTag("iot_leave_home:" + devId);
        holder.btnIotDisarm.setTag("iot_disarm:" + devId);
        holder.btnIotSceneSet.setTag("iot_scene_set:" + devId);

        holder.btnIotGuard.setTag("iot_alarm_set:" + devId);
        holder.btnIotSetting.setTag("iot_setting:" + devId);

        holder.idrAnimView.setTag("idr_weak_no_text:" + devId);
        holder.ivPlay.setTag("iv_play:" + devId);


        holder.ivNoDisturb.setTag("iv_no_disturb:" + devId);

        holder.ivSos.setTag("iv_sos:" + devId);


    }

    /**
     * Listeners are rebound on every getView. Positional ButtonTouch listeners get the position
     * from the button itself, while the panoramic listener captures this call's position argument;
     * both equal the row's current position. Each handler sets lastAction, then calls
     * actionListener.onAction(code, position, 0), some only after a DeviceEventBus callback
     * answers.
     */
    public final void bindClickListeners(final DeviceViewHolder holder, final int position) {
        holder.btnShare.setOnClick(this::onShareClick);
        // A record whose SN fails CommonUtils.isValidSn gets a long toast instead of action 2. A
        // null record skips the SN check and still fires.
        holder.btnMsg.setOnClick((view, position1) -> {
            lastAction = 2;
            if (actionListener != null) {
                SDBDeviceInfo info = deviceInfos.get(position1);
                if (info != null && !CommonUtils.isValidSn(info.getSN())) {
                    Toast.makeText(activity, FunSDK.TS("Is_Not_Sn_Not_Support_Function"), Toast.LENGTH_LONG).show();
                    return;
                }
                actionListener.onAction(lastAction, position1, 0);
            }
        });
        // Behaves like the message button for IoT rows, including the SN check and action code 2.
        holder.btnIotAction.setOnClick((view, position12) -> {
            lastAction = 2;
            if (actionListener != null) {
                SDBDeviceInfo info = deviceInfos.get(position12);
                if (info != null && !CommonUtils.isValidSn(info.getSN())) {
                    Toast.makeText(activity, FunSDK.TS("Is_Not_Sn_Not_Support_Function"), Toast.LENGTH_LONG).show();
                    return;
                }
                actionListener.onAction(lastAction, position12, 0);
            }
        });
        holder.btnSetting.setOnClick((view, position13) -> onSettingClick(position13));
        holder.btnIotSetting.setOnClick((view, position14) -> onSettingClick(position14));
        holder.btnCloud.setOnClick((view, position15) -> onCloudClick(position15));
        // Ignores the click when WhiteListManager counts more than one click on this view.
        // Otherwise it fires code 5 only if checkDeviceAccess reports ok; a null record fires
        // without a check.
        holder.ivPanoramic.setOnClickListener(v -> {
            // 防止快速操作~
            if (WhiteListManager.getInstance().getClickCount(activity, holder.ivPanoramic) > 1) {
                return;
            }

            lastAction = 5;
            if (actionListener != null) {
                SDBDeviceInfo info = deviceInfos.get(position);
                if (info != null) {
                    DeviceEventBus.getInstance().checkDeviceAccess(info.getSN(), activity, new DeviceEventBus.DeviceAccessCallback() {
                        @Override
                        public void onResult(boolean ok, boolean isPassFlow) {
                            if (ok) {
                                actionListener.onAction(lastAction, position, 0);
                            }
                        }

                    });

                } else {
                    actionListener.onAction(lastAction, position, 0);
                }
            }
        });
        holder.btnGuard.setOnClick((view, position16) -> onGuardClick(position16));
        holder.btnIotGuard.setOnClick((view, position17) -> onGuardClick(position17));
        // Uses verifyDeviceAccess with true and fires code 7 whenever isPassFlow is false,
        // whatever ok is.
        holder.btnFlow.setOnClick((view, position18) -> {
            lastAction = 7;
            if (actionListener != null) {
                SDBDeviceInfo info = deviceInfos.get(position18);
                if (info != null) {
                    DeviceEventBus.getInstance().verifyDeviceAccess(info.getSN(), activity, true, new DeviceEventBus.DeviceAccessCallback() {
                        @Override
                        public void onResult(boolean ok, boolean isPassFlow) {
                            if (!isPassFlow) {
                                actionListener.onAction(lastAction, position18, 0);
                            }
                        }
                    });

                } else {
                    actionListener.onAction(lastAction, position18, 0);
                }
            }
        });
        // Fires code 8 only when checkDeviceAccess reports ok; a null record fires directly.
        holder.btnWndEnable.setOnClick((view, position19) -> {
            lastAction = 8;
            if (actionListener != null) {
                SDBDeviceInfo info = deviceInfos.get(position19);
                if (info != null) {
                    DeviceEventBus.getInstance().checkDeviceAccess(info.getSN(), activity, new DeviceEventBus.DeviceAccessCallback() {
                        @Override
                        public void onResult(boolean ok, boolean isPassFlow) {
                            if (ok) {
                                actionListener.onAction(lastAction, position19, 0);
                            }
                        }
                    });

                } else {
                    actionListener.onAction(lastAction, position19, 0);
                }
            }
        });
        // Fires code 11 with the clicked position, without any access check.
        holder.btnFunMore.setOnClick(new ButtonTouch.PositionClickListener() {

            @Override
            public void onItemClick(View arg0, int arg1) {
                lastAction = 11;
                actionListener.onAction(lastAction, arg1, 0);
            }
        });
        // Fires code 15 with the position held in rlHelp's tag.
        holder.rlHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastAction = 15;
                actionListener.onAction(lastAction, (Integer) holder.rlHelp.getTag(), 0);
            }
        });

        // Fires code 17 with no state or access check.
        holder.btnIotAdd.setOnClick((view, position110) -> {
            lastAction = 17;
            actionListener.onAction(lastAction, position110, 0);
        });
        // Each IoT mode button skips the action when iotStateManager already reports its target
        // state: 2 for at home, 1 for leave home, 0 for disarm. These match the selected drawables
        // in updateDeviceActions. For example, pressing at home in state 2 does nothing, while in
        // state 0 it fires code 18.
        holder.btnIotAtHome.setOnClick((view, position111) -> {
            SDBDeviceInfo info = deviceInfos.get(position111);
            if (info != null && iotStateManager.getIotState(info.getSN()) != 2) {

                lastAction = 18;
                actionListener.onAction(lastAction, position111, 0);
            }

        });
        holder.btnIotLeaveHome.setOnClick((view, position112) -> {
            SDBDeviceInfo info = deviceInfos.get(position112);
            if (info != null && iotStateManager.getIotState(info.getSN()) != 1) {
                lastAction = 19;
                actionListener.onAction(lastAction, position112, 0);
            }
        });
        holder.btnIotDisarm.setOnClick((view, position113) -> {
            SDBDeviceInfo info = deviceInfos.get(position113);
            if (info != null && iotStateManager.getIotState(info.getSN()) != 0) {

                lastAction = 20;
                actionListener.onAction(lastAction, position113, 0);
            }
        });
        // A fast repeat click on the same view id is dropped before code 21 is sent.
        holder.btnIotSceneSet.setOnClick((view, position114) -> {
            if (WhiteListManager.getInstance().isFastClick(view.getId())) {
                return;
            }
            lastAction = 21;
            actionListener.onAction(lastAction, position114, 0);
        });
    }

    /**
     * Sends code 1 only when checkDeviceAccess reports ok. With a null record the action is sent
     * at once.
     */
    public final void onGuardClick(int position) {
        lastAction = 1;
        if (actionListener != null) {
            SDBDeviceInfo info = deviceInfos.get(position);

            if (info != null) {
                DeviceEventBus.getInstance().checkDeviceAccess(info.getSN(), activity, new DeviceEventBus.DeviceAccessCallback() {
                    @Override
                    public void onResult(boolean ok, boolean isPassFlow) {
                        if (ok) {
                            actionListener.onAction(lastAction, position, 0);
                        }
                    }
                });
            } else {
                actionListener.onAction(lastAction, position, 0);
            }
        }
    }

    /**
     * Sends code 3 when ok is true or isPassFlow is false. Only ok false together with isPassFlow
     * true suppresses it: ok=false and isPassFlow=false still opens settings.
     */
    public final void onSettingClick(int position) {
        lastAction = 3;
        if (actionListener != null) {
            SDBDeviceInfo info = deviceInfos.get(position);

            if (info != null) {
                DeviceEventBus.getInstance().checkDeviceAccess(info.getSN(), activity, new DeviceEventBus.DeviceAccessCallback() {
                    @Override
                    public void onResult(boolean ok, boolean isPassFlow) {
                        if (ok) {
                            actionListener.onAction(lastAction, position, 0);
                        } else if (!isPassFlow) {
                            actionListener.onAction(lastAction, position, 0);
                        }
                    }
                });
            } else {
                actionListener.onAction(lastAction, position, 0);
            }
        }
    }

    /**
     * Sends code 4 with no access check. A null record sends nothing.
     */
    public final void onCloudClick(int position) {
        lastAction = 4;


        if (actionListener != null) {

            SDBDeviceInfo info = deviceInfos.get(position);
            if (info == null) {
                return;
            }

            actionListener.onAction(lastAction, position, 0);
        }
    }

    /**
     * Drops fast repeat clicks, then sends code 0 whenever the access callback reports isPassFlow
     * false, whatever ok is.
     */
    public final void onShareClick(View view, int position) {
        // 防止快速操作
        if (WhiteListManager.getInstance().isFastClick(view.getId())) {
            return;
        }
        lastAction = 0;
        if (actionListener != null) {
            SDBDeviceInfo info = deviceInfos.get(position);
            if (info != null) {
                DeviceEventBus.getInstance().checkDeviceAccess(info.getSN(),
                        activity, new DeviceEventBus.DeviceAccessCallback() {
                            @Override
                            public void onResult(boolean ok, boolean isPassFlow) {
                                if (!isPassFlow) {
                                    actionListener.onAction(lastAction, position, 0);
                                }
                            }
                        });
            } else {
                actionListener.onAction(lastAction, position, 0);
            }
        }
    }


    /**
     * Shows the row's channel pager. The cached adapter for the device is reused while its visible
     * count equals chns; otherwise one window layout is inflated per page of four channels, and
     * the new adapter replaces the cached one. The status provider, the select listener and a
     * refresh are applied on every call, so a reused adapter still reflects the current row.
     */
    public final void bindMultiChannel(String devId, DeviceViewHolder holder, int chns) {
        MultiWinPagerAdapter adapter = null;
        List<MultiWinLayout> views = null;

        boolean needNew = true;

        if (mapAdapter.containsKey(devId)) {
            adapter = mapAdapter.get(devId);
            if (adapter != null) {
                if (chns == adapter.getVisibleCount()) {
                    needNew = false;
                    views = adapter.getWindows();
                }
            }
        }

        if (needNew) {
            views = new ArrayList<>();

            // four sub-windows per page
            int count = (chns + 4 - 1) / 4;
            // Ceiling division by four: 9 channels give (9+3)/4 = 3 pages, and 4 channels give 1
            // page.
            for (int i = 0; i < count; i++) {
                views.add((MultiWinLayout) LayoutInflater.from(activity).inflate(R.layout.view_more_chn, null));
            }

            adapter = new MultiWinPagerAdapter(devId, views, chns);
            mapAdapter.put(devId, adapter);
        }

        // Set on every bind so that a cached adapter uses the current wakeController.
        adapter.setStatusProvider(wakeController);
        //更多通道

        holder.vpMoreChn.setVisibility(View.VISIBLE);
        holder.vpMoreChn.setAdapter(adapter);

        final MultiWinPagerAdapter temp1 = adapter;
        // Replaced on every bind. It reads the pager's position at click time, which setViewTags
        // keeps current. The channel is page*4 + window, clamped to the last channel: with 6
        // channels, page 1 window 3 gives 7, which is sent as 5.
        adapter.setSelectListener(new MultiWinPagerAdapter.WindowSelectListener() {

            @Override
            public boolean onWindowSelected(int page, int window) {
                lastAction = 16;
                int pos = page * 4 + window;

                if (pos >= chns) {
                    pos = chns - 1;
                }
                actionListener.onAction(lastAction, holder.vpMoreChn.getPosition(), pos);
                return true;
            }
        });

        temp1.refresh();

        // The indicator only shows with more than one page, which means 5 or more channels when a
        // new adapter was built.
        if (views != null && views.size() > 1) {
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.indicatorView.setupWithViewPager(holder.vpMoreChn);
        } else {
            holder.indicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the state button, wake animation and play icon of one attached row without
     * rebinding. The position is found by decoding each record's id, and the method returns if the
     * id is not in the list or any of the three tagged views is not attached. An online row reads
     * weakStateProvider, so that must already be set.
     */
    public void refreshDeviceState(String devId) {

        if (TextUtils.isEmpty(devId) || listView == null) {
            return;
        }
        ButtonCheck btnState = (ButtonCheck) listView.findViewWithTag("dev_state:" + devId);
        final IDRWeakWaitNoTxtView idrState = (IDRWeakWaitNoTxtView) listView.findViewWithTag("idr_weak_no_text:" + devId);
        final ImageView imageView = (ImageView) listView.findViewWithTag("iv_play:" + devId);

        int pos = -1;
        for (int i = 0; i < deviceInfos.size(); i++) {
            SDBDeviceInfo deviceInfo = deviceInfos.get(i);
            String id = ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac);
            if (id.equals(devId)) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            return;
        }

        if (btnState == null || idrState == null || imageView == null) {
            return;
        }

        boolean isOnline = deviceInfos.get(pos).isOnline;

        // Offline rows show state value 0, reset the animation and keep the play icon visible.
        if (!isOnline) {
            btnState.setBtnValue(0);
            idrState.reset();
            imageView.setVisibility(View.VISIBLE);
            return;
        }
        // Wake codes 10000 to 10004 each select a state drawable, an animation state and play-icon
        // visibility. Any other code keeps state value 1 and leaves the rest untouched.
        // updateBatteryAndState holds the same table, so the two must change together.
        int wakeState = weakStateProvider.getWakeState(devId);
        btnState.setBtnValue(1);
        switch (wakeState) {
            case 10000:
                btnState.setSelectedBg(R.drawable.ic_sleep);
                idrState.setState(IDRWeakWaitNoTxtView.IdrState.IDR_AWAKEN);
                imageView.setVisibility(View.GONE);
                break;
            case 10002:
                btnState.setSelectedBg(R.drawable.ic_sleep);
                idrState.setState(IDRWeakWaitNoTxtView.IdrState.IDR_WEAK_FAILURE);
                imageView.setVisibility(View.GONE);
                break;
            case 10001:
                btnState.setSelectedBg(R.drawable.icon_online);         // 在线图标
                idrState.setState(IDRWeakWaitNoTxtView.IdrState.IDR_WEAK_SUCCESS);  // IDR的圆圈动画动画
                imageView.setVisibility(View.VISIBLE);
                break;
            case 10003:
                // Code 10003 is split further by the cloud session: an active session shows as
                // online with play, a pending session as not woken, and any other state as asleep.
                if (CloudSessionHelper.isSessionActive(devId)) {
                    btnState.setSelectedBg(R.drawable.icon_online);         // 在线图标
                    imageView.setVisibility(View.VISIBLE);
                    idrState.setState(IDRWeakWaitNoTxtView.IdrState.IDR_WEAK_SUCCESS);  // IDR的圆圈动画动画
                } else if (CloudSessionHelper.isSessionPending(devId)) {
                    btnState.setSelectedBg(R.drawable.ico_un_wake_up);
                    imageView.setVisibility(View.GONE);
                    idrState.setState(IDRWeakWaitNoTxtView.IdrState.IDR_UN_WEAK_UP);
                } else {
                    btnState.setSelectedBg(R.drawable.ic_sleep);
                    idrState.setState(IDRWeakWaitNoTxtView.IdrState.IDR_SLEEP);
                    imageView.setVisibility(View.GONE);
                }
                break;
            case 10004:
                btnState.setSelectedBg(R.drawable.prepare_sleep);
                idrState.setState(IDRWeakWaitNoTxtView.IdrState.IDR_NO_WEAK);
                imageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Frees stateManager and cloudManager and unregisters from PanelListener. Each step is skipped
     * when its field is null. The adapter should not bind rows after this, since getView still
     * calls stateManager.
     */
    public void release() {
        if (stateManager != null) {
            stateManager.release();
        }
        if (cloudManager != null) {
            cloudManager.release();
        }
        if (panelListener != null) {
            panelListener.unregister(this);
        }
    }

    @Override
    public void onChannelStateChanged(String devId, int channel, int state, boolean isSleep) {
    }

    @Override
    public void onIotEvents(String devId, List<IOTEvents> events) {
        ImageView imgSOS = (ImageView) listView.findViewWithTag("iv_sos:" + devId);
        if (imgSOS != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imgSOS.getDrawable();
            if (events != null && events.size() > 0) {
                imgSOS.setVisibility(View.VISIBLE);
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                imgSOS.setVisibility(View.GONE);
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
            }
        }
    }


    /**
     * Must be set before the first bind: getView calls markViewed on it for every row, and the
     * guard updates read from it.
     */
    public void setStateManager(DeviceStateManager stateManager) {
        this.stateManager = stateManager;
    }

    /**
     * Serves both as the pager status provider in bindMultiChannel and as the IoT event source in
     * updateChannels. getView reaches it for every row with a non-empty id, so it must be set
     * before binding.
     */
    public void setIotEventSource(ChannelWakeController wakeController) {
        this.wakeController = wakeController;
    }

    /**
     * Read by updateDeviceActions for online rows and by the IoT mode click handlers, so it must
     * be set before those run.
     */
    public void setGuardHelper(IotStateManager iotStateManager) {
        this.iotStateManager = iotStateManager;
    }

    /**
     * Caches every child view looked up once at inflation. getView keeps it under the keyed tag
     * Integer.MAX_VALUE on the row view and reuses it on every rebind.
     */
    public class DeviceViewHolder {
        public RelativeLayout rlItemView;
        public TextView tvName;
        public ButtonCheck btnDevState, btnLogo;
        public ButtonTouch btnWndEnable;
        public ImageView ivThumbnail, ivPlay, ivFishEyeCover, ivPanoramic, ivSignal, ivCloudState, ivAlarmSetLine;
        public ListViewPager vpMoreChn;

        public IndicatorView indicatorView;
        public ButtonTouch btnMsg;
        public ButtonTouch btnFlow, btnSetting, btnFunMore;
        public ButtonTouch btnCloud;
        public ButtonTouch btnGuard;
        public ButtonTouch btnShare;
        public TextView tvShareState;
        public BatteryView batteryView;
        public IDRWeakWaitNoTxtView idrAnimView;
        public LinearLayout llDev, llDevAction;
        public RelativeLayout rlDevAction;
        public LinearLayout llGuard;
        public LinearLayout llFlowState;
        public LinearLayout llShare;

        public RelativeLayout rlHelp;
        public View llDevIot, iotViewLine;
        public LinearLayout llIotFun, llIotFun2;
        public ButtonTouch btnIotAdd, btnIotAtHome, btnIotLeaveHome, btnIotDisarm, btnIotSceneSet, btnIotAction, btnIotGuard, btnIotSetting;
        public ImageView ivIotAlarmSetLine;

        public LinearLayout llIotAdd, llIotAction, llIotGuard;
        public ImageView ivNoDisturb;
        public ImageView ivSos;
    }

    @Override
    public void onFirmwareInfoLoaded(String devId, DevFirmwareInfoBean devFirmwareInfoBean) {
        ButtonTouch btnSettingDot = (ButtonTouch) listView.findViewWithTag("setting:" + devId);
        if (devFirmwareInfoBean != null && btnSettingDot != null) {
            btnSettingDot.setShowRightRecondRedTip(true);
        } else if (btnSettingDot != null) {
            btnSettingDot.setShowRightRecondRedTip(false);
        }
    }

    /**
     * Camera-less types hand off to the battery and wake-state path, which also sets the play
     * icon. Other types show play only when the device is online, is neither an NVR type nor an
     * NVR device, and is not multi-channel.
     */
    public final void updatePlayIcon(DeviceViewHolder holder, String devId,
                                     int position, boolean awaysOn) {
        int deviceType = deviceInfos.get(position).st_7_nType;
        if (updateBatteryView(holder, devId, position, deviceType)) return;

        boolean show = awaysOn
                && !DeviceTypeUtil.isNvrType(deviceType)
                && !DeviceTypeUtil.isNvrDevice(activity, devId)
                && !ChannelInfoManager.getInstance().isMultiChannel(activity, devId);
        holder.ivPlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true when updateBatteryAndState has already handled a camera-less row. Otherwise it
     * hides the battery and resets the wake animation so a recycled row drops the previous
     * device's state, then returns false.
     */
    public final boolean updateBatteryView(DeviceViewHolder holder, String devId, int position, int deviceType) {
        if (CacheUtils.isCameraLess(deviceType)) {
            updateBatteryAndState(holder, position, devId);
            return true;
        }
        holder.batteryView.setVisibility(View.GONE);
        IDRWeakWaitNoTxtView weakView = holder.idrAnimView;
        if (weakView != null) {
            weakView.reset();
        }
        return false;
    }

    /**
     * Decides which action bars and buttons a row shows from ownership and permissions. It runs
     * after updateDeviceActions, so it can hide bars that method showed. A shared device never
     * shows the share entry, and an owned device always shows its full bar.
     */
    public final void updateShareVisibility(View view, DeviceViewHolder holder, SDBDeviceInfo deviceInfo) {
        if (holder == null) {
            return;
        }

        if (deviceInfo.isSharedDev()) {
            holder.llShare.setVisibility(View.GONE);
            // A shared device without modify-config, cloud-web and alarm-push permission hides
            // both the camera bar and the IoT bar.
            if (!deviceInfo.hasPermissionModifyConfig() &&
                    !deviceInfo.hasPermissionViewCloudWeb() &&
                    !deviceInfo.hasPermissionAlarmPush()) {
                holder.llDev.setVisibility(View.GONE);
                holder.llDevIot.setVisibility(View.GONE);
            } else {
                if (DeviceTypeUtil.isIotType(deviceInfo.st_7_nType)) {
                    holder.llDevIot.setVisibility(View.VISIBLE);
                    holder.llIotFun2.setVisibility(View.VISIBLE);
                } else {
                    holder.llDev.setVisibility(View.VISIBLE);
                }
                // For a shared device, modify-config permission alone controls the setting button,
                // the IoT function row and the IoT add entry. The IoT row's weight sum is 4 when
                // those entries are visible and 1 otherwise.
                if (deviceInfo.hasPermissionModifyConfig()) {
                    holder.btnSetting.setVisibility(View.VISIBLE);
                    holder.ivAlarmSetLine.setVisibility(View.VISIBLE);
                    holder.llIotFun.setVisibility(View.VISIBLE);
                    holder.iotViewLine.setVisibility(View.VISIBLE);

                    holder.llIotAdd.setVisibility(View.VISIBLE);
                    holder.btnIotAdd.setVisibility(View.VISIBLE);
                    holder.ivIotAlarmSetLine.setVisibility(View.VISIBLE);
                    holder.llIotFun2.setWeightSum(4);

                } else {
                    holder.btnSetting.setVisibility(View.GONE);
                    holder.ivAlarmSetLine.setVisibility(View.GONE);
                    holder.llIotFun.setVisibility(View.GONE);
                    holder.iotViewLine.setVisibility(View.GONE);

                    holder.llIotAdd.setVisibility(View.GONE);
                    holder.btnIotAdd.setVisibility(View.GONE);
                    holder.ivIotAlarmSetLine.setVisibility(View.GONE);
                    holder.llIotFun2.setWeightSum(1);
                }
            }
        } else {
            // An owned IoT device shows the full IoT bar with weight sum 4. An owned camera device
            // shows the camera bar, share and setting.
            if (DeviceTypeUtil.isIotType(deviceInfo.st_7_nType)) {
                holder.llIotFun.setVisibility(View.VISIBLE);
                holder.iotViewLine.setVisibility(View.VISIBLE);
                holder.llIotFun2.setVisibility(View.VISIBLE);

                holder.llIotAdd.setVisibility(View.VISIBLE);
                holder.btnIotAdd.setVisibility(View.VISIBLE);
                holder.ivIotAlarmSetLine.setVisibility(View.VISIBLE);
                holder.llIotFun2.setWeightSum(4);


            } else {
                holder.llDev.setVisibility(View.VISIBLE);
                holder.llShare.setVisibility(View.VISIBLE);
                holder.btnSetting.setVisibility(View.VISIBLE);
                holder.ivAlarmSetLine.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets the fisheye overlay from the thumbnail file's EXIF header, starts an asynchronous
     * bitmap load, and hides the thumbnail for NVR types or devices with more than one stored
     * channel. An empty device id hides the thumbnail without touching the file.
     */
    public final void updateThumbnail(DeviceViewHolder holder, String devId, int position) {
        if (!StringUtils.isStringNULL(devId)) {
            int deviceType = deviceInfos.get(position).st_7_nType;
            if (deviceType == 10 ||
                    deviceType == 9 ||
                    deviceType == 17) {
                holder.ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = MyApplication.THUMBNAIL_PATH;
            // The thumbnail path is THUMBNAIL_PATH, a separator, the device id and "_0.jpg".
            String picName = path + File.separator + devId + "_0" + ".jpg";

            //判断是否为鱼眼
            SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(picName);

            if (null != frame) {
                if (frame instanceof SDK_FishEyeFrameSW) {
                    StreamType type = FrameWrapper.getStreamType((((SDK_FishEyeFrameSW) frame).st_1_lensType));
                    if (type == StreamType.GENERAL_360VR) {
                        holder.ivFishEyeCover.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivFishEyeCover.setVisibility(View.GONE);
                    }
                } else {
                    holder.ivFishEyeCover.setVisibility(View.GONE);
                }

            } else {
                holder.ivFishEyeCover.setVisibility(View.GONE);
            }

            // The task runs on a thread pool through executeOnExecutor rather than AsyncTask's
            // default executor.
            final Executor ex = Executors.newCachedThreadPool();
            ThumbnailLoadTask loadTask = new ThumbnailLoadTask(activity, holder.ivThumbnail, holder.tvName,
                    picName);
            loadTask.executeOnExecutor(ex);

            // The channel count comes from the same "device_chn_count" preference that
            // updateChannels uses. A multi-channel device shows the channel pager instead of a
            // thumbnail.
            int i = SharedPrefsHelper.getInstance(activity).getInt("device_chn_count" + devId,
                    0);
            if (DeviceTypeUtil.isNvrType(deviceType)
                    || i > 1) {
                holder.ivThumbnail.setVisibility(View.GONE);
                holder.ivFishEyeCover.setVisibility(View.GONE);
            } else {
                holder.ivThumbnail.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes a thumbnail off the UI thread and applies it only if the image view still belongs to
     * the same file. This matters because the list recycles the view for other devices while
     * loading.
     */
    public class ThumbnailLoadTask extends AsyncTask<Void, Integer, Integer> {
        public ImageView imageView;
        public Bitmap bitmap = null;
        public String path;

        public ThumbnailLoadTask(Context context, ImageView imageView, TextView textView,
                                 String path) {
            this.imageView = imageView;
            this.path = path;
            // Tagging the view with the path marks it as owned by this load. A later bind for
            // another device overwrites the tag, which makes this task's result stale.
            this.imageView.setTag(path);
            String cacheKey = MyApplication.APP_CACHE_BITMAP_LIST_KEY;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Decoded with bounds of 352 by 288 pixels, passed to ImageLoader.loadBitmap.
            bitmap = ImageLoader.loadBitmap(path, 352, 288);
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            // A result is applied only when the view's tag still equals this task's path.
            // Otherwise the bitmap is dropped, so a slow load cannot overwrite a newer device's
            // thumbnail.
            String path0 = (String) imageView.getTag();
            if (path0 != null && path.equals(path0)) {
                Bitmap bitmap0 = (Bitmap) imageView.getTag(R.id.state_tv);
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                    // The file's modification time and the shown bitmap are kept under the keyed
                    // tags R.id.imageview and R.id.state_tv.
                    Long lastModifyTime = new File(path).lastModified();
                    imageView.setTag(R.id.imageview, lastModifyTime);
                    imageView.setTag(R.id.state_tv, bitmap);

                } else {
                    // A failed or recycled decode clears the cached bitmap tag and shows the
                    // monitor_bg placeholder.
                    imageView.setTag(R.id.state_tv, null);
                    imageView.setImageResource(R.drawable.monitor_bg);
                }
            } else {
                if (bitmap != null) {
                    bitmap = null;
                }
            }
        }
    }

    /**
     * Hides the flow and cloud action areas up front, then queries the "xmc.service" info
     * asynchronously. The callback can arrive after the row was recycled for another device, so
     * refreshCloud prefers views found by tag over the captured holder. A null result leaves both
     * areas hidden.
     */
    public final void loadCloudInfo(DeviceViewHolder holder, String devId, int position, SDBDeviceInfo deviceInfo) {
        holder.llFlowState.setVisibility(View.GONE);
        holder.rlDevAction.setVisibility(View.GONE);

        ChannelInfoManager.getInstance().queryCloudInfo(activity, devId, false,
                new OnDetectionResultCallback<Map<String, Object>>() {
                    @Override
                    public void onResult(Map<String, Object> results) {
                        if (results == null) {
                            return;
                        }

                        String cloudId = null;
                        if (results.containsKey("devId")) {
                            cloudId = (String) results.get("devId");
                        }

                        // A missing "xmc.css.vid.enable" key counts as false. When present, its
                        // value is cast to boolean.
                        boolean podcastFlag = results.containsKey("xmc.css.vid.enable") ?
                                (boolean) results.get("xmc.css.vid.enable") : false;
                        // cloudStatus is the value from getChannelCount on the result map.
                        // refreshCloud understands -1 and 0 as hidden and 1, 2 and 3 as shown.
                        int cloudStatus = ChannelInfoManager.getInstance().getChannelCount(results);

                        if (deviceInfo.hasPermissionViewCloudWeb()) {
                            refreshCloud(holder, deviceInfo, cloudStatus);
                        }

                        if (podcastFlag) {
                            boolean isShowRemind = stateManager.hasPendingAlarmTip(activity, devId);
                            // The reminder shows only when the list is not scrolling, stateManager
                            // reports a pending tip and the user has alarm-push permission. A
                            // shared device must also have share state 1. Confirming it sends
                            // action 1 for the captured position.
                            if (!scrolling && isShowRemind
                                    && deviceInfo.hasPermissionAlarmPush()
                                    && !(deviceInfo.isSharedDev()
                                    && deviceInfo.getOtherShareDevUserBean().getShareState() != 1)) {
                                String content = String.format(FunSDK.TS("TR_Please_Open_Alarm"), devId);
                                DialogHelper.showOptionalTextTwoButtonDialog(activity, content, FunSDK.TS("TR_Confirm_pl"), FunSDK.TS("cancel"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        lastAction = 1;
                                        if (actionListener != null) {
                                            actionListener.onAction(lastAction, position, 0);
                                        }
                                    }
                                }, null);

                                // The tip is marked as shown as soon as the dialog opens, whatever
                                // the user chooses, so later binds do not show it again.
                                stateManager.markAlarmTipShown(activity, devId);
                            }
                        }
                        if (results.containsKey("net.cellular.support") && deviceInfo.hasPermissionViewCloudWeb()) {
                            updateCellularInfo(holder, cloudId, results);
                        }
                    }

                }, "xmc.service");
    }

    /**
     * Turns the cellular keys into updateFlowButton arguments. Unsupported hides the flow area,
     * and supported but disabled shows the not-open icon. Otherwise used and storage space are
     * parsed from non-empty strings, and the plan counts as expired unless the expiration time is
     * in the future.
     */
    public final void updateCellularInfo(DeviceViewHolder holder, String cloudId, Map<String, Object> results) {
        try {
            boolean support = false;
            boolean enable = false;
            // Expired by default: a result without an expiration key always shows the run-out
            // state.
            boolean isExpire = true;
            float used = 0;
            float space = 0;

            if (results.containsKey("net.cellular.support")) {
                support = (boolean) results.get("net.cellular.support");
                if (!support) {
                    updateFlowButton(holder, false, false, 0, 0, true);
                    return;
                }
            }
            if (results.containsKey("net.cellular.enable")) {
                enable = (boolean) results.get("net.cellular.enable");
                if (!enable) {
                    updateFlowButton(holder, true, false, 0, 0, true);
                    return;
                }
            }

            if (results.containsKey("net.cellular.used")) {
                Object o = results.get("net.cellular.used");
                if (o instanceof String && !StringUtils.isStringNULL((String) o)) {
                    used = Float.parseFloat((String) o);
                }
            }


            if (results.containsKey("net.cellular.expirationtime")) {

                // The expiration time is compared in epoch seconds. A value 3600 above the current
                // second keeps isExpire false, while 0 or a past second leaves it true.
                long expireTime = Long.parseLong(results.get("net.cellular.expirationtime").toString());
                if (expireTime > 0 && (expireTime - (System.currentTimeMillis() / 1000)) > 0) {
                    isExpire = false;
                }

            }


            if (results.containsKey("net.cellular.storagespace")) {
                Object o = results.get("net.cellular.storagespace");
                if (o instanceof String && !StringUtils.isStringNULL((String) o)) {
                    space = Float.parseFloat((String) o);
                }
            }

            updateFlowButton(holder, support, enable, used, space, isExpire);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows share status text for records with an OtherShareDevUserBean, and sizes the
     * btnWndEnable window to 16:9 when it is visible. A row that has not been measured yet (width
     * 0) schedules notifyDataSetChanged on the main looper after 500 ms and returns. The whole
     * list is rebound then, and the same check repeats until the row has a width.
     */
    public final void updateShareState(DeviceViewHolder holder, View view, int position) {
        int width = view.getWidth();
        if (width == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> notifyDataSetChanged(), 500);
            return;
        }

        if (holder == null
                || view == null || deviceInfos == null
                || deviceInfos.isEmpty()
                || position >= deviceInfos.size()) {
            return;
        }
        SDBDeviceInfo deviceInfo = deviceInfos.get(position);
        if (deviceInfo != null && deviceInfo.getOtherShareDevUserBean() != null) {
            OtherShareDevUserBean bean = deviceInfo.getOtherShareDevUserBean();
            StringBuffer buffer = new StringBuffer();
            int state = bean.getShareState();
            // State 0 and state 2 keep the btnWndEnable window visible and state 1 hides it. Any
            // other state leaves the text empty and the visibility from the previous bind.
            switch (state) {
                case 0:
                    buffer.append(FunSDK.TS("TR_Shared_Click_Accpet_Share"));
                    holder.btnWndEnable.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    buffer.append(FunSDK.TS("TR_Other_Share"));
                    holder.btnWndEnable.setVisibility(View.GONE);
                    break;
                case 2:
                    buffer.append(FunSDK.TS("TR_Shared_Reject"));
                    holder.btnWndEnable.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            if (holder.btnWndEnable.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams params = holder.btnWndEnable.getLayoutParams();
                if (params != null) {
                    params.width = screenWidth;
                    // Height is width*9/16 in integer math: a 1080-pixel screen gives 9720/16 =
                    // 607.
                    params.height = params.width * 9 / 16;
                }
            }

            holder.tvShareState.setText(buffer.toString());
        } else {
            holder.btnWndEnable.setVisibility(View.GONE);
            holder.tvShareState.setText("");
        }
    }

    /**
     * Picks the channel layout: a stored channel count above 1 binds that many windows. An NVR
     * type or a multi-channel device without a stored count binds 4, and any other device hides
     * the pager and indicator. The SOS animation is then synced to the IoT events that
     * wakeController reports for the device.
     */
    public final void updateChannels(String devId, DeviceViewHolder holder, int position) {
        if (!StringUtils.isStringNULL(devId) &&
                position < deviceInfos.size()) {

            int deviceType = deviceInfos.get(position).st_7_nType;

            int chns = SharedPrefsHelper.getInstance(activity).getInt("device_chn_count" + devId, 0);
            if (chns > 1) {
                bindMultiChannel(devId, holder, chns);
            } else if (DeviceTypeUtil.isNvrType(deviceType) ||
                    ChannelInfoManager.getInstance().isMultiChannel(activity, devId)) {
                bindMultiChannel(devId, holder, 4);
            } else {
                holder.vpMoreChn.setVisibility(View.GONE);
                holder.indicatorView.setVisibility(View.GONE);
            }

            // The same show-and-start or hide-and-stop rule as onIotEvents, applied while binding,
            // so a recycled row does not keep the previous device's animation.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivSos.getDrawable();
            List<IOTEvents> events = wakeController.getIotEvents(devId);
            if (events != null && events.size() > 0) {
                holder.ivSos.setVisibility(View.VISIBLE);
                if (animationDrawable != null
                        && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                holder.ivSos.setVisibility(View.GONE);
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
            }
        }
    }

    /**
     * Both setting buttons show the cloud red tip only when the device is online, the user may
     * modify config, and cloudManager has a tip for this id.
     */
    public final void updateSettingRedTip(String devId, DeviceViewHolder holder, boolean awaysOn, SDBDeviceInfo deviceInfo) {
        holder.btnSetting.setShowRightRecondRedTip(awaysOn
                && deviceInfo.hasPermissionModifyConfig()
                && cloudManager.hasCloudRedTip(devId));
        holder.btnIotSetting.setShowRightRecondRedTip(awaysOn
                && deviceInfo.hasPermissionModifyConfig()
                && cloudManager.hasCloudRedTip(devId));
    }

    /**
     * The message action areas on both the camera row and the IoT row need a logged-in user with
     * alarm-push permission.
     */
    public final void updateAlarmEntry(DeviceViewHolder holder, SDBDeviceInfo deviceInfo) {
        boolean isPushMessage = DataCenter.getInstance().isLoggedIn(activity)
                && deviceInfo.hasPermissionAlarmPush();

        //推送消息
        {
            holder.btnMsg.setImageResource(R.drawable.icon_cloud_action_select);
            holder.llDevAction.setVisibility(isPushMessage ? View.VISIBLE : View.GONE);
            holder.llIotAction.setVisibility(isPushMessage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Guard icons and the no-disturb badge are updated only for logged-in users with alarm-push
     * permission on non-camera-less types. Otherwise only the badge is hidden, and the guard
     * buttons keep their current icons.
     */
    public final void updateGuardState(DeviceViewHolder holder, String devId, SDBDeviceInfo deviceInfo, boolean awaysOn) {
        boolean isPushGuard = DataCenter.getInstance().isLoggedIn(activity)
                && deviceInfo.hasPermissionAlarmPush()
                && !CacheUtils.isCameraLess(deviceInfo.st_7_nType);
        //推送布防
        if (isPushGuard) {

            updateGuardButton(devId, holder.btnGuard, awaysOn);
            updateGuardButton(devId, holder.btnIotGuard, awaysOn);
            boolean noDisturb = stateManager.isNoDisturb(devId);
            if (awaysOn && noDisturb) {
                holder.ivNoDisturb.setVisibility(View.VISIBLE);
            } else {
                holder.ivNoDisturb.setVisibility(View.GONE);
            }

        } else {

            holder.ivNoDisturb.setVisibility(View.GONE);

        }
    }

    /**
     * The guard entry is shown for alarm-push or modify-config permission. This is broader than
     * updateGuardState, so a config-only user sees the entry without a refreshed guard icon.
     */
    public final void updateGuardEntry(DeviceViewHolder holder, SDBDeviceInfo deviceInfo) {
        boolean isPushGuard = DataCenter.getInstance().isLoggedIn(activity)
                && (deviceInfo.hasPermissionAlarmPush()
                || deviceInfo.hasPermissionModifyConfig())
                && !CacheUtils.isCameraLess(deviceInfo.st_7_nType);
        //推送布防
        {
            holder.llGuard.setVisibility(isPushGuard ? View.VISIBLE : View.GONE);
            holder.llIotGuard.setVisibility(isPushGuard ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Sizes the item's second child to the screen width at 16:9, then requests layout on both the
     * item and the row so the new size applies on this pass. It does nothing to the size when
     * screenWidth is 0.
     */
    public final void adjustItemLayout(View view, DeviceViewHolder holder) {

        View itemView = holder.rlItemView.getChildAt(1);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        if (params != null && screenWidth > 0) {
            params.width = screenWidth;
            params.height = params.width * 9 / 16;

        }
        holder.rlItemView.requestLayout();
        view.requestLayout();
    }

    /**
     * Applies the online or offline skin to the name background, setting buttons and IoT buttons,
     * and shows the IoT bar or the camera bar by type. The help area shows only for offline
     * devices whose type is an offline-help type.
     */
    public final void updateDeviceActions(DeviceViewHolder holder, int nType, boolean awaysOn, String devId) {

        holder.rlHelp.setVisibility((awaysOn || !DeviceTypeUtil.isOfflineHelpType(nType)) ? View.GONE : View.VISIBLE);

        if (awaysOn) {

            holder.tvName.setBackgroundResource(R.drawable.ic_main_dev_list_dev_name_bg);
            //设置的图标
            holder.btnSetting.setNormalResource(R.drawable.ic_main_dev_list_set_sel);
            holder.btnSetting.setSelectResource(R.drawable.ic_main_dev_list_set_sel);
            holder.btnSetting.setValue(0);

            holder.btnIotSetting.setNormalResource(R.drawable.ic_main_dev_list_set_sel);
            holder.btnIotSetting.setSelectResource(R.drawable.ic_main_dev_list_set_sel);
            holder.btnIotSetting.setValue(0);

            // IoT state 0, 1 and 2 select the disarm, leave-home and at-home drawables. Any other
            // value shows all three as normal.
            int iot_state = iotStateManager.getIotState(devId);


            holder.btnIotAdd.setImageResource(R.drawable.ic_dev_iot_add);

            holder.btnIotLeaveHome.setImageResource(iot_state == 1 ? R.drawable.ic_dev_iot_leave_home_sel : R.drawable.ic_dev_iot_leave_home_nor);

            holder.btnIotAtHome.setImageResource(iot_state == 2 ? R.drawable.ic_dev_iot_at_home_sel : R.drawable.ic_dev_iot_at_home_nor);

            holder.btnIotDisarm.setImageResource(iot_state == 0 ? R.drawable.ic_dev_iot_disarm_sel : R.drawable.ic_dev_iot_disarm_nor);

            holder.btnIotSceneSet.setImageResource(R.drawable.ic_dev_iot_scene_set_sel);

        } else {
            holder.tvName.setBackgroundResource(R.drawable.ic_main_dev_list_dev_name_bg_offline);


            holder.btnSetting.setNormalResource(R.drawable.ic_main_dev_list_set_offline);
            holder.btnSetting.setSelectResource(R.drawable.ic_main_dev_list_set_offline);
            holder.btnSetting.setValue(0);

            holder.btnIotSetting.setNormalResource(R.drawable.ic_main_dev_list_set_offline);
            holder.btnIotSetting.setSelectResource(R.drawable.ic_main_dev_list_set_offline);
            holder.btnIotSetting.setValue(0);


            holder.btnIotAdd.setImageResource(R.drawable.ic_dev_iot_add_offline);

            holder.btnIotLeaveHome.setImageResource(R.drawable.ic_dev_iot_leave_home_nor_offline);

            holder.btnIotAtHome.setImageResource(R.drawable.ic_dev_iot_at_home_nor_offline);

            holder.btnIotDisarm.setImageResource(R.drawable.ic_dev_iot_disarm_nor_offline);

            holder.btnIotSceneSet.setImageResource(R.drawable.ic_dev_iot_scene_set_nor);

        }


        // Online IoT devices ask iotStateManager to sync their mode on every bind. The icons above
        // use the state known before that sync.
        if (DeviceTypeUtil.isIotType(nType)) {
            holder.llDevIot.setVisibility(View.VISIBLE);
            holder.llDev.setVisibility(View.GONE);

            if (awaysOn) {
                iotStateManager.syncIotState(devId);
            }
        } else {
            holder.llDevIot.setVisibility(View.GONE);
            holder.llDev.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Non-camera-less types set the state button and logo from the online flag. Camera-less types
     * get theirs from updateBatteryAndState, through updatePlayIcon.
     */
    public final void updateOnlineState(DeviceViewHolder holder, String devId, int position, boolean awaysOn) {
        boolean isAdd = CacheUtils.isCameraLess(deviceInfos.get(position).st_7_nType);

        if (!isAdd) {
            if (awaysOn) {

                holder.btnDevState.setSelectedBg(R.drawable.icon_online);
                holder.btnDevState.setBtnValue(1);
                holder.btnLogo.setBtnValue(1);
            } else {
                holder.btnDevState.setBtnValue(0);
                holder.btnLogo.setBtnValue(0);
            }
        }

        updatePlayIcon(holder, devId, position, awaysOn);

    }

    /**
     * The panoramic button needs the stored PTZ support flag, modify-config permission from
     * DataCenter, an online device and a non-camera-less type; e.g. a supported but offline camera
     * hides it.
     */
    public final void updatePanoramicButton(DeviceViewHolder holder, String devId, int position, boolean awaysOn) {
        //云台是否支持
        boolean isSupport = SharedPrefsHelper.getInstance(activity).getBoolean("is_support_panoramicPTZ" + devId,
                false);
        isSupport = (isSupport && DataCenter.getInstance().hasModifyConfigPermission(devId) && awaysOn
                && !CacheUtils.isCameraLess(deviceInfos.get(position).st_7_nType));
        holder.ivPanoramic.setVisibility(isSupport ? View.VISIBLE : View.GONE);
    }

    /**
     * NVR and multi-channel devices hide both the signal icon and the state button. Camera-less or
     * offline devices show the state button instead of the signal. Online devices otherwise read
     * the level that PanelListener holds.
     */
    public final void updateSignalIcon(String devId, DeviceViewHolder holder, boolean awaysOn, int position) {
        int nType = deviceInfos.get(position).st_7_nType;
        boolean isNvr = DeviceTypeUtil.isNvrType(nType) ||
                DeviceTypeUtil.isNvrDevice(activity, devId) ||
                ChannelInfoManager.getInstance().isMultiChannel(activity, devId);

        //网络强度
        if (isNvr) {
            holder.ivSignal.setImageResource(R.drawable.icon_offline);
            holder.btnDevState.setVisibility(View.GONE);
            holder.ivSignal.setVisibility(View.GONE);
        } else if (CacheUtils.isCameraLess(nType)
                || !awaysOn) {

            holder.ivSignal.setImageResource(R.drawable.icon_offline);
            holder.btnDevState.setVisibility(View.VISIBLE);
            holder.ivSignal.setVisibility(View.GONE);
        } else {


            // Marks the device as wanting signal updates before reading the level, so
            // onSignalChanged can keep the icon current afterwards.
            panelListener.setSignalActive(devId, true);
            int signalLevel = panelListener.getSignalLevel(devId);
            // Level 5 or more shows icon 0, and a negative level falls back to the state button:
            // level 3 shows signal_3, and level -1 hides the signal.
            if (signalLevel >= signalIcons.length) {
                signalLevel = 0;
            } else if (signalLevel < 0) {
                holder.ivSignal.setVisibility(View.GONE);
                holder.btnDevState.setVisibility(View.VISIBLE);
                return;
            }

            holder.btnDevState.setVisibility(View.GONE);
            holder.ivSignal.setVisibility(View.VISIBLE);
            holder.ivSignal.setImageResource(signalIcons[signalLevel]);

        }

    }

    /**
     * Shows or hides the no-disturb badge of an attached row in place. A null id or a row that is
     * not attached is ignored.
     */
    public void updateNoDisturbIcon(String devId, boolean reversChecked) {

        if (devId == null) {
            return;
        }

        ImageView viewDisturb = (ImageView) listView.findViewWithTag("iv_no_disturb:" + devId);
        if (viewDisturb == null) {
            return;
        }
        viewDisturb.setVisibility(reversChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Views are looked up by tag built from deviceInfo.getSN(), falling back to the holder's views
     * when no attached view carries that tag. Statuses 1 to 3 show the action area with their own
     * colour and icon. Status 1 leaves the status image unchanged, -1 and 0 hide the area, and
     * other values change nothing.
     */
    public final void refreshCloud(DeviceViewHolder holder, SDBDeviceInfo deviceInfo, int cloudStatus) {

        ButtonTouch btncloud = (ButtonTouch) listView.findViewWithTag("btn_cloud:" + deviceInfo.getSN());
        ImageView imgCloudStatus = (ImageView) listView.findViewWithTag("iv_cloud:" + deviceInfo.getSN());
        RelativeLayout rlDevAction = (RelativeLayout) listView.findViewWithTag("rl_dev_action:" + deviceInfo.getSN());

        if (btncloud == null) {
            btncloud = holder.btnCloud;

        }

        if (imgCloudStatus == null) {
            imgCloudStatus = holder.ivCloudState;
        }

        if (rlDevAction == null) {
            rlDevAction = holder.rlDevAction;
        }

        switch (cloudStatus) {
            case 1:
                rlDevAction.setVisibility(View.VISIBLE);
                btncloud.setTextColor(activity.getResources().getColor(R.color.theme_color));
                btncloud.setImageResource(R.drawable.cloud_using);
                break;

            case 2:
                rlDevAction.setVisibility(View.VISIBLE);
                btncloud.setTextColor(activity.getResources().getColor(R.color.invalid_red));
                btncloud.setImageResource(R.drawable.cloud_invalid);
                imgCloudStatus.setImageResource(R.drawable.cloud_state_expire);
                break;

            case 3:
                rlDevAction.setVisibility(View.VISIBLE);
                btncloud.setTextColor(activity.getResources().getColor(R.color.menu_text_color));

                btncloud.setImageResource(R.drawable.cloud_unsupport);

                imgCloudStatus.setImageResource(R.drawable.cloud_state_subscribe);
                break;

            case -1:
            case 0:
                rlDevAction.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // A positive status shows the cloud red dot only while the "is_first_show_cloud"
        // preference is true and the status image is not visible. Any other status clears it.
        if (cloudStatus > 0) {
            boolean isFirstShow = SharedPrefsHelper.getInstance(activity).getBoolean("is_first_show_cloud", true);
            if (isFirstShow && imgCloudStatus.getVisibility() != View.VISIBLE) {
                btncloud.setShowRightRecondRedTip(true);
            } else {
                btncloud.setShowRightRecondRedTip(false);
            }
        } else {
            btncloud.setShowRightRecondRedTip(false);
        }
    }

    /**
     * Shows the flow area only when cellular is supported. The icon and text colour are then
     * chosen in this order: not enabled, expired or used up, more than 80% used, normal.
     */
    public final void updateFlowButton(DeviceViewHolder holder, boolean support, boolean enable, float used, float space, boolean isExpire) {
        holder.llFlowState.setVisibility(support ? View.VISIBLE : View.GONE);
        if (support) {
            //未开启流量
            if (!enable) {
                holder.btnFlow.setNormalResource(R.drawable.ic_main_dev_list_flow_not_open_nor);
                holder.btnFlow.setSelectResource(R.drawable.ic_main_dev_list_flow_not_open_nor);
                holder.btnFlow.setNormalTextColor(activity.getResources().getColor(R.color.menu_text_color));
                holder.btnFlow.setSelectTextColor(activity.getResources().getColor(R.color.menu_text_color));
                // expired, used up, or no storage space
            } else if (isExpire || used >= space || space <= 0) {
                holder.btnFlow.setNormalResource(R.drawable.ic_main_dev_list_flow_run_out_nor);
                holder.btnFlow.setSelectResource(R.drawable.ic_main_dev_list_flow_run_out_nor);
                holder.btnFlow.setNormalTextColor(activity.getResources().getColor(R.color.record_alarm_color));
                holder.btnFlow.setSelectTextColor(activity.getResources().getColor(R.color.menu_text_color));
                //流量已用比例大于80%
            } else if ((used / space) > 0.8) {
                holder.btnFlow.setNormalResource(R.drawable.ic_main_dev_list_flow_low_20_percent_nor);
                holder.btnFlow.setSelectResource(R.drawable.ic_main_dev_list_flow_low_20_percent_nor);
                holder.btnFlow.setNormalTextColor(activity.getResources().getColor(R.color.warning_orange));
                holder.btnFlow.setSelectTextColor(activity.getResources().getColor(R.color.menu_text_color));
            } else {
                holder.btnFlow.setNormalResource(R.drawable.ic_main_dev_list_flow_nor);
                holder.btnFlow.setSelectResource(R.drawable.ic_main_dev_list_flow_nor);
                holder.btnFlow.setNormalTextColor(activity.getResources().getColor(R.color.theme_color));
                holder.btnFlow.setSelectTextColor(activity.getResources().getColor(R.color.menu_text_color));
            }
            holder.btnFlow.setValue(0);
        }
    }

    public final void updateLogo(DeviceViewHolder holder, int nType, String devId) {

        // IDR types (`isIdrType`, door locks among them) and door-lock types are checked before
        // the type switch and take precedence over it.
        if (CacheUtils.isIdrType(nType)) {
            holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_idr_offline);
            holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_idr);
            return;
        }

        if (CacheUtils.isDoorlockType(nType)) {
            holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_doorlock_offline);
            holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_doorlock);
            return;
        }

        // Type 0 shows the NVR logo for NVR or multi-channel devices and the IPC logo otherwise.
        // The listed numeric codes have fixed logos. Any other type checks IoT, then
        // multi-channel, then falls back to IPC.
        switch (nType) {

            case 0:
                if (DeviceTypeUtil.isNvrDevice(activity, devId) ||
                        ChannelInfoManager.getInstance().isMultiChannel(activity, devId)) {
                    holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_nvr_offline);
                    holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_nvr);
                } else {
                    holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_ipc_offline);
                    holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_ipc);
                }
                break;

            case 20:
                holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_ufo_offline);
                holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_ufo);

                break;

            case 22:
            case 286326838:
            case 288423976:
            case 288423977:
            case 288423984:
                holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_bullet_offline);
                holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_bullet);
                break;

            case 305201154:
                holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_wifi_nvr_offline);
                holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_wifi_nvr);
                break;
            case 305201153:
                holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_wbs_offline);
                holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_wbs);
                break;
            case 305201155:
                holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_wbs_iot_offline);
                holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_wbs_iot);
                break;
            default:
                if (DeviceTypeUtil.isIotType(nType)) {
                    holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_wbs_iot_offline);
                    holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_wbs_iot);
                } else if (ChannelInfoManager.getInstance().isMultiChannel(activity, devId)) {
                    //nvr
                    holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_nvr_offline);
                    holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_nvr);
                } else {
                    holder.btnLogo.setNormalBg(R.drawable.ic_dev_logo_ipc_offline);
                    holder.btnLogo.setSelectedBg(R.drawable.ic_dev_logo_ipc);
                }
                break;

        }
    }

    /**
     * Shows the guard as selected only when the device is online and stateManager reports the
     * guard enabled. The value is reset to 0 after the resource change, as the other ButtonTouch
     * updates here do.
     */
    public final void updateGuardButton(String devId, ButtonTouch btnGuard, boolean awaysOn) {

        boolean isActive = stateManager.isGuardEnabled(devId);

        if (awaysOn && isActive) {
            btnGuard.setNormalResource(R.drawable.ic_main_dev_list_guard_sel);
        } else {
            btnGuard.setNormalResource(R.drawable.ic_main_dev_list_guard_nor);
        }
        btnGuard.setValue(0);
    }

    /**
     * Updates the camera-row guard button of an attached row in place. The IoT guard button is not
     * reached by this tag, and a null id or a row that is not attached is ignored.
     */
    public void updateAlarmButton(String devId, boolean isActive) {
        if (devId == null) {
            return;
        }

        ButtonTouch btnAlarm = (ButtonTouch) listView.findViewWithTag("alarm_set:" + devId);
        if (btnAlarm == null) {
            return;
        }

        if (isActive) {
            btnAlarm.setNormalResource(R.drawable.ic_main_dev_list_guard_sel);
        } else {
            btnAlarm.setNormalResource(R.drawable.ic_main_dev_list_guard_nor);
        }

        btnAlarm.setValue(0);

    }

    /**
     * Updates the three IoT mode buttons in place, using the same state mapping as
     * updateDeviceActions. It returns unless all three are attached.
     */
    public void updateIotButtons(String devId, int state) {
        ButtonTouch atHome = (ButtonTouch) listView.findViewWithTag("iot_at_home:" + devId);
        ButtonTouch leaveHome = (ButtonTouch) listView.findViewWithTag("iot_leave_home:" + devId);
        ButtonTouch disHome = (ButtonTouch) listView.findViewWithTag("iot_disarm:" + devId);
        if (atHome == null || leaveHome == null || disHome == null) {
            return;
        }
        switch (state) {
            case 0:
                disHome.setNormalResource(R.drawable.ic_dev_iot_disarm_sel);
                leaveHome.setNormalResource(R.drawable.ic_dev_iot_leave_home_nor);
                atHome.setNormalResource(R.drawable.ic_dev_iot_at_home_nor);

                break;
            case 1:

                disHome.setNormalResource(R.drawable.ic_dev_iot_disarm_nor);
                leaveHome.setNormalResource(R.drawable.ic_dev_iot_leave_home_sel);
                atHome.setNormalResource(R.drawable.ic_dev_iot_at_home_nor);
                break;
            case 2:
                disHome.setNormalResource(R.drawable.ic_dev_iot_disarm_nor);
                leaveHome.setNormalResource(R.drawable.ic_dev_iot_leave_home_nor);
                atHome.setNormalResource(R.drawable.ic_dev_iot_at_home_sel);
                break;
            default:

                disHome.setNormalResource(R.drawable.ic_dev_iot_disarm_nor);
                leaveHome.setNormalResource(R.drawable.ic_dev_iot_leave_home_nor);
                atHome.setNormalResource(R.drawable.ic_dev_iot_at_home_nor);
                break;
        }
        disHome.setValue(0);
        leaveHome.setValue(0);
        atHome.setValue(0);

    }


    /**
     * Shows the battery percentage only when a level is stored (0 or more) and the device is
     * online. It then sets the state button, logo, play icon and wake animation from the online
     * flag and the wake-state code.
     */
    public final void updateBatteryAndState(DeviceViewHolder holder, int position, String devId) {
        int batteryValue = CacheUtils.getBatteryLevel(holder.batteryView.getContext(), devId);
        if (batteryValue >= 0) {
            if (deviceInfos.get(position).isOnline) {
                // Only the low byte is used as the percentage: a stored 356 shows 356 & 0xFF =
                // 100.
                holder.batteryView.setPercent(batteryValue & 0xFF);
                holder.batteryView.setShowPercent(true);
                holder.batteryView.setCharging(false);
                holder.batteryView.setVisibility(View.VISIBLE);
            } else {
                holder.batteryView.setVisibility(View.GONE);
            }
        } else {
            holder.batteryView.setVisibility(View.GONE);
        }

        if (deviceInfos.get(position).isOnline) {
            holder.btnLogo.setBtnValue(1);
            holder.btnDevState.setBtnValue(1);
            switch (weakStateProvider.getWakeState(devId)) {
                case 10000:
                    holder.btnDevState.setSelectedBg(R.drawable.ic_sleep);
                    holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_AWAKEN);
                    holder.ivPlay.setVisibility(View.GONE);
                    break;
                case 10002:
                    holder.btnDevState.setSelectedBg(R.drawable.ic_sleep);
                    holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_WEAK_FAILURE);
                    holder.ivPlay.setVisibility(View.GONE);
                    break;
                case 10001:
                    holder.btnDevState.setSelectedBg(R.drawable.icon_online);
                    holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_WEAK_SUCCESS);
                    holder.ivPlay.setVisibility(View.VISIBLE);
                    break;
                case 10003:
                    if (CloudSessionHelper.isSessionActive(devId)) {
                        holder.btnDevState.setSelectedBg(R.drawable.icon_online);
                        holder.ivPlay.setVisibility(View.VISIBLE);
                        holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_WEAK_SUCCESS);
                    } else if (CloudSessionHelper.isSessionPending(devId)) {
                        holder.btnDevState.setSelectedBg(R.drawable.ico_un_wake_up);
                        holder.ivPlay.setVisibility(View.GONE);
                        holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_UN_WEAK_UP);
                    } else {
                        holder.btnDevState.setSelectedBg(R.drawable.ic_sleep);
                        holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_SLEEP);
                        holder.ivPlay.setVisibility(View.GONE);
                    }
                    break;
                case 10004:
                    holder.btnDevState.setSelectedBg(R.drawable.prepare_sleep);
                    holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_NO_WEAK);
                    holder.ivPlay.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Offline rows get the offline state icon, no play icon, the offline animation state
            // and logo value 0.
            holder.btnDevState.setSelectedBg(R.drawable.icon_offline);
            holder.ivPlay.setVisibility(View.GONE);
            holder.idrAnimView.setState(IDRWeakWaitNoTxtView.IdrState.IDR_OFF_LINE);
            holder.btnLogo.setBtnValue(0);
        }

    }

    /**
     * Supplies the wake state of a low-power device.
     */
    public interface WakeStateProvider {
        /**
         * Returns a wake-state code for the id. refreshDeviceState and updateBatteryAndState map
         * 10000 to 10004 to icons, and any other value leaves the row's wake visuals as they were.
         */
        int getWakeState(String deviceId);
    }

}
