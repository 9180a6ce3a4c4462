/*
 * Runs the home device list: it shows the user's devices in two lists that can be swapped, a
 * large-preview MyListView and a small, drag-sortable DragListView, both fed by
 * DeviceListPresenter. It routes taps, long presses and row buttons to preview, settings, cloud,
 * alarm-message, push and sharing screens. Setup runs in this order: onAttach creates the
 * presenter, onCreateContentView builds views, the doorbell manager and banners, onViewCreated
 * registers for EventBus, and onActivityCreated loads the saved sort mode and custom order before
 * initData wires adapters and listeners and sortAndSaveDevices orders the list. The presenter
 * reports list changes through onListChanged, and EventBus events drive the same refresh and
 * navigation paths. Many actions first open a device connection through DeviceEventListener and
 * only go on inside its onDeviceReady callback.
 */
package com.sydevia.fragment.device;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPOneKeyMaskVideoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.TimingSleepBean;
import com.lib.sdk.bean.XMUserInfoBean;
import com.lib.sdk.bean.bluetooth.XMBleInfo;
import com.lib.sdk.bean.share.DevShareQrCodeInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobeta.android.dslv.DragSortListView;
import com.mobile.base.BasePermissionFragment;
import com.mobile.lite.R;
import com.mobile.lite.WelcomePageActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRReceiverCall;
import com.xm.device.idr.entity.IDRStateResult;
import com.sydevia.activity.account.LoginConfirmActivity;
import com.sydevia.activity.adddevice.AddDeviceWithWifiBaseStationActivity;
import com.sydevia.activity.adddevice.GoogleScanQRCodeActivity;
import com.sydevia.activity.adddevice.RouteSettingActivity;
import com.sydevia.activity.adddevice.SearchDeviceByBleActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;
import com.sydevia.activity.alarm.AlarmMessActivity;
import com.sydevia.activity.alarm.view.AlarmPicVideoShowActivity;
import com.sydevia.activity.alarm.view.AlarmPicVideoShowPortraitActivity;
import com.sydevia.activity.cloud.view.CloudServerActivity;
import com.sydevia.activity.cloud.view.CloudServiceChannelListActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorPortraitActivity;
import com.sydevia.activity.localset.ThirdServiceActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.activity.monitor.view.NotPreviewActivity;
import com.sydevia.activity.playback.CloudPlayBackActivity;
import com.sydevia.activity.retrievepassword.view.RetrievePasswordActivity;
import com.sydevia.activity.share.view.ShareDevSetPermissionActivity;
import com.sydevia.activity.share.view.UserQueryActivity;
import com.sydevia.activity.wbs.view.WbsMonitorActivity;
import com.sydevia.data.DevicePojo;
import com.sydevia.data.MessageEvent;
import com.sydevia.data.ShareDevPermission;
import com.sydevia.data.XMBannerInfoBean;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.alarm.view.DevAlarmPushSetActivity;
import com.sydevia.devset.alarm.view.DevPushSetActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.iot.view.IOTSceneSetActivity;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.sydevia.devset.peephole.PeepholeMainSetActivity;
import com.sydevia.devset.wbs.smartalertset.view.WbsSmartAlertSetActivity;
import com.sydevia.devset.wbs.view.WbsDevSettingActivity;
import com.sydevia.devset.wirelesspairing.view.WirelessPairingGuideActivity;
import com.sydevia.dialog.DevQrCodeDlg;
import com.sydevia.dialog.HomePopManager;
import com.sydevia.dialog.ListFunctionDialog;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;
import com.sydevia.widget.BaseBannerView;
import com.sydevia.widget.DragListView;
import com.sydevia.widget.MyListView;
import com.sydevia.widget.XMBannerView;

import app.codec.ByteCodec;
import app.link.ble.BleScanCallback;
import app.device.ble.BleManager;
import app.crypto.CryptoUtils;
import app.common.XLog;
import app.core.ad.AdManager;
import app.adapter.DeviceListAdapter;
import app.core.adapter.DragDeviceAdapter;
import app.core.analytics.Analytics;
import app.module.device.devconfig.ConfigCallback;
import app.core.config.base.cloud.CloudWakeUtils;
import app.dialog.DialogHelper;
import app.core.guide.HomeGuideView;
import app.core.home.popup.DeviceBottomPopup;
import app.core.linkage.sync.event.DevSyncEvent;
import app.core.listener.ConfigResultListener;
import app.core.listener.OnDeviceFunctionListener;
import app.core.listener.OnDeviceOperationListener;
import app.core.listener.PermissionResultListener;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.DeviceConfigManager;
import app.alarm.push.DeviceEventBus;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;
import app.devicelist.share.ChannelWakeController;
import app.devicelist.share.DeviceEventListener;
import app.devicelist.share.DeviceListPresenter;
import app.core.manager.device.DevicePreloader;
import app.core.manager.help.HelpDialog;
import app.core.manager.user.UserInfoManager;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.core.tool.device.DeviceActionHelper;
import app.core.tool.device.DeviceSelector;
import app.misc.ActionLog;
import app.misc.AppUpdater;
import app.misc.BannerLinkHandler;
import app.core.util.CacheNames;
import app.core.util.CacheStore;
import app.misc.DeviceTypeUtil;
import app.misc.FeatureFlags;
import app.misc.LogUtils;
import app.misc.NotifyPermissionHelper;
import app.core.util.PushSettingHelper;
import app.core.util.NetworkUtils;
import app.main.util.QrCodeParser;
import app.misc.ShareHelper;
import app.misc.StatusBarUtils;
import app.main.thread.ThreadPool;
import app.misc.TipDialogHelper;
import app.misc.UpdateCallbackHelper;
import app.dev.idr.core.manager.DoorbellManager;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.sdk.device.manager.cache.CacheUtils;
import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.widget.dialog.loading.LoadingDialog;
import app.runtime.context.AppContext;

import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many listener interfaces so that the presenter, both adapters, the DeviceSelector,
 * the DeviceActionHelper, the function dialog and the bottom popup all call back into this one
 * instance. Most callbacks take a list position, which is resolved through
 * deviceManager.getDeviceAt, so positions stay valid only while the presenter's list keeps the
 * same order.
 */
public class DeviceFragment extends BasePermissionFragment implements DeviceListPresenter.DeviceListCallback, OnDeviceOperationListener, AdapterView.OnItemClickListener, OnDeviceFunctionListener, ListFunctionDialog.DeviceMenuListener, DeviceSelector.OnSelectListener, View.OnClickListener, DeviceActionHelper.OnActionListener, DeviceBottomPopup.OnPopupListener {
    /**
     * Log tag used only for the update-check event in onMessageEvent.
     */
    public static String LOG_TAG = "link-alexa-sync";
    /**
     * Static gate for startBleSearch: the first call clears it and this class never sets it back,
     * so later calls in the same process return early without starting another scan.
     */
    public static boolean bleSearchEnabled = true;

    /**
     * Built in initDoorbellManager from the serials of the doorbell-type devices and released in
     * onDestroyView; it answers wake-state queries for the adapters and openDevicePreview.
     */
    public DoorbellManager doorbellManager;
    /**
     * Created in onAttach before super.onAttach, so every later lifecycle step can read its device
     * list; all position-based lookups, share states and device add, delete and refresh calls go
     * through it.
     */
    public DeviceListPresenter deviceManager;
    /**
     * listView shows the large preview and dragListView the small, sortable one; both adapters are
     * built from the same presenter list, and isSmallPreview decides which list is visible.
     */
    public MyListView listView;
    public DeviceListAdapter listAdapter;
    public DragListView dragListView;
    public DragDeviceAdapter dragAdapter;
    public XTitleBar titleBar;
    public XTitleBar sortTitleBar;
    public ButtonCheck addDeviceTipButton;
    public TextView deleteDeviceTip;
    public CheckedTextView sortRecommendCheck;
    public CheckedTextView sortAddTimeCheck;
    public CheckedTextView sortOnlineCheck;
    public CheckedTextView sortSnCheck;
    public CheckedTextView sortUserCheck; // 自定义
    public CheckedTextView sortUseTimesCheck;
    public CheckedTextView previewBigCheck;
    public CheckedTextView previewSmallCheck;
    public TextView devSizeText;
    public LinearLayout sortModeLayout;
    public View rootView;
    /**
     * Persisted through SharedPrefsHelper.setSmallPreview and read back in onActivityCreated, so
     * the chosen preview size survives restarts.
     */
    public boolean isSmallPreview = false;
    /**
     * True while the small list is in drag-to-reorder mode; setDragMode keeps it in step with the
     * adapter and the list's drag setting.
     */
    public boolean isDragMode = false;
    /**
     * Empty until loadUserInfo's background request returns a user; it is passed to every
     * AppUpdater.checkUpdate call, so checks that run earlier get the empty value.
     */
    public String userId = "";

    /**
     * Index that locateDevice asks to scroll to; -1 means nothing is pending, and
     * scrollToLocatedDevice resets it to -1 after use.
     */
    public int pendingLocatePos = -1;

    public int sortMode = 0; // 0:推荐，1:序列号，2：在线优先
    /**
     * Sort codes 3, 4 and 5 extend the codes listed for sortMode; updateSortPanel only syncs its
     * check marks for saved values 0 to 5, so a new mode above 5 would need that range widened.
     */
    private static final int SORT_BY_ADD_TIME = 5;
    private static final int SORT_BY_USER_CUSTOM = 3;
    private static final int SORT_BY_USER_TIMES = 4;

    /**
     * Serials in the user's custom order, where the list index is the rank used by
     * getDevicePositionInCache; loaded from CacheStore in onActivityCreated and rewritten by
     * saveDeviceList.
     */
    public List<String> cachedDeviceMacs; // 缓存的设备mac使用
    public String deviceCacheName;
    public DeviceSelector deviceSelector;
    public com.mobeta.android.dslv.DragSortController dragSortController;
    /**
     * Shared singleton that tracks per-channel wake state; listAdapter is added as a wake and
     * state listener in initViews and removed as a wake listener in onDestroyView.
     */
    public ChannelWakeController channelStateManager; // 设备唤醒管理
    public DeviceActionHelper devActionHelper; // 操作管理
    public DeviceConfigManager configManager; // 配置管理

    /**
     * Bottom popup that lists Bluetooth devices found by startBleSearch; it is created in
     * initHomePopup and dismissed on stop, cancel and after either of its actions.
     */
    public DeviceBottomPopup homePopup;

    /**
     * scannedMacs records every MAC seen so far so each device is added to the popup once, while
     * bleDevices holds one DevicePojo per MAC.
     */
    public List<String> scannedMacs = new ArrayList<>(); // 已经扫描到的设备mac
    public List<DevicePojo> bleDevices = new ArrayList<>(); // 扫描到的所有蓝牙设备
    /**
     * Set in onPause and cleared in onResume; locateDevice defers scrolling while it is true and
     * onResume performs the scroll.
     */
    public boolean isPaused;

    /**
     * Banner data from the last successful load; a page index from the banner view is used as an
     * index into this list.
     */
    public List<XMBannerInfoBean> bannerInfos;
    /**
     * Created once by showBanners and added as header views; releaseBanners removes them and sets
     * both back to null.
     */
    public XMBannerView listBanner;
    public XMBannerView dragListBanner;

    /**
     * Long-press menu for one device; showDeviceMenu fills it before each show and skips showing
     * while it is already added.
     */
    public ListFunctionDialog functionDialog;

    /**
     * False while the fragment is hidden; newly scanned Bluetooth devices are only pushed into the
     * popup while it is true.
     */
    public boolean isVisible = true;
    /**
     * Receives results from requestVerificationCode, whose OkHttp callbacks run off the main
     * thread, and shows them on the main looper. The what codes come from that method: 0 phone and
     * 1 email show a toast with the destination, 2 shows the security code in a tip dialog, 3 is
     * the failure toast.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast runs before the switch; every sender in this class puts a CodeSendResult in
            // obj, and case 3 does not read its value.
            RetrievePasswordActivity.CodeSendResult result = (RetrievePasswordActivity.CodeSendResult) msg.obj;
            switch (msg.what) {
                case 0:
                case 1:
                    Toast.makeText(mActivity, FunSDK.TS("RegCode_Send_To") + " " + result.getValue(), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    DialogHelper.showTip(getContext(), FunSDK.TS("TR_Verification_Code") + "\n" + result.getValue(), null);
                    break;
                case 3:
                    Toast.makeText(mActivity, FunSDK.TS("TR_Get_Code_Failed"), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Empty callback; only listBanner is given it in showBanners.
     */
    public BaseBannerView.OnSelectCallBack bannerSelectCallback = pos -> {
    };
    //Banner点击事件
    public XMBannerView.OnBannerClickListener bannerItemClick = pos -> {
        if (!DataCenter.getInstance().isLoggedIn(MyApplication.getAppContext())) {
            Toast.makeText(MyApplication.getAppContext(), FunSDK.TS("TR_Banner_Please_Login"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (bannerInfos != null && bannerInfos.size() > pos) {
            XMBannerInfoBean xmBannerInfoBean = bannerInfos.get(pos);
            BannerLinkHandler.handleBanner(getActivity(), xmBannerInfoBean);
        }
        //Banner点击上报
        try {
            // Reads bannerInfos again outside the bounds check above; any exception here is caught
            // and printed, so reporting never stops the click.
            new EventTracker(TrackEvent.CLICK_HOME_BANNER).put("id", bannerInfos.get(pos).getId()).put("businessType", bannerInfos.get(pos).getBusinessType()).report();
            Analytics.trackClick("banner_click", "" + bannerInfos.get(pos).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * A long press passes the raw adapter position to showDeviceMenu and returns true so the
     * short-click listener does not also fire.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            showDeviceMenu(i);
            return true;
        }
    };

    /**
     * The order depends on sortMode as read during each compare, so callers set sortMode before
     * sorting. Objects are cast to SDBDeviceInfo. A sortMode without a branch returns 0 for every
     * pair, and because Collections.sort is stable that leaves the list as it was.
     */
    public class DeviceSortComparator implements Comparator<Object> {
        @Override
        public int compare(Object obj1, Object obj2) {
            SDBDeviceInfo info1 = (SDBDeviceInfo)obj1;
            SDBDeviceInfo info2 = (SDBDeviceInfo)obj2;
            if (sortMode == 1) { // 按SN号排序
                byte[] bytes1 = info1.st_0_Devmac;
                byte[] bytes2 = info2.st_0_Devmac;
                // Serial order compares decoded serial strings, so "A9" sorts before "B0".
                return ByteCodec.decodeUtf8Text(bytes1).compareTo(ByteCodec.decodeUtf8Text(bytes2));
            } else if (sortMode == 2) { // 按在线状态排序
                // Online-first mode: an online device beats an offline one, and devices in the
                // same state fall back to serial order.
                if (info1.isOnline && !info2.isOnline) {
                    return -1;
                }else if (!info1.isOnline && info2.isOnline) {
                    return 1;
                }
                return ByteCodec.decodeUtf8Text(info1.st_0_Devmac).compareTo(ByteCodec.decodeUtf8Text(info2.st_0_Devmac));
            } else if (sortMode == SORT_BY_USER_CUSTOM) { // 按自定义排序
                int p1 = getDevicePositionInCache(info1);
                int p2 = getDevicePositionInCache(info2);
                if (p1 < 0 && p2 < 0) {
                    if (info1.isOnline && !info2.isOnline) {
                        return -1;
                    }else if (!info1.isOnline && info2.isOnline) {
                        return 1;
                    }
                    return ByteCodec.decodeUtf8Text(info1.st_0_Devmac).compareTo(ByteCodec.decodeUtf8Text(info2.st_0_Devmac));
                } else if(p1 >= 0 && p2 < 0) {
                    return -1;
                }else if(p1 < 0 && p2 >= 0) {
                    return 1;
                } else {
                    if (p1 < p2) {
                        return -1;
                    } else if (p1 > p2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }else if (sortMode == SORT_BY_USER_TIMES){
                // Use-count order: higher counts from SharedPrefsHelper come first, so a device
                // opened 5 times sorts before one opened 2 times; when both counts are 0 the order
                // is online-first, then serial.
                int p1 = getUseFrequencyCount(info1);
                int p2 = getUseFrequencyCount(info2);
                if (p1 <= 0 && p2 <= 0) {
                    if (info1.isOnline && !info2.isOnline) {
                        return -1;
                    }else if (!info1.isOnline && info2.isOnline) {
                        return 1;
                    }
                    return ByteCodec.decodeUtf8Text(info1.st_0_Devmac).compareTo(ByteCodec.decodeUtf8Text(info2.st_0_Devmac));
                } else if(p1 >= 0 && p2 < 0) {
                    return -1;
                }else if(p1 < 0 && p2 >= 0) {
                    return 1;
                } else {
                    if (p1 > p2) {
                        return -1;
                    } else if (p1 < p2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }else if(sortMode == SORT_BY_ADD_TIME){
                // Both creation-time strings are read before the shared check, even when the
                // shared branch decides the result.
                String info1AddTime = deviceManager.getDeviceCreateTime(info1.getSN());
                String info2AddTime = deviceManager.getDeviceCreateTime(info2.getSN());

                // Shared devices always sort after owned ones; two shared devices go online-first,
                // then by serial.
                if(info1.isSharedDev() || info2.isSharedDev()){
                    if(info1.isSharedDev() && !info2.isSharedDev()){
                        return 1;
                    }else if(!info1.isSharedDev() && info2.isSharedDev()){
                        return -1;
                    }else {
                        if (info1.isOnline && !info2.isOnline) {
                            return -1;
                        }else if (!info1.isOnline && info2.isOnline) {
                            return 1;
                        }
                        return ByteCodec.decodeUtf8Text(info1.st_0_Devmac).compareTo(ByteCodec.decodeUtf8Text(info2.st_0_Devmac));
                    }
                }else {
                    // Owned devices compare creation-time strings in reverse, so the string that
                    // compares greater, the newer one if the format sorts chronologically, comes
                    // first.
                    return info2AddTime.compareTo(info1AddTime);
                }

            }else if (sortMode == 0) {
                // Recommended order: online devices first, then owned before shared, then owned
                // ones by reversed creation-time string and shared ones by serial.
                if (info1.isOnline && !info2.isOnline) {
                    return -1;
                }else if (!info1.isOnline && info2.isOnline) {
                    return 1;
                }

                String info1AddTime = deviceManager.getDeviceCreateTime(info1.getSN());
                String info2AddTime = deviceManager.getDeviceCreateTime(info2.getSN());

                if(info1.isSharedDev() || info2.isSharedDev()){
                    if(info1.isSharedDev() && !info2.isSharedDev()){
                        return 1;
                    }else if(!info1.isSharedDev() && info2.isSharedDev()){
                        return -1;
                    }else {
                        return ByteCodec.decodeUtf8Text(info1.st_0_Devmac).compareTo(ByteCodec.decodeUtf8Text(info2.st_0_Devmac));
                    }
                }else {
                    return info2AddTime.compareTo(info1AddTime);
                }
            }
            // Any other sortMode value keeps the current relative order.
            return 0;
        }
    }

    /**
     * Same as the custom branch of DeviceSortComparator but independent of sortMode; used when
     * entering custom sorting so the drag list starts from the saved order before the user
     * confirms it.
     */
    public class CachedPositionComparator implements Comparator<Object> {
        @Override
        public int compare(Object obj1, Object obj2) {
            SDBDeviceInfo info1 = (SDBDeviceInfo)obj1;
            SDBDeviceInfo info2 = (SDBDeviceInfo)obj2;
            int p1 = getDevicePositionInCache(info1);
            int p2 = getDevicePositionInCache(info2);
            if (p1 < 0 && p2 < 0) {
                if (info1.isOnline && !info2.isOnline) {
                    return -1;
                }else if (!info1.isOnline && info2.isOnline) {
                    return 1;
                }
                return ByteCodec.decodeUtf8Text(info1.st_0_Devmac).compareTo(ByteCodec.decodeUtf8Text(info2.st_0_Devmac));
            } else if(p1 >= 0 && p2 < 0) {
                return -1;
            }else if(p1 < 0 && p2 >= 0) {
                return 1;
            } else {
                if (p1 < p2) {
                    return -1;
                } else if (p1 > p2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Shared by both lists. Banners are reloaded only when logged in with the ad feature flag off.
     * The pull header is stopped right after onPullRefresh starts, and the loading dialog shows
     * progress instead.
     */
    public MyListView.XListViewListener refreshListener = new MyListView.XListViewListener() {
        @Override
        public void onRefresh() {
            if (DataCenter.getInstance().isLoggedIn(MyApplication.getAppContext()) && !FeatureFlags.isEnabled(MyApplication.getAppContext(), "SUPPORT_GOOGLE_AD")) {
                loadBanners(true);
            }
            LoadingDialog.getInstance(getActivity()).showMessage(FunSDK.TS("Get_Device_Status"));
            deviceManager.onPullRefresh();
            listView.stopRefresh();
            dragListView.stopRefresh();
        }
        @Override
        public void onLoadMore() {
        }
    };

    // 唤醒状态查询
    public DeviceListAdapter.WakeStateProvider wakeStateProvider = new DeviceListAdapter.WakeStateProvider() {
        @Override
        public int getWakeState(String s) {
            // Before doorbellManager exists every serial reports state 0.
            if(doorbellManager == null) return 0;
            return doorbellManager.getState(s);
        }
    };

    /**
     * Handles list-change codes from the presenter: 0 reloads and updates the add button, 1
     * follows a completed status update, 2 reloads and hides loading, 3 handles a serial passed in
     * obj, 4 registers a doorbell serial, 5 reports a share accept or reject, and 6 reloads after
     * a delay.
     */
    @Override
    public void onListChanged(int what, int arg, Object obj) {
        switch (what) {
            case 0:
                refreshDeviceList();
                updateAddButtonVisibility();
                break;
            case 1: // 更新设备信息完成
                ActionLog.log(getActivity(), "Update DevList State Ok");
                // After a status update, the list is redrawn, then either the first-run guide or
                // the home pop manager is shown, then the push service is restarted.
                refreshDeviceList();
                showHomePopup();

                try {
                    // The push service is only started when LOGIN_OUT_FLAG is false; any exception
                    // here is printed so the list update still completes.
                    boolean logout = SharedPrefsHelper.getInstance(getContext()).getBoolean("LOGIN_OUT_FLAG", false);
                    if(getActivity() != null && !logout){
                        Intent intent = new Intent();
                        intent.putExtra("refreshBindDev", true);
                        AlarmPushManager.startPushService(getActivity(), intent);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                refreshDeviceList();
                showLoading(false);
                break;
            case 3:
                // For a serial in obj, the wake state of that device is cleared and its use count
                // reset to 0, so a device added again later starts fresh in use-count sorting.
                if (obj instanceof String && null != listAdapter) {
                    if(null != channelStateManager) {
                        channelStateManager.clearState((String) obj); // 设备唤醒管理
                    }
                    resetUseFrequency((String)obj); // 使用频率重置
                }
                refreshDeviceList();
                updateAddButtonVisibility();
                break;
            case 4:
                String sn = (String)obj;
                // The presenter sends a serial that is added to the doorbell manager so wake-state
                // queries cover it.
                doorbellManager.addDevice(sn);
                break;
            case 5:// 共享状态处理
                AppContext.dismissWaitDialog();
                // arg 1 is an accept and arg 2 a reject, matching the two buttons in
                // checkDevicePermission, and obj is a Boolean success flag; any other arg only
                // refreshes.
                if (arg == 1) {
                    if (obj instanceof Boolean && (Boolean) obj) {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Accpet_Share_S"), Toast.LENGTH_LONG).show();
                        // A successful accept also posts a DevSyncEvent of type SHARE_ACCEPT with
                        // an empty device id.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DevSyncEvent("",
                                DevSyncEvent.Type.SHARE_ACCEPT,
                                null));
                    } else {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Accpet_Share_F"), Toast.LENGTH_LONG).show();
                    }
                } else if (arg == 2) {
                    if (obj instanceof Boolean && (Boolean) obj) {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Reject_Share_S"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Reject_Share_F"), Toast.LENGTH_LONG).show();
                    }
                }
                refreshDeviceList();
                updateAddButtonVisibility();
                break;
            case 6:
                updateAddButtonVisibility();
                // The list reload runs 500 ms later on the main looper, while the add button
                // updates at once.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    refreshDeviceList();
                }, 500);
                break;
            default:
                break;
        }
    }

    // 排序, 并保存到缓存中
    @Override
    public void sortAndSaveDevices() {
        // Sorts a copy of the presenter's list, stores the sorted copy in DataCenter, then reloads
        // the presenter so its list reflects the new order. Any exception is printed and the order
        // stays as it was.
        try {
            List<SDBDeviceInfo> devices = new ArrayList<>();
            devices.addAll(deviceManager.getDeviceList());
            Collections.sort(devices, new DeviceSortComparator());
            DataCenter.getInstance().setDeviceInfos(devices);
            deviceManager.reloadDeviceList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTransferCloud(int index) {
        // Action id 9 in onDeviceAction opens the cloud server screen for that row.
        onDeviceAction(9, index,0);
    }

    /**
     * DeviceSelector was built with this fragment as its listener, and this pushes each selection
     * change to listAdapter.
     */
    @Override
    public void onDeviceSelected(String sn, boolean selected) {
        listAdapter.updateSelected(sn, selected);
    }

    @Override
    public void onDoorbellSleepChanged(String sn, int isSleep) {
        // The sleep flag is stored in doorbellManager first, so both adapters read the new value
        // when they redraw that row.
        doorbellManager.setSleepState(sn, isSleep);
        listAdapter.refreshDoorbellState(sn);
        dragAdapter.refreshDoorbellState(sn);
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
    }

    /**
     * Keeps both adapters' check marks for the serial in step.
     */
    @Override
    public void updateCheckedState(String s, boolean checked) {
        listAdapter.updateChecked(s, checked);
        dragAdapter.updateChecked(s, checked);
    }

    /**
     * The first call with data creates both banner views and adds them as list headers; later
     * calls only replace their images and interval, so headers are never added twice. The call
     * returns early if the fragment is destroyed or has no view.
     */
    public final void showBanners(List<XMBannerInfoBean> xmBannerInfoBean, boolean isFromLoad) {
        if(isFragmentDestroyed() || null == rootView) return; // 如果已经销毁了直接退出
        bannerInfos = xmBannerInfoBean;
        // An empty or null list returns without removing existing banners; loadBanners calls
        // releaseBanners for that case.
        if (bannerInfos == null || bannerInfos.size() == 0) {
            return;
        }
        ArrayList<String> picUrls = new ArrayList<>();
        for (XMBannerInfoBean info : bannerInfos) {
            picUrls.add(info.getPicUrl());
        }
        if (listBanner != null && dragListBanner != null) {
            listBanner.setImageUrls(picUrls);
            dragListBanner.setImageUrls(picUrls);
            // The rotation duration from the first banner is in seconds and is multiplied to
            // milliseconds, so 5 becomes 5000; 0 or less keeps the view's default interval.
            int rotationDuration = bannerInfos.get(0).getRotationDuration();
            if (rotationDuration > 0) {
                listBanner.setInterval(rotationDuration * 1000);
                dragListBanner.setInterval(rotationDuration * 1000);
            }
            return;
        }
        WindowManager wm = (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // The banner width is the screen width minus the left margin counted twice, once for each
        // side.
        int maxWidth = wm.getDefaultDisplay().getWidth() - ((int) this.getActivity().getResources().getDimension(R.dimen.banner_margin_left) * 2);
        listBanner = new XMBannerView(this.getActivity());
        dragListBanner = new XMBannerView(this.getActivity());
        int rotationDuration = bannerInfos.get(0).getRotationDuration();
        if (rotationDuration > 0) {
            listBanner.setInterval(rotationDuration * 1000);
            dragListBanner.setInterval(rotationDuration * 1000);
        }
        // The height is the width times 0.31578946, so a 1000 px width gives a 315 px banner.
        int maxHeight = (int) (maxWidth * 0.31578946F);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
        listBanner.setLayoutParams(params);
        dragListBanner.setLayoutParams(params2);
        listBanner.setOnItemClickListener(bannerItemClick);
        dragListBanner.setOnItemClickListener(bannerItemClick);
        listBanner.setSelectCallBack(bannerSelectCallback);
        listBanner.setImageUrls(picUrls);
        dragListBanner.setImageUrls(picUrls);
        // Each list gets its own header view, since a view can only have one parent.
        listView.addHeaderView(listBanner);
        dragListView.addHeaderView(dragListBanner);
        Analytics.trackEvent("event_banner_end", "JF"); // 广告事件结束
        //Banner曝光上报
        for (XMBannerInfoBean info : bannerInfos) {
            // Exposure is reported once per banner, only when the views are first created.
            new EventTracker(TrackEvent.SHOW_HOME_BANNER).put("id", info.getId()).report();
        }
    }

    /**
     * Handles a scanned string that is neither a link nor a bare serial. FunSDK.DecDevInfo turns
     * it into comma-separated fields: serial, login name, password, device type and an optional
     * timestamp in seconds. On success the device is added through the presenter; on any failure
     * an invalid-code toast is shown.
     */
    public final void handleScanDeviceString(String scanResult) {
        try {
            if (!StringUtils.isStringNULL(scanResult)) {
                String split_str = FunSDK.DecDevInfo(scanResult);
                if (TextUtils.isEmpty(split_str)) {
                    Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
                    return;
                }
                String[] info = split_str.split(",");
                // Fewer than four fields, or a first field that is not a serial, means the string
                // is treated as a token for a verification-code request instead of a device.
                if (info.length < 4 || !CommonUtils.isSn(info[0])) {
                    requestVerificationCode(scanResult);
                    return;
                }
                if (info.length >= 5 && CommonUtils.isNumeric(info[4])) {
                    // A fifth numeric field is the creation time in seconds; codes older than 1800
                    // seconds are refused, so one made 1000 s ago is accepted and one made 2000 s
                    // ago is not.
                    long msgCodePassed = System.currentTimeMillis() / 1000 - Long.parseLong(info[4]);
                    if (msgCodePassed > 30 * 60) {
                        Toast.makeText(this.getActivity(), FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                SDBDeviceInfo sdbDevice = new SDBDeviceInfo();
                ByteCodec.setValue(sdbDevice.st_1_Devname, CommonUtils.getDefaultName(info[0]));
                ByteCodec.setValue(sdbDevice.st_0_Devmac, info[0]);
                // An empty login name defaults to "admin".
                ByteCodec.setValue(sdbDevice.st_4_loginName, TextUtils.isEmpty(info[1]) == true ? "admin" : info[1]);
                if (info[2] != null) {
                    ByteCodec.setValue(sdbDevice.st_5_loginPsw, info[2]);
                }
                // A type field that does not parse falls back to type 0.
                try {
                    sdbDevice.st_7_nType = Integer.parseInt(info[3]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sdbDevice.st_7_nType = 0;
                }
                deviceManager.addDevice(sdbDevice);
            } else {
                Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the scanned token to the verification-code service and reports through messageHandler.
     * The token is URL-encoded before CommonUtils builds the request URL, and the GET uses 10 s
     * connect and 20 s read timeouts.
     */
    public void requestVerificationCode(String token) {
        try {
            String email = URLEncoder.encode(token, "UTF-8");
            String request_url = CommonUtils.getVerifyCodeUrl(mActivity, email);
            OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().get().url(request_url).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure posts code 3 with an empty result, which the handler shows
                    // as the failure toast.
                    Message errMsg = new Message();
                    errMsg.what = 3;
                    errMsg.obj = new RetrievePasswordActivity.CodeSendResult("", "");
                    messageHandler.sendMessage(errMsg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can only be read once, so it is kept in a string before parsing.
                    String responseContent = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseContent);

                        // An explicit sendStatus of false ends as a failure; true, or no
                        // sendStatus at all, goes on to the notify checks.
                        if (jsonObject.has("sendStatus")) {
                            boolean sendStatus = jsonObject.optBoolean("sendStatus");
                            String sn = jsonObject.optString("sn");
                            if (!sendStatus) {
                                Message msg = new Message();
                                msg.what = 3;
                                RetrievePasswordActivity.CodeSendResult tmp = new RetrievePasswordActivity.CodeSendResult(sn, "");
                                msg.obj = tmp;
                                messageHandler.sendMessage(msg);
                                return;
                            }
                        }

                        // Keys are checked in the order notifyPhone, notifyEmail, securityCode,
                        // and the first one present decides the message; a response with none of
                        // them shows nothing.
                        if (jsonObject.has("notifyPhone")) {
                            String notifyPhone = jsonObject.optString("notifyPhone");
                            String sn = jsonObject.optString("sn");
                            Message msg = new Message();
                            msg.what = 0;
                            RetrievePasswordActivity.CodeSendResult tmp = new RetrievePasswordActivity.CodeSendResult(sn, notifyPhone);
                            msg.obj = tmp;
                            messageHandler.sendMessage(msg);
                        } else if (jsonObject.has("notifyEmail")) {
                            String notifyEmail = jsonObject.optString("notifyEmail");
                            String sn = jsonObject.optString("sn");
                            Message msg = new Message();
                            msg.what = 1;
                            RetrievePasswordActivity.CodeSendResult tmp = new RetrievePasswordActivity.CodeSendResult(sn, notifyEmail);
                            msg.obj = tmp;
                            messageHandler.sendMessage(msg);
                        } else if (jsonObject.has("securityCode")) {
                            String securityCode = jsonObject.optString("securityCode");
                            String sn = jsonObject.optString("sn");
                            Message msg = new Message();
                            msg.what = 2;
                            RetrievePasswordActivity.CodeSendResult tmp = new RetrievePasswordActivity.CodeSendResult(sn, securityCode);
                            msg.obj = tmp;
                            messageHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is only printed, so the user sees no message.
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 打开设备预览界面
    public final void onDeviceInfoClick(int position, String sn) {
        // Login mode 3 and mode 2 each refuse the message page with their own toast; otherwise the
        // device at the position goes to queryDeviceCapability, which picks the page.
        if (DataCenter.getInstance().getLoginMode(getContext()) == 3) {
            Toast.makeText(this.getActivity().getApplicationContext(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (DataCenter.getInstance().getLoginMode(getContext()) == 2) {
            Toast.makeText(getActivity(), FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
            return;
        }

        SDBDeviceInfo info = deviceManager.getDeviceAt(position);
        if (null != info) {
            queryDeviceCapability(info);
        }
    }

    /**
     * Opens the live view, re-entering itself after any step that has to fetch device data first.
     * szNewSN and nNewType use slot 0 for the chosen device and later slots for extra devices from
     * openMultiMonitor.
     */
    public final void openMonitorPage(String[] szNewSN, int[] nNewType, SDBDeviceInfo sdbDevice, int[] nDevChnID, int nSubChnID) {
        // The cached sub-channel count is stored per serial under "device_chn_count" plus the
        // serial, with 0 meaning none is known yet.
        int nSubChnCnt = SharedPrefsHelper.getInstance(mActivity).getInt("device_chn_count" + szNewSN[0], 0);
        Log.d("DeviceFragment", "openChannel: " + DataCenter.getInstance().getCurrentDevId());
        // 如果还没有连接通道
        if (sdbDevice.st_7_nType == 0 && nSubChnCnt <= 0) {
            // A type-0 device with no cached channel count is opened first and this method runs
            // again when the device reports ready; the loading dialog is shown meanwhile.
            DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
                @Override
                public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                    // 打开设备完成
                    openMonitorPage(szNewSN, nNewType, sdbDevice, nDevChnID, nSubChnID);
                }

                @Override
                public Context getContext() {
                    return getActivity();
                }

                @Override
                public void showWaiting(boolean isLoading) {
                    if(isLoading){
                        LoadingDialog.getInstance(getActivity()).show();
                    } else {
                        LoadingDialog.getInstance(getActivity()).dismiss();
                    }
                }
            });
            deviceEventListener.open(szNewSN[0], true);
            showLoading(true);
            return;
        }
        // The channel id and state arrays match the serial array in length and stay all zeros
        // unless the multi-channel loop fills them.
        int[] nChnID = new int[szNewSN.length];
        int[] nChnType = new int[szNewSN.length];
        // Typed devices that are not WBS are preloaded, except doorbells; WBS devices and type-0
        // devices go through the channel handling below.
        if (!DeviceTypeUtil.isWbsType(nNewType[0]) && nNewType[0] != 0 && !DeviceTypeUtil.isWbsDevice(mActivity, szNewSN[0])) {
            if (!CacheUtils.isDoorbell(nNewType[0])) {
                DevicePreloader.getInstance().preload(szNewSN[0]);
            }
        } else {
            // With no known channel count the device is opened, and on data ready the list is
            // refreshed and this method runs again.
            if (sdbDevice.getChnCount() <= 0) {
                DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
                    @Override
                    public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                        // 打开设备完成
                        if (isDataReady) {
                            refreshDeviceList();
                            openMonitorPage(szNewSN, nNewType, sdbDevice, nDevChnID, nSubChnID);
                        }
                    }

                    @Override
                    public Context getContext() {
                        return mActivity;
                    }

                    @Override
                    public void showWaiting(boolean isLoading) {
                        if(isLoading){
                            LoadingDialog.getInstance(getActivity()).show();
                        } else {
                            LoadingDialog.getInstance(getActivity()).dismiss();
                        }
                    }
                });
                deviceEventListener.open(szNewSN[0], true);
                return;
            }
            if(sdbDevice.getChnCount() > 1){
                // The arrays are rebuilt at the channel count and filled with the first serial and
                // type, then this method runs again. Example: 4 slots and 8 channels give two
                // 8-element arrays, and the second pass skips this branch because the lengths now
                // match.
                if(szNewSN.length != sdbDevice.getChnCount()){
                    String[] szNewSN1 = new String[sdbDevice.getChnCount()];
                    int[] nNewType1 = new int[sdbDevice.getChnCount()];
                    Arrays.fill(szNewSN1, szNewSN[0]);
                    Arrays.fill(nNewType1, nNewType[0]);

                    openMonitorPage(szNewSN1, nNewType1, sdbDevice, nDevChnID, nSubChnID);
                    return;
                }
                for (int nIndex = 0; nIndex < szNewSN.length; ++nIndex) {
                    szNewSN[nIndex] = sdbDevice.getSN();
                    nChnID[nIndex] = nIndex;
                    // Each channel gets its index and cached wake state; a cached state of 0 is
                    // replaced by a fresh query.
                    nChnType[nIndex] = channelStateManager.getChannelState(sdbDevice.getSN(), nIndex); // 设备休眠状态
                    if (nChnType[nIndex] == 0) {
                        nChnType[nIndex] = channelStateManager.queryChannelState(szNewSN[nIndex], nIndex);
                    }
                }
            }
        }
        // DataCenter's current device and channel are set before the monitor opens, since the
        // monitor screens read them from there.
        DataCenter.getInstance().setCurrentDevId(szNewSN[0]);
        DataCenter.getInstance().setChannelIndex(0);
        DataCenter.getInstance().onDeviceInfoChanged(sdbDevice);
        openMonitor(szNewSN, nNewType, sdbDevice, nChnID, nDevChnID, nSubChnID, nChnType);
    }

    // 打开wifi配网
    @Override
    public void onAddIot(int index) {
        // Refused for unknown positions and offline devices; the device type and id go into
        // DataCenter before the device is opened, so the scanner and later steps read them.
        SDBDeviceInfo info = deviceManager.getDeviceAt(index);
        if (null == info) return;

        if(!info.isOnline) {
            Toast.makeText(getActivity(),FunSDK.TS("func_tip"),Toast.LENGTH_SHORT).show();
            return;
        }
        DataCenter.getInstance().setDeviceType(info.st_7_nType);
        DataCenter.getInstance().setCurrentDevId(info.getSN());
        DataCenter.getInstance().onDeviceInfoChanged(info);

        DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                // 打开设备完成
                if(isDataReady) {
                    // With type 9 the scanner reads the accessory's code and goes on to pick
                    // the hub itself; it comes back as request code 1 without a device code.
                    Intent intent = new Intent(getContext(), GoogleScanQRCodeActivity.class);
                    intent.putExtra("Add_Dev_Type", 9);
                    DeviceFragment.this.startActivityForResult(intent, 1);
                }
            }

            @Override
            public Context getContext() {
                return mActivity;
            }

            @Override
            public void showWaiting(boolean isLoading) {
                if(isLoading){
                    LoadingDialog.getInstance(getActivity()).show();
                } else {
                    LoadingDialog.getInstance(getActivity()).dismiss();
                }
            }
        });
        // The scanner only starts after the device connection reports data ready.
        deviceEventListener.open(info.getSN(), true);
    }

    // 通过云存储唤醒
    public final void tryTurnToCloudVideo(String devId) {
        // Cloud wake needs stored software info for the device and CloudWakeUtils support;
        // otherwise the cannot-wake toast is shown at once.
        if (SharedPrefsHelper.getInstance(getActivity()).getString("device_software" + devId, null) != null && CloudWakeUtils.isSupportCloudWake(getActivity(), devId)) {
            // Asks whether the device supports the cloud video ability; true makes it the current
            // device and searches the last alarm time, while false or null shows the cannot-wake
            // toast.
            ChannelInfoManager.getInstance().queryAbility(getContext(), devId, "xmc.css.vid.support", false, new OnDetectionResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean isSupport) {
                    if (isSupport != null && isSupport) {
                        Toast.makeText(DeviceFragment.this.getContext(), FunSDK.TS("Turn_To_Cloud_Video_Tip"), Toast.LENGTH_LONG).show();
                        DataCenter.getInstance().setCurrentDevId(devId);
                        deviceManager.searchAlarmLastTime(devId);
                    } else {
                        Toast.makeText(DeviceFragment.this.getContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
        }
    }

    // IOT场景联动
    @Override
    public void onSceneSet(int position){
        // Same checks as onAddIot, then the device is opened and the scene screen only starts once
        // data is ready.
        SDBDeviceInfo info = deviceManager.getDeviceAt(position);
        if (null == info) return;
        if(!info.isOnline) {
            Toast.makeText(getActivity(),FunSDK.TS("func_tip"),Toast.LENGTH_SHORT).show();
            return;
        }

        DataCenter.getInstance().setDeviceType(info.st_7_nType);
        DataCenter.getInstance().setCurrentDevId(info.getSN());
        DataCenter.getInstance().onDeviceInfoChanged(info);
        DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                // 打开设备完成
                if(isDataReady) {
                    Intent intent = new Intent(mActivity, IOTSceneSetActivity.class);
                    DeviceFragment.this.startActivity(intent);
                }
            }

            @Override
            public Context getContext() {
                return mActivity;
            }

            @Override
            public void showWaiting(boolean isLoading) {
                if(isLoading){
                    LoadingDialog.getInstance(getActivity()).show();
                } else {
                    LoadingDialog.getInstance(getActivity()).dismiss();
                }
            }
        });
        deviceEventListener.open(info.getSN(), true);
    }

    // IOT设备模式设置
    @Override
    public void onIotModeChanged(int index,int mode){
        // Runs the share check first, then the online check; the loading dialog stays up until
        // DeviceActionHelper reports back through onFunctionResult, which hides it.
        if (!checkDevicePermission(index)) return;
        SDBDeviceInfo info = deviceManager.getDeviceAt(index);
        if (null == info) return;
        if(!info.isOnline) {
            Toast.makeText(getActivity(),FunSDK.TS("func_tip"),Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(true);
        devActionHelper.setIotMode(info.getSN(), mode);
    }

    // 使用次数重置
    public final void resetUseFrequency(String sn){
        // Use counts live under "UseFrequency" plus the serial, the same key that
        // getUseFrequencyCount and increaseUseFrequency use.
        SharedPrefsHelper.getInstance(getContext()).putInt("UseFrequency" + sn, 0);
    }

    /**
     * Makes a DragSortController for the small list; the override only defers to the default float
     * view.
     */
    public final com.mobeta.android.dslv.DragSortController createDragController(DragSortListView dslv) {
        com.mobeta.android.dslv.DragSortController controller = new com.mobeta.android.dslv.DragSortController(dslv) {
            @Override
            public View onCreateFloatView(int position) {
                return  super.onCreateFloatView(position);
            }
        };
        // Drags start only from the row view with id show_drag_view.
        controller.setDragHandleId(R.id.show_drag_view);
        controller.setDragInitMode(0);
        controller.setSortEnabled(true);
        // -1 is the ARGB int 0xFFFFFFFF, so the floating row has an opaque white background.
        controller.setBackgroundColor(-1);
        return controller;
    }

    // 定时休眠或一键遮蔽
    public final void openTimingSleepOrMask(final String sn, final int devType){
        // Opens the device, then picks a screen from its abilities: with neither the timing-sleep
        // nor the one-key-mask ability at 1 it goes straight to the PTZ screen. Otherwise one
        // config is requested, and the answer in onConfigResult sends a sleeping or masked device
        // to NotPreviewActivity and any other to the PTZ screen.
        DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                // 打开设备完成
                if(isDataReady) {
                    if(FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportTimingSleep") != 1 &&
                            FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportOneKeyMaskVideo") != 1) {
                        DeviceFragment.this.startActivity(new Intent(DeviceFragment.this.getActivity(), PanoramicPTZActivity.class));
                    } else {
                        // The manager is kept in configManager so onPause can release it under the
                        // same activity class name used here.
                        configManager = DeviceConfigManager.create(mActivity,
                                mActivity.getClass().getName(),
                                deviceId, new ConfigResultListener() {
                                    @Override
                                    public void onConfigResult(String identify, int msgId) {
                                        // Only msgId 0 is handled; other ids and onConfigFailed
                                        // open nothing.
                                        if (msgId == 0) {
                                            if(StringUtils.contrast(identify,"General.TimingSleep")) {
                                                // 定时休眠
                                                TimingSleepBean timingSleepBean = (TimingSleepBean) configManager.getConfig(identify);
                                                if(null != timingSleepBean){
                                                    if(timingSleepBean.isInSleeping()) {
                                                        // Four-slot arrays with only slot 0 filled, the same
                                                        // layout openMultiMonitor builds for the monitor
                                                        // screens.
                                                        String[] devIds = new String[4];
                                                        int[] devTypes = new int[4];
                                                        devIds[0] = deviceId;
                                                        devTypes[0] = devType;

                                                        Intent intent = new Intent(DeviceFragment.this.getActivity(), NotPreviewActivity.class);
                                                        intent.putExtra("devIds", devIds);
                                                        intent.putExtra("devTypes", devTypes);
                                                        intent.putExtra("devId", deviceId);
                                                        DeviceFragment.this.startActivity(intent);
                                                    }else {
                                                        Intent intent = new Intent(DeviceFragment.this.getActivity(), PanoramicPTZActivity.class);
                                                        DeviceFragment.this.startActivity(intent);
                                                    }
                                                }
                                            } else if(StringUtils.contrast(identify,"General.OneKeyMaskVideo")) {
                                                // 一键遮蔽
                                                OPOneKeyMaskVideoBean oneKeyMaskVideoBean = (OPOneKeyMaskVideoBean) configManager.getConfig(identify);
                                                if(null != oneKeyMaskVideoBean){
                                                    if(oneKeyMaskVideoBean.isEnable()){
                                                        String[] devIds = new String[4];
                                                        int[] devTypes = new int[4];
                                                        devIds[0] = deviceId;
                                                        devTypes[0] = devType;

                                                        Intent intent = new Intent(DeviceFragment.this.getActivity(), NotPreviewActivity.class);
                                                        intent.putExtra("devIds", devIds);
                                                        intent.putExtra("devTypes", devTypes);
                                                        intent.putExtra("devId", deviceId);
                                                        DeviceFragment.this.startActivity(intent);
                                                    }else {
                                                        Intent intent = new Intent(DeviceFragment.this.getActivity(), PanoramicPTZActivity.class);
                                                        DeviceFragment.this.startActivity(intent);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onConfigFailed(String s, int i) {

                                    }
                                });
                        // Timing sleep wins when both abilities are present, so only one config
                        // request is made and only one branch in onConfigResult runs.
                        if(FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportTimingSleep") == 1){
                            configManager.requestConfig("General.TimingSleep", 0, TimingSleepBean.class,true);
                        }else {
                            configManager.requestConfig("General.OneKeyMaskVideo", 0, OPOneKeyMaskVideoBean.class,true);
                        }
                    }
                }
            }

            @Override
            public Context getContext() {
                return mActivity;
            }

            @Override
            public void showWaiting(boolean isLoading) {
                if(isLoading){
                    LoadingDialog.getInstance(mActivity).show();
                } else {
                    LoadingDialog.getInstance(mActivity).dismiss();
                }
            }
        });
        deviceEventListener.open(sn, true);
    }

    /**
     * With more than one device the full list opens in SearchDeviceByBleActivity; a single device
     * opens nothing here. The popup is dismissed in both cases.
     */
    @Override
    public void onBleDevicesFound(List<DevicePojo> devicePojos) {
        // 多于一个待配网设备时跳转到配网列表
        if(devicePojos.size() > 1) {
            Intent intent = new Intent(getContext(), SearchDeviceByBleActivity.class);
            intent.putExtra("dataList", (Serializable) devicePojos);
            startActivity(intent);
        }
        homePopup.dismiss();
    }

    // 路由器配网
    @Override
    public void onRouteSettingClick(DevicePojo devicePojo){
        // Starts router setup for a Bluetooth device with isBle set to true, then dismisses the
        // popup.
        Intent intent = new Intent(getContext(), RouteSettingActivity.class);
        intent.putExtra("devicePojo",devicePojo);
        intent.putExtra("isBle", true);
        startActivity(intent);
        homePopup.dismiss();
    }

    public boolean handleBackPressed(){
        // Returns false after closing the sort panel or leaving custom sorting, and true only when
        // neither was open.
        if(sortModeLayout.getVisibility() == View.VISIBLE){
            updateSortPanel(false);
            return false;
        }else if(sortTitleBar.getVisibility() == View.VISIBLE){
            // Entering custom sorting switches to the small list, so leaving it switches back to
            // the large list if that was the saved preview.
            setDragMode(false);
            if(!isSmallPreview){
                switchPreviewMode(false);
            }
            sortTitleBar.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * These row buttons map to onDeviceAction ids: 4 cloud, 2 messages, 0 share, 3 settings, 6
     * selection toggle and 12 delete.
     */
    @Override
    public void onCloud(int index){
        onDeviceAction(4, index,0);
    }

    @Override
    public void onMessage(int index){
        onDeviceAction(2, index,0);
    }

    @Override
    public void onShare(int index){
        onDeviceAction(0, index,0);
    }

    @Override
    public void onSettings(int index){
        onDeviceAction(3, index,0);
    }

    @Override
    public void onLookHome(int index){
        onDeviceAction(6, index,0);
    }

    @Override
    public void onDelete(int index){
        onDeviceAction(12, index,0);
    }

    @Override
    public void onDeviceAction(int id, int index, int extra) {
        // Each action first resolves the device by position; an unknown position does nothing, and
        // for a known one the type, id and info go into DataCenter before the switch, so every
        // screen opened below reads the same current device.
        SDBDeviceInfo info = deviceManager.getDeviceAt(index);
        if(null == info) return;

        String sn = info.getSN();
        String devName = info.getDevName();

        DataCenter.getInstance().setDeviceType(info.st_7_nType);
        DataCenter.getInstance().setCurrentDevId(sn);
        DataCenter.getInstance().onDeviceInfoChanged(info);

        switch (id) {
            case 0: { // 分享
                // Logged-in users pick share permissions first; otherwise a share link is built
                // from the device's local login through shareDeviceQrCode.
                if(DataCenter.getInstance().isLoggedIn(getActivity())) {
                    openShareSetPermission(sn);
                    break;
                }
                shareDeviceQrCode(sn);
                break;
            }
            case 1: {
                if (checkDevicePermission(index)) {
                    DataCenter.getInstance().setChannelIndex(0);
                    // Push settings open only after the share check; the channel is reset to 0
                    // first.
                    openPushSettings(index);
                }
                break;
            }
            case 2: { // 消息
                // Messages open only after the share check, but the click is tracked in either
                // case.
                if (checkDevicePermission(index)) {
                    onDeviceInfoClick(index, sn);
                }
                new EventTracker(TrackEvent.CLICK_ITEM_HOME_CLOUD_EVENT).report();
                return;
            }
            case 3: { // 进入设置
                if (checkDevicePermission(index)) {
                    DataCenter.getInstance().setChannelIndex(0);
                    openDeviceSettings(index, sn);
                }
                break;
            }
            case 4: {
                // Cloud storage opens with the "xmc.css" goods type; the click is tracked even
                // when the share check fails.
                if (checkDevicePermission(index)) {
                    openCloudPage(index, sn,"xmc.css");
                }
                new EventTracker(TrackEvent.CLICK_ITEM_HOME_CLOUD).report();
                break;
            }
            case 5: {
                if (checkDevicePermission(index)) {
                    openTimingSleepOrMask(sn, info.st_7_nType);
                }
                break;
            }
            // Toggles the device's selection through DeviceSelector.
            case 6: {
                toggleDeviceSelection(sn, index);
                break;
            }
            case 7: {
                // Cellular data skips the share check and opens the cloud page with the
                // "net.cellular" goods type.
                openCloudPage(index, sn,"net.cellular");
                new EventTracker(TrackEvent.CLICK_ITEM_HOME_CLOUD_FLOW).report();
                break;
            }
            case 8: {
                // Only shows the accept or reject dialog for a pending share; nothing else runs.
                checkDevicePermission(index);
                break;
            }
            case 9: {
                openCloudServer(sn);
                break;
            }
            case 11: {
                if (checkDevicePermission(index)) {
                    showDeviceMenu(index);
                }
                break;
            }
            case 12: { // 删除设备
                String message;
                // Shared devices show the name with the sharer's stored number, or "000" when none
                // is stored; owned devices show the name alone.
                if(info.isSharedDev()) {
                    String sharePhoneNumber = DataCenter.getInstance().getStringParam(sn);
                    message = String.format("【%s@%s】%s", devName, TextUtils.isEmpty(sharePhoneNumber) ? "000" : sharePhoneNumber, FunSDK.TS("Delete_dev_tip"));
                }else {
                    message = String.format("【%s】%s", devName, FunSDK.TS("Delete_dev_tip"));
                }
                // The device is removed by position only when the user confirms.
                DialogHelper.showDeleteDialog(mActivity, message, view -> deviceManager.deleteDeviceAt(index), null, false);
                break;
            }
            case 13: {
                // Preview is blocked while reordering, then needs the share check, an online
                // device and a passing device check.
                if (isDragMode) {
                    Toast.makeText(getActivity(), FunSDK.TS("TR_Is_Sort_Mode"), Toast.LENGTH_LONG).show();
                    break;
                }
                if (checkDevicePermission(index)) {
                    if(!info.isOnline) {
                        Toast.makeText(getActivity(), FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    DeviceEventBus.getInstance().checkDevice(sn, mActivity, new DeviceEventBus.Callback() {
                        @Override
                        public void onResult(boolean isData, boolean isCancel) {
                            if (isData) {
                                openDevicePreview(index);
                            }
                        }
                    });
                }
                break;
            }
            case 14: { // 长按图标
                // A long press on the icon is also blocked while reordering.
                if (isDragMode) {
                    Toast.makeText(getActivity(), FunSDK.TS("TR_Is_Sort_Mode"), Toast.LENGTH_LONG).show();
                    break;
                }
                showDeviceMenu(index);
                break;
            }
            case 15: { // 帮助查询
                HelpDialog.with(getContext()).show(FunSDK.TS("TR_Offline_Help_Title"), 0, 0);
                break;
            }
            // extra carries a channel index for this action.
            case 16: {
                if (!checkDevicePermission(index)) return;
                if(!info.isOnline) {
                    Toast.makeText(getActivity(), FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A channel in state 1, with config permission and the NVR pairing ability at 1,
                // opens the pairing guide after the device connects instead of the live view.
                if (channelStateManager.getChannelState(sn, extra) == 1 &&
                        info.hasPermissionModifyConfig() &&
                        FunSDK.GetDevAbility(sn, "OtherFunction/SupportAPPCtrlWifiNVRPairIPC") == 1) {
                    // 支持配对IPC
                    DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
                        @Override
                        public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                            Intent intent = new Intent(getContext(), WirelessPairingGuideActivity.class);
                            intent.putExtra("devId", deviceId);
                            DeviceFragment.this.startActivity(intent);
                        }

                        @Override
                        public Context getContext() {
                            return mActivity;
                        }

                        @Override
                        public void showWaiting(boolean isLoading) {
                            if (isLoading) {
                                LoadingDialog.getInstance(mActivity).show();
                            } else {
                                LoadingDialog.getInstance(mActivity).dismiss();
                            }
                        }
                    });
                    deviceEventListener.open(sn, true);
                    break;
                }
                DataCenter.getInstance().setDeviceType(info.st_7_nType);
                // Otherwise the live view opens on one device in the four-slot layout, with extra
                // passed as the sub-channel to show.
                String[] szNewSN = new String[4];
                int[] nNewType = new int[4];
                szNewSN[0] = ByteCodec.decodeUtf8Text(info.st_0_Devmac);
                nNewType[0] = info.st_7_nType;
                openMonitorPage(szNewSN,nNewType, info, null, extra);
                break;
            }
            case 17: { // 添加智能模块IOT
                if(!checkDevicePermission(index)) return; // 权限检查
                if(!info.isOnline) {
                    Toast.makeText(getActivity(),FunSDK.TS("func_tip"),Toast.LENGTH_SHORT).show();
                    return;
                }
                onAddIot(index);
                break;
            }
            // Ids 18, 19 and 20 set IOT mode 2, 1 and 0.
            case 18:{
                onIotModeChanged(index,2);
                break;
            }
            case 19:{
                onIotModeChanged(index,1);
                break;
            }
            case 20:{
                onIotModeChanged(index,0);
                break;
            }
            case 21:{
                // Same share and online checks as id 17 before opening scene setup.
                if(!checkDevicePermission(index)) return; // 权限检查
                if(!info.isOnline) {
                    Toast.makeText(getActivity(),FunSDK.TS("func_tip"),Toast.LENGTH_SHORT).show();
                    return;
                }
                onSceneSet(index);
                break;
            }
            default:
                break;
        }
    }

    public final boolean checkDevicePermission(int index) {
        // 检查设备是否已经接受共享
        if (deviceManager.getShareStateAt(index) == 0) {
            // Share state 0 means the share is not yet answered: the dialog's reject and accept
            // buttons send the answer, and the result comes back as list-change code 5. Every
            // caller stops here because false is returned.
            String tip = String.format(FunSDK.TS("TR_Is_Accpet_Or_Reject"), deviceManager.getShareAccountAt(index));

            DialogHelper.showConfirm(getContext(), tip, FunSDK.TS("TR_Reject"),FunSDK.TS("TR_Accpet"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppContext.showWaitDialog();
                            deviceManager.rejectShareAt(index);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppContext.showWaitDialog();
                            deviceManager.acceptShareAt(index);
                        }
                    });
            return false;
        }

        // State 2 only shows a tip; any other state, such as -1, passes.
        if (deviceManager.getShareStateAt(index) == 2) {
            DialogHelper.showTip(getContext(), FunSDK.TS("TR_Dev_Share_Reject_Can_Not_Access"),null);
            return false;
        }
        return true;
    }

    public final void toggleDeviceSelection(String sn, int position) {
        // Login mode 2 is refused, and so are offline devices, before the serial's selection is
        // flipped.
        if (DataCenter.getInstance().getLoginMode(getContext()) == 2) {
            Toast.makeText(getActivity(), FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
            return;
        }
        SDBDeviceInfo info = deviceManager.getDeviceAt(position);
        if(null == info) return;

        if(!info.isOnline) {
            Toast.makeText(getActivity(),FunSDK.TS("func_tip"),Toast.LENGTH_SHORT).show();
            return;
        }

        deviceSelector.setSelected(sn, !deviceSelector.isSelected(sn));
    }

    // 打开设备设置
    public final void openDeviceSettings(int index, String sn) {
        SDBDeviceInfo info = deviceManager.getDeviceAt(index);
        if(null == info) return;

        if(!info.isOnline) {
            Toast.makeText(mActivity, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
            return;
        }
        // In use-count sort mode, each settings open adds 1 to the device's count.
        if(sortMode == SORT_BY_USER_TIMES) {
            // 使用频率
            increaseUseFrequency(sn);
        }

        // 门铃设备
        if (CacheUtils.isDoorbell(info.st_7_nType)) {
            // A sleeping doorbell is woken first; only an Integer result of 1 opens its settings,
            // and errors, failures or any other result show the cannot-wake toast.
            if (CloudSessionHelper.isSleeping(sn)) {
                doorbellManager.wakeUp(sn, new CallBack() {
                    @Override
                    public void onError(Message msg, MsgContent ex) {
                        Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT)
                                .show();
                        DeviceFragment.this.showLoading(false);
                    }

                    @Override
                    public void onFail(int errCode) {
                        Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                        DeviceFragment.this.showLoading(false);
                    }

                    @Override
                    public void onStartWakeUp() {
                        LoadingDialog.getInstance(getActivity()).showMessage(FunSDK.TS("Waiting2"));
                    }

                    @Override
                    public void onSuccess(Object result) {
                        DeviceFragment.this.showLoading(false);
                        if (result instanceof Integer) {
                            if (((Integer) result).intValue() == 1) {
                                if (CacheUtils.isPeephole(info.st_7_nType)) {
                                    PeepholeMainSetActivity.start(mActivity, Integer.MIN_VALUE, true);
                                } else {
                                    doorbellManager.setCurrentDevice(ByteCodec.decodeUtf8Text(info.st_0_Devmac));
                                    IDRMainSetActivity.start(mActivity, Integer.MIN_VALUE, true);
                                }
                            } else {
                                Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return;
            }

            // An awake doorbell opens settings directly: the peephole screen for peephole types,
            // otherwise the doorbell screen after the current doorbell is set.
            if (CacheUtils.isPeephole(info.st_7_nType)) {
                PeepholeMainSetActivity.start(mActivity, Integer.MIN_VALUE, true);
            } else {
                doorbellManager.setCurrentDevice(ByteCodec.decodeUtf8Text(info.st_0_Devmac));
                IDRMainSetActivity.start(mActivity, Integer.MIN_VALUE, true);
            }
            return;
        }

            Intent intent = null;
            // WBS devices and multi-channel devices use the WBS settings screen; type 0 is unknown
            // until opened, so the choice between the two screens is made after data is ready.
            if (DeviceTypeUtil.isWbsType(info.st_7_nType) || DeviceTypeUtil.isWbsDevice(mActivity, info.getSN()) || ChannelInfoManager.getInstance().isMultiChannelDevice(mActivity, sn)) {
                intent = new Intent(getActivity(), WbsDevSettingActivity.class);
            } else if(info.st_7_nType == 0){
                DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
                    @Override
                    public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                        // 打开设备完成
                        if(isDataReady){
                            Intent intent;
                            if (DeviceTypeUtil.isWbsDevice(mActivity, info.getSN())) {
                                intent = new Intent(DeviceFragment.this.getActivity(), WbsDevSettingActivity.class);
                            } else {
                                intent = new Intent(DeviceFragment.this.getActivity(), DevSettingActivity.class);
                            }
                            DeviceFragment.this.startActivity(intent);
                        }
                    }

                    @Override
                    public Context getContext() {
                        return mActivity;
                    }

                    @Override
                    public void showWaiting(boolean isLoading) {
                        if(isLoading){
                            LoadingDialog.getInstance(mActivity).show();
                        } else {
                            LoadingDialog.getInstance(mActivity).dismiss();
                        }
                    }
                });
                deviceEventListener.open(info.getSN(), true);
                return;
            }else {
                // Any other typed device uses the standard settings screen.
                intent = new Intent(getActivity(), DevSettingActivity.class);
            }

            startActivity(intent);
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            LoadingDialog.getInstance(mActivity).show();
        } else {
            LoadingDialog.getInstance(mActivity).dismiss();
        }
    }

    // 设备分享
    public final void shareDeviceQrCode(String sn){
        // Login mode 3 is refused. The encoded info uses DataCenter's current device id and type,
        // which onDeviceAction sets just before calling here, together with the local login for sn
        // and "admin" when the user name is empty.
        if (DataCenter.getInstance().getLoginMode(getContext()) == 3) {
            Toast.makeText(getActivity(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = FunSDK.DevGetLocalPwd(sn);
        String username = FunSDK.DevGetLocalUserName(sn);
        //算出二维码信息
        String encInfo = FunSDK.EncDevInfo(DataCenter.getInstance().getCurrentDevId(),
                TextUtils.isEmpty(username) ? "admin" : username, pwd, DataCenter.getInstance().getDeviceType());
        //分享信息
        Map<String, String> map = new HashMap<String, String>();
        // Each map entry becomes one query parameter of the share page address; HashMap order is
        // unspecified, so parameter order can differ between runs.
        map.put("key", encInfo);

        //获取application中指定的meta-data
        try {
            // The share page base comes from manifest meta-data DEVICE_SHARE_URL; if the package
            // lookup fails the url parameter is left out.
            String appVersion = getActivity().getPackageManager()
                    .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("DEVICE_SHARE_URL");
            map.put("url", appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String packageName = getActivity().getPackageName();
        map.put("ico", "https://app.vendor.example/icon/" + packageName);
        try {
            // The app name is URL-encoded since it is placed directly into the query string.
            String appName = URLEncoder.encode(getActivity().getString(R.string.app_name), "UTF-8");
            map.put("appName", appName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("https://mi.vendor.example/pshare/index.html").append("?");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // The map always holds at least key and ico, so the string ends with '&' here and removing
        // the last character drops it.
        sb.deleteCharAt(sb.length() - 1);
        ShareHelper.getInstance(getActivity()).shareText(sb.toString());
    }

    public final void openShareSetPermission(String sn) {
        // Permission pick for sharing with type 2, while onQrCode uses type 1 for the same screen.
        ShareDevSetPermissionActivity.start(getContext(), sn, "DP_PTZ,DP_Intercom,DP_LocalStorage", 2);
    }

    // 通过扫码添加设备
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is a scan from the QR scanner or the serial-add screen, and code 3 is the
        // Bluetooth enable request from requestBleEnable.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getStringExtra("Scan_QrCode_Result");
            if (null != scanResult) {
                // Link-shaped results are split by content: login codes go to handleQrLogin and
                // others to handleQrCodeDevice. Other text is either a bare serial, opened in
                // SnAddDevActivity, or an encoded device string.
                if (scanResult.contains("http")) {
                    if (scanResult.contains("/CSee?qrLogin")) { // 二维码认证
                        handleQrLogin(scanResult);
                    } else {
                        handleQrCodeDevice(scanResult);
                    }
                } else {
                    // sn号码
                    if (CommonUtils.isSn(scanResult)) {
                        Intent intent = new Intent(getActivity(), SnAddDevActivity.class);
                        intent.putExtra("devId", scanResult);
                        startActivity(intent);
                    } else {
                        handleScanDeviceString(scanResult);
                    }
                }
            }
        }

        // The result code is not checked for Bluetooth; the scan starts whenever Bluetooth is on
        // once control returns.
        if (requestCode == 3) {
            if (NotifyPermissionHelper.isBluetoothEnabled()) {
                startBleSearch();
            }
        }
    }

    // 处理共享二维码
    public final void handleShareQrCode(String content){
        try {
            if (!StringUtils.isStringNULL(content)) {
                // The share payload is decoded by FunSDK.DecGeneralDevInfo and parsed as JSON into
                // DevShareQrCodeInfo; an empty decode or any exception shows the invalid-code
                // toast.
                String split_str = FunSDK.DecGeneralDevInfo(content);
                if (TextUtils.isEmpty(split_str)) {
                    Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
                    return;
                }
                DevShareQrCodeInfo devShareQrCodeInfo = JSON.parseObject(split_str, DevShareQrCodeInfo.class);
                if(devShareQrCodeInfo != null) {
                    if(!DataCenter.getInstance().isLoggedIn(getContext())){
                        // 账号未登录
                        DialogHelper.showTipWithAction(getContext(), FunSDK.TS("TR_Add_Shared_Dev_QrCode_For_Account"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tip's action posts MessageEvent 3 for a listener elsewhere
                                // in the app.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(3));
                            }
                        },null);
                        return;
                    }
                    // Share codes expire 1800 seconds after their share time, the same window used
                    // for device codes.
                    if(System.currentTimeMillis()/1000 - devShareQrCodeInfo.getShareTimes() > 30 * 60){
                        // 过期
                        Toast.makeText(getContext(), FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A valid, unexpired code goes to the presenter to add the shared device.
                    deviceManager.updateQrCode(devShareQrCodeInfo);
                }else {
                    Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
        }
    }

    // 处理二维码注册
    public final void handleQrCodeDevice(String content){
        try {
            // Reads the link's query parameters; sv holds the encoded device data.
            HashMap<String, String> queryParams = QrCodeParser.parseParams(content);
            String sv = queryParams.get("sv");
            if (sv == null || sv.length() <= 0) {
                // Without sv, only a link with the expected share host and a shareInfo parameter
                // is handled, as a share code.
                if(content.contains("https://d.vendor.example") && queryParams.containsKey("shareInfo")){
                    handleShareQrCode(queryParams.get("shareInfo"));
                }else {
                    Toast.makeText(mActivity, FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_SHORT).show();
                }
            } else {
                // sv is decoded by FunSDK.DecQRCodeDevInfo into another query string with sn, user
                // and pwd.
                HashMap<String, String> info = QrCodeParser.parseParams(FunSDK.DecQRCodeDevInfo(sv));
                //解析二维码里面的sn和pwd
                String newSN = info.get("sn");
                String userName = info.get("user");
                String psw = info.get("pwd");
                if (newSN != null && newSN.length() > 0 && CommonUtils.isSn(newSN)) {
                    // An empty user name defaults to "admin".
                    if (userName == null || userName.length() == 0) {
                        userName = "admin";
                    }
                    SDBDeviceInfo sdbDevice = new SDBDeviceInfo();
                    ByteCodec.setValue(sdbDevice.st_1_Devname, CommonUtils.getDefaultName(newSN));
                    ByteCodec.setValue(sdbDevice.st_0_Devmac, newSN);
                    ByteCodec.setValue(sdbDevice.st_4_loginName, userName);
                    // A password is stored with the MD5_ prefix, and an absent one leaves the
                    // field unset.
                    if(psw != null && !psw.isEmpty())
                        ByteCodec.setValue(sdbDevice.st_5_loginPsw, "MD5_" + psw);
                    // The dt parameter from the outer link sets the type; a value that does not
                    // parse keeps the default.
                    if(queryParams.containsKey("dt")){
                        try {
                            sdbDevice.st_7_nType = Integer.parseInt(queryParams.get("dt"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    deviceManager.addDevice(sdbDevice);
                } else {
                    Toast.makeText(mActivity, FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getActivity(), FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
        }
    }

    // 扫码登录
    public final void handleQrLogin(String content){
        try {
            // The encrypted payload is the text after the first '=', and CryptoUtils.decrypt turns
            // it into JSON.
            String[] split = content.split("=");
            String encryptStr = split[1];
            final String pass = "SFpASnVGZW5nMjAy";
            String deCode = CryptoUtils.decrypt(encryptStr, pass, false);
            JSONObject jsonObject = new JSONObject(deCode);
            String loginOs = jsonObject.getString("loginOs");
            // An empty loginOs does nothing; otherwise a logged-in user gets the confirm screen
            // with the full scanned content, and a logged-out user gets a toast.
            if(!TextUtils.isEmpty(loginOs)){
                if(DataCenter.getInstance().isLoggedIn(mActivity)){
                    Intent intent = new Intent(mActivity, LoginConfirmActivity.class);
                    intent.putExtra("loginOs", loginOs);
                    intent.putExtra("code", content);
                    startActivity(intent);
                }else {
                    Toast.makeText(mActivity, FunSDK.TS("TR_Authorize_need_login_tips"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
            Toast.makeText(mActivity, FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog; confirming starts the system Bluetooth enable request with code 3, handled
     * in onActivityResult.
     */
    public final void requestBleEnable() {
        DialogHelper.showTitleDialog(getContext(), FunSDK.TS("tips"), FunSDK.TS("TR_Ble_Open_Tips"), FunSDK.TS("open"), FunSDK.TS("cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    DeviceFragment.this.startActivityForResult(bleIntent, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If that request throws, the Bluetooth settings screen opens instead, which
                    // returns no result, so no scan starts from it.
                    Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    DeviceFragment.this.startActivity(intent);
                }
            }
        }, null);
    }

    @Override
    public void onAttach(Activity activity) {
        // The presenter is created before super.onAttach, so it already exists when onCreateContentView
        // reads its device list.
        deviceManager = new DeviceListPresenter(getActivity());
        super.onAttach(activity);
    }

    /**
     * Cancelling the popup only dismisses it.
     */
    @Override
    public void onCancel() {
        homePopup.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Each fixed sort option sets sortMode, saves it under "Sort_mode", sorts DataCenter's
        // list in place, closes the panel and redraws both adapters.
        switch (v.getId()){
            case R.id.ctv_sort_by_recommend:
                // 推荐
                sortMode = 0;
                SharedPrefsHelper.getInstance(getContext()).putInt("Sort_mode", 0);
                Collections.sort(DataCenter.getInstance().getDevInfoList(), new DeviceSortComparator());
                updateSortPanel(false);
                listAdapter.notifyDataSetChanged();
                dragAdapter.notifyDataSetChanged();
                break;
            case R.id.ctv_sort_by_sn:
                // 设备编号
                sortMode = 1;
                SharedPrefsHelper.getInstance(getContext()).putInt("Sort_mode", 1);
                Collections.sort(DataCenter.getInstance().getDevInfoList(), new DeviceSortComparator());
                updateSortPanel(false);
                listAdapter.notifyDataSetChanged();
                dragAdapter.notifyDataSetChanged();
                break;
            case R.id.ctv_sort_by_online:
                // 在线优先
                sortMode = 2;
                SharedPrefsHelper.getInstance(getContext()).putInt("Sort_mode", 2);
                Collections.sort(DataCenter.getInstance().getDevInfoList(), new DeviceSortComparator());
                updateSortPanel(false);
                listAdapter.notifyDataSetChanged();
                dragAdapter.notifyDataSetChanged();
                break;
            // Custom sorting does not change sortMode here: it shows the cached order in the small
            // list with dragging on, and the sort bar's confirm button makes it the mode.
            case R.id.ctv_sort_by_user:
                // 自定义
                if(!isSmallPreview) {
                    switchPreviewMode(true);
                }
                Collections.sort(DataCenter.getInstance().getDevInfoList(), new CachedPositionComparator());
                sortTitleBar.setVisibility(View.VISIBLE);
                setDragMode(true); // 切换到编辑模式
                updateSortPanel(false);
                break;
            case R.id.ctv_sort_by_use_times:
                //使用频率
                sortMode = 4;
                SharedPrefsHelper.getInstance(getContext()).putInt("Sort_mode", 4);
                Collections.sort(DataCenter.getInstance().getDevInfoList(), new DeviceSortComparator());
                updateSortPanel(false);
                listAdapter.notifyDataSetChanged();
                dragAdapter.notifyDataSetChanged();
                break;
            case R.id.ctv_sort_by_add_time:
                // 最新增加时间
                sortMode = SORT_BY_ADD_TIME;
                SharedPrefsHelper.getInstance(getContext()).putInt("Sort_mode", SORT_BY_ADD_TIME);
                Collections.sort(DataCenter.getInstance().getDevInfoList(), new DeviceSortComparator());
                updateSortPanel(false);
                listAdapter.notifyDataSetChanged();
                dragAdapter.notifyDataSetChanged();
                break;
            case R.id.ctv_preview_big: // 大图预览
                isSmallPreview = false;
                // Both preview buttons persist the choice and flip the lists with the animation.
                SharedPrefsHelper.getInstance(getContext()).setSmallPreview(false); // 缓存
                switchPreviewMode(isSmallPreview);
                updateSortPanel(false);
                break;
            case R.id.ctv_preview_small:
                isSmallPreview = true;
                SharedPrefsHelper.getInstance(getContext()).setSmallPreview(true);
                switchPreviewMode(isSmallPreview);
                updateSortPanel(false);
                break;
            default:
                break;
        }
    }

    // 检查是否有注册的设备，添加到设备中
    public final void checkSnAddDevice() {
        String devId = DataCenter.getInstance().getSnAddDevId();
        // DataCenter holds a serial queued for adding elsewhere; nothing happens unless it is a
        // valid serial.
        if(CommonUtils.isSn(devId)) {
            List<SDBDeviceInfo> deviceInfos = deviceManager.getDeviceList();
            SDBDeviceInfo  sdbDev = null;
            boolean isAdd = false;
            // Looks for the queued serial in the presenter's list.
            for(SDBDeviceInfo info : deviceInfos) {
                if(StringUtils.contrast(ByteCodec.decodeUtf8Text(info.st_0_Devmac), DataCenter.getInstance().getSnAddDevId())) {
                    isAdd = true;
                    sdbDev = info;
                    break;
                }
            }
            // Not yet in the list: the serial-add screen opens and the queued id is kept.
            if(!isAdd) {
                // 没有添加设备
                Intent intent = new Intent(getActivity(), SnAddDevActivity.class);
                getActivity().startActivity(intent);
            }else {
                String[] diSN = new String[4];
                int[] diType = new int[4];
                diSN[0] = DataCenter.getInstance().getSnAddDevId();
                diType[0] = sdbDev.st_7_nType;
                // Already in the list: its live view opens, and the queued id is cleared so the
                // next resume does not open it again.
                openMonitorPage(diSN,diType, sdbDev,null, -1);

                DataCenter.getInstance().setSnAddDevId(null);
            }
        }
    }

    /**
     * The presenter and list adapter are released with the fragment, not with the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != deviceManager) {
            deviceManager.release();
        }
        if(null != listAdapter) {
            listAdapter.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so events stop once the view is gone.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // doorbellManager is rebuilt in onCreateContentView, so it is released here with the view rather
        // than in onDestroy.
        doorbellManager.release();
        // Removes listAdapter as a wake listener on the shared controller; it was added in
        // initViews.
        if(null != channelStateManager) {
            channelStateManager.removeWakeListener(listAdapter);
        }
        // Any Bluetooth scan from startBleSearch is stopped with the view.
        BleManager.getInstance().stopScan();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding or showing the fragment closes the sort panel and leaves custom sorting without
        // saving, as handleBackPressed does.
        if(sortModeLayout.getVisibility() == View.VISIBLE) updateSortPanel(false);
        if(sortTitleBar.getVisibility() == View.VISIBLE) {
            setDragMode(false);
            if(!isSmallPreview){
                switchPreviewMode(false);
            }
            sortTitleBar.setVisibility(View.GONE);
        }

        // Hiding also stops the Bluetooth scan and blocks new popup entries through isVisible.
        if(hidden){
            isVisible = false;
            BleManager.getInstance().stopScan();
        }else {
            isVisible = true;
        }
    }

    // 预览
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // WhiteListManager counts clicks per view hash and position; a count above 1 is ignored as
        // a repeated click.
        if (WhiteListManager.getInstance().getClickCount(getActivity(), view.hashCode() + "_" + position) > 1) return;
        // The share check, an online device and a passing device check come before the preview.
        if (!checkDevicePermission(position)) return;

        SDBDeviceInfo info = deviceManager.getDeviceAt(position);
        if(null == info) return;
        String sn = ByteCodec.decodeUtf8Text(info.st_0_Devmac);
        if(!info.isOnline) {
            Toast.makeText(getActivity(),FunSDK.TS("func_tip"),Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceEventBus.getInstance().checkDevice(sn, mActivity, new DeviceEventBus.Callback() {
            @Override
            public void onResult(boolean isData, boolean isCancel) {
                if (isData) {
                    openDevicePreview(position);
                }
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (null == event) return;
        // Message ids: 2 checks for an update; 5 handles a newly added device; 6 and 12 handle
        // removal; 7 refreshes one device's state; 8 registers a doorbell; 10 reloads everything;
        // 11 registers a doorbell without a state query. Id 1 is taken by locateDevice.
        switch (event.getMessageId()) {
            case 2: {
                Log.e(LOG_TAG, "change infomation--------------");
                // The update check gets the device id, the action name and userId; its callbacks
                // hand themselves to UpdateCallbackHelper.
                AppUpdater.checkUpdate(event.getDevId(), "update", getContext(), userId, new AppUpdater.UpdateCallback() {
                    @Override
                    public void onStart() {
                        UpdateCallbackHelper.start(this);
                    }

                    @Override
                    public void onNoUpdate() {
                    }

                    @Override
                    public void onNeedUpdate() {
                        UpdateCallbackHelper.needUpdate(this);
                    }

                    @Override
                    public void onDownloaded() {
                        UpdateCallbackHelper.downloaded(this);
                    }

                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onFailed() {
                        UpdateCallbackHelper.failed(this);
                    }
                });
                break;
            }
            case 5: { //添加设备成功
                // New doorbells are registered with doorbellManager and their state is queried at
                // once.
                if (CacheUtils.isDoorbell(event.getDevType())) {
                    doorbellManager.addDevice(event.getDevId());
                    deviceManager.queryDeviceState(event.getDevId());
                }
                // The add time is recorded only for logged-in users, which add-time sorting relies
                // on.
                if (DataCenter.getInstance().isLoggedIn(getContext())) {
                    deviceManager.updateDeviceCacheTime(event.getDevId());
                }
                // A DevSyncEvent of type ADD_DEV is posted before the update check starts.
                org.greenrobot.eventbus.EventBus.getDefault().post(new DevSyncEvent(event.getDevId(), DevSyncEvent.Type.ADD_DEV, null));
                AppUpdater.checkUpdate(event.getDevId(), "add", getContext(), userId, new AppUpdater.UpdateCallback() {
                    @Override
                    public void onStart() {
                        UpdateCallbackHelper.start(this);
                    }

                    @Override
                    public void onNoUpdate() {
                    }

                    @Override
                    public void onNeedUpdate() {
                        UpdateCallbackHelper.needUpdate(this);
                    }

                    @Override
                    public void onDownloaded() {
                        UpdateCallbackHelper.downloaded(this);
                    }

                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onFailed() {
                        UpdateCallbackHelper.failed(this);
                    }
                });
                break;
            }
            case 6:
            case 12: { // 删除设备
                // Removed doorbells are unregistered, then a REMOVE_DEV sync event and a delete
                // update check follow.
                if (CacheUtils.isDoorbell(event.getDevType())){
                    doorbellManager.removeDevice(event.getDevId());
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new DevSyncEvent(event.getDevId(), DevSyncEvent.Type.REMOVE_DEV, null));
                AppUpdater.checkUpdate(event.getDevId(), "delete", getContext(), userId, new AppUpdater.UpdateCallback() {
                    @Override
                    public void onStart() {
                        UpdateCallbackHelper.start(this);
                    }

                    @Override
                    public void onNoUpdate() {
                    }

                    @Override
                    public void onNeedUpdate() {
                        UpdateCallbackHelper.needUpdate(this);
                    }

                    @Override
                    public void onDownloaded() {
                        UpdateCallbackHelper.downloaded(this);
                    }

                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onFailed() {
                        UpdateCallbackHelper.failed(this);
                    }
                });
                break;
            }
            case 7: {
                deviceManager.queryDeviceState(event.getDevId());
                break;
            }
            case 8: {
                if (CacheUtils.isDoorbell(event.getDevType())) {
                    doorbellManager.addDevice(event.getDevId());
                    deviceManager.queryDeviceState(event.getDevId());
                }
                break;
            }
            case 10: {
                // A full reload is followed by an ADD_DEV sync event for the event's device.
                deviceManager.onPullRefresh();
                org.greenrobot.eventbus.EventBus.getDefault().post(new DevSyncEvent(event.getDevId(), DevSyncEvent.Type.ADD_DEV, null));
                break;
            }
            case 11: {
                if (CacheUtils.isDoorbell(event.getDevType())){
                    doorbellManager.addDevice(event.getDevId());
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new DevSyncEvent(event.getDevId(), DevSyncEvent.Type.ADD_DEV, null));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets locateDevice defer its scroll until onResume.
        isPaused = true;
        if(null != configManager) {
            // Releases the config listener created in openTimingSleepOrMask, using the same
            // activity class name as the key.
            configManager.release(mActivity.getClass().getName());
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        isPaused = false;
        // A null device list restarts through the welcome screen with is_abnormal_need_restart set
        // and finishes this activity, skipping the sort panel update.
        if (deviceManager.getDeviceList() != null) {
            // Each resume reloads the list, then handles a pending push message, a queued serial,
            // the add button and a pending scroll, in that order.
            refreshDeviceList();
            checkPendingMessage();
            checkSnAddDevice();
            updateAddButtonVisibility();
            scrollToLocatedDevice();
        } else {
            Intent intent = new Intent(getActivity(), WelcomePageActivity.class);
            LogUtils.writeLog("登录捕获 WelcomePageActivity");
            intent.putExtra("is_abnormal_need_restart", true);
            startActivity(intent);
            getActivity().finish();
            return;
        }

        // onResume is also called directly by the push setting callbacks to redraw after a change.
        updateSortPanel(false);
    }

    public final void checkPendingMessage() {
        if (null != DataCenter.getInstance().getPendingMessage()) {
            // The pending message is posted 500 ms later; if the fragment is hidden by then it
            // stays pending for the next resume.
            final Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    try {
                        if(!isFragmentHidden()) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(DataCenter.getInstance().getPendingMessage());
                            // Cleared only after posting, so each pending message is delivered
                            // once.
                            DataCenter.getInstance().setPendingMessage(null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(r, 500);
        }
    }

    /** The time of a pushed alarm whose messages are being opened: the message page opens on its day. */
    public String pushAlarmTime;

    /**
     * A tapped alarm push (posted by the welcome screen, or by checkPendingMessage for a push that
     * started the app) opens that device's alarm messages on the alarm's day, as its row's message
     * button opens them.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void openPushedAlarm(com.lib.sdk.bean.PushMsgBean push) {
        // An unknown serial is ignored; otherwise pushAlarmTime is set before action 2, and
        // openAlarmPicVideo or openAlarmMessage reads it and clears it.
        int index = indexOfDevice(push.getSn());
        if (index >= 0) {
            pushAlarmTime = push.getAlarmTime();
            onDeviceAction(2, index, 0);
        }
    }

    /** A device link (posted by the welcome screen, the path is the serial number) opens that device as a tap on its row does. */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void openLinkedDevice(app.module.event.DeviceEvent event) {
        int index = indexOfDevice(event.getPath());
        if (index >= 0) {
            // listView is passed as both parent and row view, so the click debounce keys on
            // listView's hash and the position.
            onItemClick(listView, listView, index, index);
        }
    }

    /** The position of device sn in the list, or -1. */
    public final int indexOfDevice(String sn) {
        // Compares with getSN and skips null entries; returns -1 when no entry matches.
        List<SDBDeviceInfo> devices = deviceManager.getDeviceList();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) != null && devices.get(i).getSN().equals(sn)) {
                return i;
            }
        }
        return -1;
    }

    public final void scrollToLocatedDevice() {
        if (pendingLocatePos >= 0) {
            if (isSmallPreview) {
                // The position is offset by one in both lists before scrolling and selecting.
                dragAdapter.locate(pendingLocatePos);
                dragListView.smoothScrollToPositionFromTop(pendingLocatePos + 1, 200);
                dragListView.setSelection(pendingLocatePos + 1);
            } else {
                listAdapter.locate(pendingLocatePos);
                listView.smoothScrollToPositionFromTop(pendingLocatePos + 1, 200);
                listView.setSelection(pendingLocatePos + 1);
            }
            // Cleared after use so the next resume does not scroll again.
            pendingLocatePos = -1;
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void receiverIDRCall(IDRReceiverCall call) {
        // Sets the calling doorbell as current; ignored before doorbellManager exists.
        if(null == doorbellManager) return;

        doorbellManager.setCurrentDevice(call.getSN());
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverIDRSleep(IDRStateResult result) {
        // Redraws the row in both lists, then queries the device's state again after the delay the
        // event carries.
        listAdapter.refreshDoorbellState(result.getSN());
        dragAdapter.refreshDoorbellState(result.getSN());
        String sn = result.getSN();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceManager.queryDeviceState(sn);
            }
        }, result.getDelayUpdateDevStateTimes());
    }

    @org.greenrobot.eventbus.Subscribe
    public void locateDevice(MessageEvent event){
        // Receives the same MessageEvent posts as onMessageEvent but only acts on id 1.
        if (null != event && deviceManager != null && event.getMessageId() == 1) {
            String locateDeviceId = event.getDevId();
            int index = -1;
            // Matches by decoded serial; with no match the index stays -1, which
            // scrollToLocatedDevice ignores.
            for (int i=0; i<deviceManager.getDeviceList().size(); i++) {
                if (deviceManager.getDeviceList().get(i) != null && locateDeviceId.equals(ByteCodec.decodeUtf8Text(((SDBDeviceInfo) deviceManager.getDeviceList().get(i)).st_0_Devmac))) {
                    index = i;
                    break;
                }
            }
            pendingLocatePos = index;
            // While paused the scroll waits for onResume.
            if(!isPaused){
                scrollToLocatedDevice();
            }
        }
    }

    // 打开设备预览页面
    public final void openMonitor(String[] szDevSN, int[] nDevType, SDBDeviceInfo sdbDevice, int[] nChnID, int[] nDevChnID, int nSubChnID, int[] nChnType) {
        // In use-count sort mode, each live view open adds 1 to the device's count.
        if(sortMode == SORT_BY_USER_TIMES) {
            // 使用频率
            increaseUseFrequency(szDevSN[0]);
        }

        Intent it = null;

        // Peephole types use the door-lock monitor in portrait or landscape; WBS devices with more
        // than one channel use the WBS monitor with channel ids, states and the starting
        // sub-channel; everything else uses MonitorActivity.
        if(CacheUtils.isPeephole(nDevType[0])) {
            if(DeviceTypeUtil.isPortraitDevice(getContext(), szDevSN[0]) == true) {
                it = new Intent(mActivity, DoorLockMonitorPortraitActivity.class);
            } else {
                it = new Intent(mActivity, DoorLockMonitorActivity.class);
            }
        } else if (DeviceTypeUtil.isWbsType(nDevType[0]) || DeviceTypeUtil.isWbsDevice(mActivity, szDevSN[0])) {
            if(sdbDevice.getChnCount() > 1){
                it = new Intent(mActivity, WbsMonitorActivity.class);
                it.putExtra("devChnIds", nChnID);
                it.putExtra("devChnStates", nChnType);
                it.putExtra("chnId", nSubChnID);
            }else {
                it = new Intent(mActivity, MonitorActivity.class);
            }
        } else {
            it = new Intent(mActivity, MonitorActivity.class);
        }
        it.putExtra("devIds", szDevSN);
        it.putExtra("devTypes", nDevType);
        // reviewHandles carries the channel id array; most callers pass null, while the doorbell
        // and shared path in openMultiMonitor passes the doorbell channel id in slot 0.
        it.putExtra("reviewHandles", nDevChnID);
        // The start is skipped if the fragment was destroyed while an earlier async step was
        // running.
        if (!isFragmentDestroyed()) {
            startActivity(it);
        }
    }

    public final void openAlarmPicVideo(int nCloudVersion, SDBDeviceInfo sdbDevice) {
        if(null == sdbDevice) return;
        int nDevType = sdbDevice.st_7_nType;
        String mDevId = ByteCodec.decodeUtf8Text(sdbDevice.st_0_Devmac);
        Intent intent;
        // Portrait devices use the portrait picture and video screen.
        if (DeviceTypeUtil.isPortraitDevice(getActivity(), mDevId) == true) {
            intent = new Intent(getActivity(), AlarmPicVideoShowPortraitActivity.class);
        } else {
            intent = new Intent(getActivity(), AlarmPicVideoShowActivity.class);
        }
        intent.putExtra("devId", mDevId);
        intent.putExtra("devType", nDevType);
        intent.putExtra("cloudState", nCloudVersion);
        // The pushed alarm time is passed once and then cleared, so a later normal open starts
        // without it.
        intent.putExtra("alarmTime", pushAlarmTime);
        pushAlarmTime = null;
        startActivity(intent);
    }

    public final void openAlarmMessage(SDBDeviceInfo sdbDevice) {
        if(null == sdbDevice) return;
        int nDevType = sdbDevice.st_7_nType;
        String mDevId = ByteCodec.decodeUtf8Text(sdbDevice.st_0_Devmac);
        // A null name array falls back to the default name for the serial; otherwise the C string
        // is decoded as UTF-8 and HTML-unescaped.
        String mDevName = (sdbDevice.st_1_Devname != null ? ByteCodec.unescapeHtml(ByteCodec.decodeCString(sdbDevice.st_1_Devname, "UTF-8"))
                : CommonUtils.getDefaultName(mDevId));

        Intent intent = new Intent(getActivity(), AlarmMessActivity.class);
        intent.putExtra("devType", nDevType);
        intent.putExtra("devName", mDevName);
        // Cleared after use, as in openAlarmPicVideo.
        intent.putExtra("alarmTime", pushAlarmTime);
        pushAlarmTime = null;
        startActivity(intent);
    }

    public final void initData() {
        initViews();
        initListeners();
        initSortPanel();
        // The loading dialog is shown only when cached devices exist and the activity is not
        // finishing; the list request runs either way.
        if ((!deviceManager.isDeviceListEmpty())&& getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.getInstance(getActivity()).showMessage(FunSDK.TS("Get_Device_Status"));
        }
        deviceManager.requestUserDeviceList();
    }

    public final void initViews() {
        // The presenter and both adapters report back to this fragment.
        deviceManager.setListener(this);
        // Both adapters get the presenter's current list; refreshDeviceList later hands them the
        // reloaded list through setData.
        listAdapter = new DeviceListAdapter(getActivity(), listView, deviceManager.getDeviceList());
        listAdapter.setWeakStateProvider(wakeStateProvider);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
        listView.setXListViewListener(refreshListener);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(itemLongClickListener);
        deviceManager.setOnDeviceOperationListener(this);
        listAdapter.setOnDeviceListener(this);

        // The drag controller is both the float view manager and the touch listener for the small
        // list.
        dragSortController = createDragController(dragListView);
        dragListView.setFloatViewManager(dragSortController);
        dragListView.setOnTouchListener(dragSortController);
        dragListView.setDragEnabled(true);

        dragAdapter = new DragDeviceAdapter(getActivity(), dragListView, deviceManager.getDeviceList());
        dragAdapter.setWakeStateProvider(wakeStateProvider);
        dragAdapter.setOnDeviceListener(this);
        dragListView.setAdapter(dragAdapter);
        dragListView.setDivider(new ColorDrawable(0xffB0B0B0));
        dragListView.setXListViewListener(refreshListener);
        functionDialog = new ListFunctionDialog();
        functionDialog.setListener(this);

        dragListView.setDropListener((from, to) -> {
            // A drop moves the item inside dragAdapter and redraws listAdapter; the order is only
            // persisted when the sort bar's confirm runs saveDeviceList.
            if (from != to) {
                SDBDeviceInfo item = (SDBDeviceInfo) dragAdapter.getItem(from);
                dragAdapter.removeItem(from);
                dragAdapter.insertItem(to, item);
                listAdapter.notifyDataSetChanged();
            }
        });

        // One DeviceSelector is shared so both adapters show the same selection.
        deviceSelector = new DeviceSelector(this);
        listAdapter.setDeviceSelector(deviceSelector);
        dragAdapter.setDeviceSelector(deviceSelector);

        // Both adapters read wake states from the shared controller, and only listAdapter listens
        // for its changes.
        channelStateManager = ChannelWakeController.getInstance(); // 设备唤醒管理
        channelStateManager.addWakeListener(listAdapter);
        channelStateManager.addStateListener(listAdapter);
        listAdapter.setChannelWakeController(channelStateManager);
        dragAdapter.setChannelWakeController(channelStateManager);

        // The shared DeviceActionHelper reports IOT mode results to onFunctionResult.
        devActionHelper = DeviceActionHelper.getInstance();
        devActionHelper.setListener(this);
        listAdapter.setDeviceActionHelper(devActionHelper);
        dragAdapter.setDeviceActionHelper(devActionHelper);

        loadUserInfo();//查询用户信息
        // The cached temporary authorization code and its timestamp decide whether the third-party
        // service screen opens on start.
        String alexa_author_code=SharedPrefsHelper.getInstance(getContext()).getString("alexa_temp_author_code","");
        long cacheTime = SharedPrefsHelper.getInstance(getContext()).getLong("alexa_temp_timestamp");

        long cuTime = System.currentTimeMillis();
        boolean isvalidTime =false;
        // The window is 5 × 60 × 1000 = 300000 ms, so a timestamp 4 minutes old passes and one 6
        // minutes old does not.
        if(System.currentTimeMillis()-cacheTime<5*60*1000){
            isvalidTime =true;
        }else{
            isvalidTime =false;
        }
        boolean fromBasewebAct = SharedPrefsHelper.getInstance(getContext()).getBoolean("alexa_flag_alexa_req",false);
        XLog.d("link-alexa", " cuTime  "+System.currentTimeMillis()+" cacheTimestamp: "+cacheTime);
        XLog.d("link-alexa", " fromBasewebAct::  "+fromBasewebAct+" reqvalid: "+isvalidTime);
        // The request flag and the cached code are checked separately, and each starts
        // ThirdServiceActivity when its condition holds.
        if(fromBasewebAct && isvalidTime){
            Intent skip_intent =new Intent(getActivity(), ThirdServiceActivity.class);
            startActivity(skip_intent);

        }

        XLog.d("link-alexa", " cutime::  "+cuTime+" cachetime: "+cacheTime);
        boolean isCodeValid = System.currentTimeMillis() - cacheTime < 5 * 60 * 1000;

        if(!TextUtils.isEmpty(alexa_author_code) && isCodeValid){
            Intent intent =new Intent(getActivity(), ThirdServiceActivity.class);
            intent.putExtra("alexa_temp_author_code", alexa_author_code);
            startActivity(intent);
        }

        updateAddButtonVisibility();

        // Android 12 and newer need the Bluetooth scan and connect permissions to scan; older
        // versions need fine location. A scan starts at init only when the permission is granted,
        // Bluetooth is on and the user is logged in.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S){
            if(com.blankj.utilcode.util.PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT) && NotifyPermissionHelper.isBluetoothEnabled() && DataCenter.getInstance().isLoggedIn(getContext())){
                startBleSearch();
            }
        }else {
            if(com.blankj.utilcode.util.PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && NotifyPermissionHelper.isBluetoothEnabled() && DataCenter.getInstance().isLoggedIn(getContext())){
                startBleSearch();
            }
        }

        // The permission prompt is shown at most once: the flag is cleared before asking, and only
        // with the ad feature flag on and a logged-in user.
        boolean isPop = SharedPrefsHelper.getInstance(getContext()).getBoolean("pop_permission_window", true);
        if(FeatureFlags.isEnabled(getContext(), "SUPPORT_GOOGLE_AD") && isPop && DataCenter.getInstance().isLoggedIn(getContext())) {
            SharedPrefsHelper.getInstance(getContext()).putBoolean("pop_permission_window", false);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
                if (!com.blankj.utilcode.util.PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //申请定位权限
                    String deniedPermissionMsg = FunSDK.TS("TR_Location_Permission_Denied_Tip");
                    // When the permission is granted, the scan starts if Bluetooth is on;
                    // otherwise the enable dialog is offered.
                    requestPermissionsInternal(deniedPermissionMsg, new PermissionResultListener() {
                        @Override
                        public void onResult(com.tbruyelle.rxpermissions2.Permission item) {
                            if (com.blankj.utilcode.util.PermissionUtils.isGranted(item.name)) {
                                // 判断当前手机是否打开蓝牙
                                if (NotifyPermissionHelper.isBluetoothEnabled()) {
                                    startBleSearch();
                                } else {
                                    requestBleEnable();
                                }
                            }
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            } else if (!com.blankj.utilcode.util.PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT)) {
                //申请蓝牙权限
                String deniedPermissionMsg = FunSDK.TS("TR_Common_Blue_Tooth_Permission_Denied");
                // On Android 12 and newer, location is requested along with the two Bluetooth
                // permissions, and the scan waits for both Bluetooth grants.
                requestPermissionsInternal(deniedPermissionMsg, new PermissionResultListener() {
                    @Override
                    public void onResult(com.tbruyelle.rxpermissions2.Permission item) {
                        if(com.blankj.utilcode.util.PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT)){
                            // 判断当前手机是否打开蓝牙
                            if(NotifyPermissionHelper.isBluetoothEnabled()) {
                                startBleSearch();
                            }else {
                                requestBleEnable();
                            }
                        }
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
    }

    public final void startBleSearch() {
        // Needs a logged-in user and the static gate; clearing the gate means a second call in the
        // same process does nothing.
        if (!DataCenter.getInstance().isLoggedIn(getContext()) || !bleSearchEnabled) return;

        bleSearchEnabled = false;

        Log.d("DeviceFragment", "searchDevice: startSearchByBlue");
        // The scan starts on an io thread with a 60 000 ms timeout, and every result is delivered
        // to the consumer on the main thread.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<XMBleInfo>() {
            @Override
            public void subscribe(ObservableEmitter<XMBleInfo> emitter) throws Exception {
                BleManager.getInstance().setScanTimeout(60 * 1000).startScan(DeviceFragment.this.getContext(), new BleScanCallback() {
                    @Override
                    public void onBleScanResult(XMBleInfo xmBleInfo) {
                        super.onBleScanResult(xmBleInfo);
                        Log.d("DeviceFragment", "onBleScanResult() called with: xmBleInfo = [" + xmBleInfo + "] productId: [" + xmBleInfo.getProductId() + "] name: [" + xmBleInfo.getName() + "] mac: [" + xmBleInfo.getMac() + "]");
                        emitter.onNext(xmBleInfo);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<XMBleInfo>() {
            @Override
            public void accept(XMBleInfo xmBleInfo) throws Exception {
                String mac = xmBleInfo.getMac();
                // Results without a MAC are dropped.
                if (mac != null) {
                    // A known MAC only replaces an entry of network type 1 with a new type-2
                    // entry; the popup is not updated for repeats.
                    if (scannedMacs.contains(mac)) {
                        for (int i = 0; i < bleDevices.size(); i++) {
                            DevicePojo devicePojo1 = bleDevices.get(i);
                            if (StringUtils.contrast(devicePojo1.getMac(), mac) && devicePojo1.getNetWorkType() ==1) {
                                bleDevices.remove(devicePojo1);
                                DevicePojo devicePojo2 = new DevicePojo("", xmBleInfo.getName(), xmBleInfo.getMac(), xmBleInfo.getProductId(), 2);
                                Log.d("DeviceFragment", "accept: devicepojo:" + devicePojo2.mac + devicePojo2.deviceId);
                                bleDevices.add(devicePojo2);
                                break;
                            }
                        }
                    } else {
                        // A new MAC is recorded, listed and, while the fragment is visible, added
                        // to the popup, which is shown.
                        scannedMacs.add(mac);
                        DevicePojo devicePojo1 = new DevicePojo("", xmBleInfo.getName(), xmBleInfo.getMac(), xmBleInfo.getProductId(), 2);
                        Log.d("DeviceFragment", "accept: devicepojo:" + devicePojo1.toString());
                        bleDevices.add(devicePojo1);
                        if(null != homePopup && isVisible) {
                            homePopup.addDevice(devicePojo1);
                            homePopup.show();
                        }
                    }
                }
            }
        });
    }

    public final void loadUserInfo() {
        UserInfoManager manager = UserInfoManager.getInstance(getContext());

        // The request runs on the ThreadPool; the callback stays set until a non-null user
        // arrives, then clears itself and stores the user id.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                manager.setCallback(new UserInfoManager.Callback() {
                    @Override
                    public void onUserInfo(XMUserInfoBean xmUserInfoBean) {
                        if (xmUserInfoBean != null) {
                            manager.setCallback(null);
                            userId = xmUserInfoBean.getUserId();
                        }
                    }
                });
                manager.requestUserInfo();
            }
        });
    }

    public final void updateAddButtonVisibility() {
        // An empty list shows the add-device button and hides the delete tip and title arrow; a
        // non-empty list hides the button, shows the arrow and leaves the delete tip as it is.
        if (deviceManager.isDeviceListEmpty()) {
            addDeviceTipButton.setVisibility(View.VISIBLE);
            deleteDeviceTip.setVisibility(View.GONE);
            titleBar.setViewVisibility(XTitleBar.ViewSlot.mTitleRightArrow, View.GONE);
        } else {
            addDeviceTipButton.setVisibility(View.GONE);
            titleBar.setViewVisibility(XTitleBar.ViewSlot.mTitleRightArrow, View.VISIBLE);
        }
    }

    public final void initListeners() {
        addDeviceTipButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isCheck) {
                // The ONLY_SUPPORT_SN_ADD flag limits adding to the serial screen; the other path
                // is tracked as an add start.
                if(FeatureFlags.isEnabled(DeviceFragment.this.getContext(), "ONLY_SUPPORT_SN_ADD")) {
                    DeviceFragment.this.startActivity(new Intent(DeviceFragment.this.getActivity(), SnAddDevActivity.class));
                    titleBar.setRightBtnValue(0); // 手动调整
                } else {
                    DeviceFragment.this.startActivity(new Intent(DeviceFragment.this.getActivity(), AddDeviceWithWifiBaseStationActivity.class));
                    titleBar.setRightBtnValue(0); // 手动调整
                    new EventTracker(TrackEvent.START_ADD_DEV).report();
                }
                return false;
            }
        });
        // Both lists allow pull-to-refresh and no load-more.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        dragListView.setPullLoadEnable(false);
        dragListView.setPullRefreshEnable(true);

        // Animations and the popup are built here, so switchPreviewMode and the Bluetooth
        // callbacks must not run before initListeners.
        initAnimations();
        initHomePopup();
    }

    public AnimatorSet rightOutAnim, rightInAnim, leftOutAnim, leftInAnim;
    public final void initAnimations() {
        rightOutAnim = (AnimatorSet)(AnimatorInflater.loadAnimator(this.getActivity(), R.animator.right_out_animation));
        rightInAnim = (AnimatorSet)(AnimatorInflater.loadAnimator(this.getActivity(), R.animator.right_in_animation));
        leftOutAnim = (AnimatorSet)(AnimatorInflater.loadAnimator(this.getActivity(), R.animator.left_out_animation));
        leftInAnim = (AnimatorSet)(AnimatorInflater.loadAnimator(this.getActivity(), R.animator.left_in_animation));
        // Camera distance is 16000 × screen density, so density 3 gives 48000; a large distance
        // keeps the flip from distorting.
        int distance = 16000;
        float scale = getResources().getDisplayMetrics().density * distance;
        listView.setCameraDistance(scale);
        dragListView.setCameraDistance(scale);
        // A flip runs in two halves: the out animation's end swaps which list is visible, then
        // starts the in animation on the other list.
        rightOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                listView.setVisibility(View.INVISIBLE);
                dragListView.setVisibility(View.VISIBLE);
                rightInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        leftOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                listView.setVisibility(View.VISIBLE);
                dragListView.setVisibility(View.INVISIBLE);
                leftInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public final void initSortPanel() {
        // List-mode builds set the starting visibility from the saved preview and turn the left
        // title button into a scan entry.
        if(DeviceTypeUtil.supportListMode) {
            if (isSmallPreview) {
                listView.setVisibility(View.GONE);
                dragListView.setVisibility(View.VISIBLE);
                titleBar.setLeftBtnValue(1);
            } else {
                listView.setVisibility(View.VISIBLE);
                dragListView.setVisibility(View.GONE);
                titleBar.setLeftBtnValue(0);
            }
            titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
                @Override
                public void onLeftClick() {
                    if(CommonUtils.isFastClick()) return;
                    Intent intent = new Intent(DeviceFragment.this.getContext(), SnAddDevActivity.class);
                    // Add type 7 with request code 1, so the result goes through the scan handling
                    // in onActivityResult.
                    intent.putExtra("Add_Dev_Type", 7);
                    DeviceFragment.this.startActivityForResult(intent, 1);
                }
            });
        }

        // Same flag rule as the add-device button.
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                if(FeatureFlags.isEnabled(DeviceFragment.this.getContext(), "ONLY_SUPPORT_SN_ADD")) {
                    DeviceFragment.this.startActivity(new Intent(DeviceFragment.this.getActivity(), SnAddDevActivity.class));
                    titleBar.setRightBtnValue(0); // 手动调整
                } else {
                    DeviceFragment.this.startActivity(new Intent(DeviceFragment.this.getActivity(), AddDeviceWithWifiBaseStationActivity.class));
                    titleBar.setRightBtnValue(0); // 手动调整
                    new EventTracker(TrackEvent.START_ADD_DEV).report();
                }
            }
        });

        titleBar.setOnTitleTextClick(new XTitleBar.TitleTextClickListener() {
            @Override
            public void onTitleTextClick() {
                // The title text toggles the sort panel against the arrow's current state.
                updateSortPanel(!titleBar.isTitleRightArrowChecked());
            }
        });

        sortTitleBar.setLeftTvClick(() -> { // 排序返回
            // Cancel re-sorts DataCenter's list with the current sortMode, undoing drag changes,
            // and returns to the large list if that is the saved preview.
            Collections.sort(DataCenter.getInstance().getDevInfoList(), new DeviceSortComparator());
            setDragMode(false); // 返回到普通模式
            listAdapter.notifyDataSetChanged();
            if(!isSmallPreview) {
                switchPreviewMode(false);
            }
            sortTitleBar.setVisibility(View.GONE);
        });

        sortTitleBar.setRightTvClick(() -> {
            if(CommonUtils.isFastClick()) return;
            // Confirm makes custom order the sort mode, saves it, and stores the current order
            // through saveDeviceList.
            sortMode = SORT_BY_USER_CUSTOM;
            SharedPrefsHelper.getInstance(getContext()).putInt("Sort_mode", SORT_BY_USER_CUSTOM);

            sortTitleBar.setVisibility(View.GONE);
            setDragMode(false);
            saveDeviceList();
            if(!isSmallPreview) {
                switchPreviewMode(false);
            }
            listAdapter.notifyDataSetChanged();
            dragAdapter.notifyDataSetChanged();
        });

        sortRecommendCheck.setOnClickListener(this);
        sortSnCheck.setOnClickListener(this);
        sortOnlineCheck.setOnClickListener(this);
        sortUserCheck.setOnClickListener(this);
        sortUseTimesCheck.setOnClickListener(this);
        sortAddTimeCheck.setOnClickListener(this);
        previewBigCheck.setOnClickListener(this);
        previewSmallCheck.setOnClickListener(this);
    }

    // 切换大图/小图列表，带翻转动画
    public final void switchPreviewMode(boolean toSmall){
        if(toSmall) {
            listView.setVisibility(View.VISIBLE);
            dragListView.setVisibility(View.INVISIBLE);
            // Going small starts the right-out flip on the large list; its end listener hides it
            // and flips the small list in.
            rightOutAnim.setTarget(listView);
            rightInAnim.setTarget(dragListView);
            rightOutAnim.start();
        }else {
            dragListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            dragListView.setVisibility(View.VISIBLE);
            // Going large starts the left-out flip on the small list and also turns drag mode off.
            leftOutAnim.setTarget(dragListView);
            leftInAnim.setTarget(listView);
            leftOutAnim.start();
            if (isDragMode) {
                setDragMode(false);
            }
        }
    }

    // 显示或隐藏排序面板
    public final void updateSortPanel(boolean show) {
        // With no devices nothing changes, so the panel keeps its current state.
        if (deviceManager.getDeviceList().size() < 1) {
            return;
        }
        titleBar.setBCTitleRightArrowChecked(show);
        if (show) {
            sortModeLayout.setVisibility(View.VISIBLE);
        } else {
            sortModeLayout.setVisibility(View.GONE);
        }
        // The device count text is shown only for two or more devices.
        if (deviceManager.getDeviceList().size() <= 1) {
            devSizeText.setVisibility(View.GONE);
        } else {
            devSizeText.setVisibility(View.VISIBLE);
        }
        devSizeText.setText(String.format(FunSDK.TS("TR_There_Are_Currently_X_Devices"), deviceManager.getDeviceList().size()));
        // Check marks follow the saved mode, not sortMode, so an unsaved custom selection does not
        // show as checked.
        int savedSortMode = SharedPrefsHelper.getInstance(getContext()).getInt("Sort_mode", 0);
        if (savedSortMode >= 0 && savedSortMode <= 5) {
            sortRecommendCheck.setChecked(savedSortMode == 0);
            sortSnCheck.setChecked(savedSortMode == 1);
            sortOnlineCheck.setChecked(savedSortMode == 2);
            sortUserCheck.setChecked(savedSortMode == SORT_BY_USER_CUSTOM);
            sortUseTimesCheck.setChecked(savedSortMode == SORT_BY_USER_TIMES);
            sortAddTimeCheck.setChecked(savedSortMode == SORT_BY_ADD_TIME);
        }
        if (isSmallPreview) {
            previewSmallCheck.setChecked(true);
            previewBigCheck.setChecked(false);
        } else {
            previewSmallCheck.setChecked(false);
            previewBigCheck.setChecked(true);
        }
        // Logged-out users lose the add-time option; a saved add-time mode falls back to
        // recommended for this session.
        if (!DataCenter.getInstance().isLoggedIn(getContext())) {
            sortAddTimeCheck.setVisibility(View.GONE);
            if (savedSortMode == SORT_BY_ADD_TIME) {
                sortMode = 0;
                sortRecommendCheck.setChecked(true);
            }
        }
        // Login mode 3 hides both title buttons.
        if (DataCenter.getInstance().getLoginMode(getContext()) == 3) {
            titleBar.setLeftVisible(View.GONE);
            titleBar.setRightVisible(View.GONE);
        }
    }

    // 切换到拖拽模式
    public final void setDragMode(boolean enable){
        dragListView.setDragEnabled(enable);
        dragAdapter.setDragMode(enable);
        // Pull-to-refresh is turned off while dragging so drags are not read as pulls.
        dragListView.setPullRefreshEnable(!enable);
        isDragMode = enable;

        dragAdapter.notifyDataSetChanged();
    }

    public final void refreshDeviceList() {
        // The presenter reloads before both adapters get its list, then wake states of WBS devices
        // are refreshed.
        deviceManager.reloadDeviceList();
        listAdapter.setData(deviceManager.getDeviceList());
        dragAdapter.setData(deviceManager.getDeviceList());
        updateDeviceOnlineStatus();
    }

    public final void updateDeviceOnlineStatus() {
        if(null != channelStateManager) {
            for (SDBDeviceInfo info : deviceManager.getDeviceList()) {
                // Only online WBS devices are queried and registered, and only when the network
                // type is non-zero.
                if (null != info && info.isOnline && (DeviceTypeUtil.isWbsType(info.st_7_nType) || DeviceTypeUtil.isWbsDevice(mActivity, info.getSN()))
                        && NetworkUtils.getNetworkType(mActivity) != 0) {
                    channelStateManager.queryDeviceState(info.getSN()); // 查询设备是否是唤醒状态
                    channelStateManager.registerDevice(info.getSN());
                }
            }
        }
    }

    public final void handleDeviceOpen(SDBDeviceInfo sdbDevice) {
        if (null == sdbDevice) {
            return;
        }

        String mDevId = ByteCodec.decodeUtf8Text(sdbDevice.st_0_Devmac);

        // Type 7 devices that are online ask the presenter whether the door-lock message module is
        // supported, with a waiting message shown meanwhile.
        if (sdbDevice.st_7_nType == 7) { // 门锁
            if (sdbDevice.isOnline) {
                LoadingDialog.getInstance(getActivity()).showMessage(FunSDK.TS("Waiting2"));

                deviceManager.checkDoorLockSupport(mDevId, new ConfigCallback<Pair<Boolean, String>>() {
                    @Override
                    public void onSuccess(Pair<Boolean, String> data) {
                        LoadingDialog.getInstance(DeviceFragment.this.getActivity()).dismiss();
                        // Only a true result with a non-null id opens the door-lock message
                        // screen; other results and failures fall back to the alarm messages.
                        if (data.first.booleanValue() && data.second != null) {
                            DoorLockMsgPreActivity.start(
                                    DeviceFragment.this.getActivity(), mDevId, data.second,
                                    DataCenter.getInstance().getDeviceType(), true);
                        } else { // 不支持消息模块
                            openAlarmMessage(sdbDevice);
                        }
                    }

                    @Override
                    public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                        openAlarmMessage(sdbDevice);
                    }
                });
            } else {
                openAlarmMessage(sdbDevice);
            }
        } else if (CacheUtils.isPeephole(sdbDevice.st_7_nType)) { // 观察门消息
            // Peephole messages open the same screen with an empty id.
            DoorLockMsgPreActivity.start(
                    getActivity(), mDevId, "",
                    DataCenter.getInstance().getDeviceType(), false);
        } else {
            openAlarmMessage(sdbDevice);
        }

    }

    public final void openCloudPage(int nIndex, String devId, String goodsType) {
        // Opening the cloud page clears the first-show flag.
        SharedPrefsHelper.getInstance(getActivity()).putBoolean("is_first_show_cloud", false);
        SDBDeviceInfo info = deviceManager.getDeviceAt(nIndex);
        if (null == info) return;

        // Cellular data opens the cloud web page at once, without the online or system-info
        // checks.
        if("net.cellular".equals(goodsType)){
            Intent intent;
            if (CommonUtils.isNewCloudWeb()) {
                intent = new Intent(getActivity(), CloudWebActivity.class);
            } else {
                intent = new Intent(getActivity(), OldCloudWebActivity.class);
            }

            intent.putExtra("is_activity_destroy_sleep_dev", true);
            intent.putExtra("goodsType", "net.cellular");
            intent.putExtra("devId", devId);
            startActivity(intent);
        } else {
            // An online doorbell that is not awake and lacks system info needs waking first; an
            // offline device that lacks system info needs it fetched first.
            if (info.isOnline) {
                if (CacheUtils.isDoorbell(info.st_7_nType) && !CloudSessionHelper.isAwake(devId) && DataCenter.getInstance().isLackSystemInfo(getContext(), devId)) {
                    Toast.makeText(getActivity(), FunSDK.TS("cloud_need_weak_up"), Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                if (DataCenter.getInstance().isLackSystemInfo(getContext(), devId)) {
                    Toast.makeText(getActivity(), FunSDK.TS("cloud_need_sys_info"), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The page choice waits for the device's abilities; a null map opens nothing.
            ChannelInfoManager.getInstance().queryAbilities(mActivity,devId, false, new OnDetectionResultCallback<Map<String, Object>>() {
                @Override
                public void onResult(Map<String, Object> abilityMap) {
                    if(null == abilityMap) return;
                    try {
                        int nCloudVersion = ChannelInfoManager.getInstance().getCloudVersion(abilityMap);
                        Intent intent;
                        // Per-channel cloud settings given as a String open the channel list with
                        // expiry times, enabled channels and the channel limit.
                        if (abilityMap.containsKey("xmc.css.vid.enable.channels") && abilityMap.get("xmc.css.vid.enable.channels") instanceof String){
                            intent = new Intent(DeviceFragment.this.getActivity(), CloudServiceChannelListActivity.class);
                            intent.putExtra("expiration_time", (String)abilityMap.get("xmc.css.pic.expirationtime.channels")); // 图片过期时间
                            intent.putExtra("video_enable", (String)abilityMap.get("xmc.css.vid.enable.channels")); // 视频通道开启情况
                            intent.putExtra("max_channel", (Integer)abilityMap.get("xmc.css.maxchannel"));
                        }else if (nCloudVersion == 1) {
                            // Cloud version 1 opens cloud playback; other versions use the web
                            // page, new or old as CommonUtils chooses.
                            intent = new Intent(DeviceFragment.this.getActivity(), CloudPlayBackActivity.class);
                        } else {
                            if (CommonUtils.isNewCloudWeb()) {
                                intent = new Intent(DeviceFragment.this.getActivity(), CloudWebActivity.class);
                            } else {
                                intent = new Intent(DeviceFragment.this.getActivity(), OldCloudWebActivity.class);
                            }
                        }
                        // Every cloud page gets the same three extras.
                        intent.putExtra("is_activity_destroy_sleep_dev", true);
                        intent.putExtra("goodsType", goodsType);
                        intent.putExtra("devId", devId);
                        DeviceFragment.this.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置云服务
     */
    public final void openCloudServer(String mDevId) {
        Intent intent = new Intent(getActivity(), CloudServerActivity.class);
        intent.putExtra("devId", mDevId);
        startActivity(intent);
    }

    /**
     * 二维码分享
     */
    @Override
    public void onQrCode(int nIndex) {
        SDBDeviceInfo info = deviceManager.getDeviceAt(nIndex);
        if (null == info) return;

        // Logged-in users choose permissions first with type 1; logged-out users get the local QR
        // dialog with no permission string.
        if (DataCenter.getInstance().isLoggedIn(getContext())) {
            ShareDevSetPermissionActivity.start(getContext(), info.getSN(), "DP_PTZ,DP_Intercom,DP_LocalStorage", 1);
        } else {
            DevQrCodeDlg devQrCodeDlg = new DevQrCodeDlg();
            devQrCodeDlg.setDevId(info.getSN());
            devQrCodeDlg.setPermission("");
            devQrCodeDlg.show(getActivity().getSupportFragmentManager(), "DevQrCodeDlg");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for EventBus; onDestroyView unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs after onAttach, so the presenter already has its list for initDoorbellManager
        // below.
        rootView = inflater.inflate(R.layout.fragment_device, container, false);
        dragListView = rootView.findViewById(R.id.main_lv_simple);
        listView = rootView.findViewById(R.id.main_lv);
        titleBar = rootView.findViewById(R.id.device_title);
        deleteDeviceTip = rootView.findViewById(R.id.delete_device_tip);
        addDeviceTipButton = rootView.findViewById(R.id.btn_add_device_tip);
        sortTitleBar = rootView.findViewById(R.id.sort_title);
        sortModeLayout = rootView.findViewById(R.id.ll_sort_mode);

        devSizeText = rootView.findViewById(R.id.tv_dev_size);
        sortRecommendCheck = rootView.findViewById(R.id.ctv_sort_by_recommend);
        sortSnCheck = rootView.findViewById(R.id.ctv_sort_by_sn);
        sortOnlineCheck = rootView.findViewById(R.id.ctv_sort_by_online);
        sortUserCheck = rootView.findViewById(R.id.ctv_sort_by_user);
        sortUseTimesCheck = rootView.findViewById(R.id.ctv_sort_by_use_times);
        sortAddTimeCheck = rootView.findViewById(R.id.ctv_sort_by_add_time);
        previewBigCheck = rootView.findViewById(R.id.ctv_preview_big);
        previewSmallCheck = rootView.findViewById(R.id.ctv_preview_small);

        StatusBarUtils.fitStatusBar(getContext(), sortTitleBar);
        sortTitleBar.setRightTextTypeface(null);
        sortTitleBar.refreshStyle();
        // An empty click listener on the sort bar.
        sortTitleBar.setOnClickListener(it -> {

        });

        initDoorbellManager();
        // Banners are requested only for logged-in users with the ad feature flag off, the same
        // condition as on pull refresh.
        if (DataCenter.getInstance().isLoggedIn(MyApplication.getAppContext()) && !FeatureFlags.isEnabled(MyApplication.getAppContext(), "SUPPORT_GOOGLE_AD")) {
            loadBanners(false);
        }
        return rootView;
    }

    /**
     * 初始化UI层门铃服务类
     */
    public final void initDoorbellManager() {
        int index = 0;
        List<SDBDeviceInfo> devices = deviceManager.getDeviceList();
        // Collects doorbell serials into an array as long as the device list, then copies the
        // filled part. Example: 5 devices with 2 doorbells give index 2 and a 2-element array.
        String[] sns = new String[devices.size()];
        for (SDBDeviceInfo device : devices) {
            if (CacheUtils.isDoorbell(device.st_7_nType)) {
                sns[index++] = ByteCodec.decodeUtf8Text(device.st_0_Devmac);
            }
        }
        String[] realUsedSns = new String[index];
        System.arraycopy(sns, 0, realUsedSns, 0, index);
        doorbellManager = new DoorbellManager(getActivity(), realUsedSns);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The custom-order cache and sort mode are loaded before initData and sorting, because
        // both comparators read them.
        deviceCacheName = CacheNames.getDeviceCacheName(this.getContext());
        isSmallPreview = SharedPrefsHelper.getInstance(getContext()).isSmallPreview();
        // CacheStore returns null when nothing was saved, and getDevicePositionInCache then
        // returns -1 for every device.
        cachedDeviceMacs = (List<String>) CacheStore.read(getContext().getApplicationContext(), deviceCacheName);
        sortMode = SharedPrefsHelper.getInstance(getContext()).getInt("Sort_mode", 0);
        // Add-time sorting needs a logged-in user, so it falls back to recommended.
        if(sortMode == SORT_BY_ADD_TIME && !DataCenter.getInstance().isLoggedIn(getContext())){
            sortMode = 0;
        }
        initData();
        // Sorting after initData orders the list the adapters were just given.
        sortAndSaveDevices(); // 设备排序
    }

    public void saveDeviceList() {
        deviceCacheName = CacheNames.getDeviceCacheName(this.getContext());
        // Replaces the cached serial order with the presenter's current list order and writes it
        // to CacheStore under the per-account cache name.
        if(cachedDeviceMacs == null) cachedDeviceMacs = new ArrayList<String>();
        cachedDeviceMacs.clear();
        for (SDBDeviceInfo info : deviceManager.getDeviceList()) {
            cachedDeviceMacs.add(ByteCodec.decodeUtf8Text(info.st_0_Devmac));
        }
        CacheStore.write(getContext(), (Serializable) cachedDeviceMacs,deviceCacheName);
    }

    public final int getDevicePositionInCache(SDBDeviceInfo info) {
        if (cachedDeviceMacs != null) {
            // indexOf gives -1 for serials not in the cache.
            return cachedDeviceMacs.indexOf(ByteCodec.decodeUtf8Text(info.st_0_Devmac));
        }
        return -1;
    }

    /**
     * Counts default to 0 for devices never opened.
     */
    public final int getUseFrequencyCount(SDBDeviceInfo info){
        return SharedPrefsHelper.getInstance(getContext()).getInt("UseFrequency"+info.getSN(), 0);
    }

    /**
     * Read, add 1, write back, so a stored 3 becomes 4.
     */
    public final void increaseUseFrequency(String sn) {
        int count = SharedPrefsHelper.getInstance(getContext()).getInt("UseFrequency"+sn, 0) + 1;
        SharedPrefsHelper.getInstance(getContext()).putInt("UseFrequency"+sn, count);
    }

    public final void initHomePopup() {
        homePopup = new DeviceBottomPopup(getActivity());
        homePopup.setListener(this);
    }

    public final void showHomePopup() {
        // The first-run guide points at the add button; otherwise, for a BaseActivity host,
        // HomePopManager decides what to show.
        if(SharedPrefsHelper.getInstance(getActivity()).isFirstShowGuide() && !isFragmentDestroyed()){
            new HomeGuideView(mActivity, titleBar.getRightBtn(), listView).show();
        }else if(getActivity() != null && !isFragmentDestroyed() && getActivity() instanceof BaseActivity) {
            new HomePopManager().show((BaseActivity) getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping hides the delete tip, clears wake states of WBS devices, stops the Bluetooth
        // scan and dismisses the popup.
        deleteDeviceTip.setVisibility(View.GONE);

        if(null != channelStateManager) {
            for (SDBDeviceInfo device : deviceManager.getDeviceList()) {
                if (null != device && (DeviceTypeUtil.isWbsType(device.st_7_nType) || DeviceTypeUtil.isWbsDevice(mActivity, device.getSN()))) {
                    channelStateManager.clearState(device.getSN()); // 设备状态清理
                }
            }
        }
        BleManager.getInstance().stopScan();

        if(null != homePopup) {
            homePopup.dismiss();
        }
    }

    public final void loadBanners(final boolean isFromLoad) {
        CloudApi mCloudApi = ApiFactory.create(CloudApi.class);
        // No APP_KEY means no banner request.
        String appKey = FeatureFlags.getValue(MyApplication.getAppContext(), "APP_KEY");
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // Request fields are the app key, campaign type 1, the app version name and, when known,
        // the user name.
        Map<String, Object> map = new HashMap<>();
        map.put("appkey", appKey);
        map.put("campaignType", 1);
        map.put("versionName", com.blankj.utilcode.util.AppUtils.getAppVersionName());
        String userName = DataCenter.getInstance().getUserName();
        if(!TextUtils.isEmpty(userName)){
            map.put("username", "" + userName);
        }
        retrofit2.Call<BaseResponse<List<XMBannerInfoBean>>> mCall = mCloudApi.getBannerList(map);
        Analytics.trackEvent("event_bannerad_start", "JF");// banner广告开始

        // The callback is tied to the fragment lifecycle through getLifecycle().
        mCall.enqueue(new RequestCallBack<BaseResponse<List<XMBannerInfoBean>>>(getLifecycle()) {
            @Override
            public void onError(String errorMsg) {
                XLog.d("tag1", Thread.currentThread().getName() + "--" + errorMsg);
            }

            @Override
            public void onSuccess(retrofit2.Response<BaseResponse<List<XMBannerInfoBean>>> response) {
                try {
                    List<XMBannerInfoBean> data = response.body().getData();
                    // Non-empty data shows or updates the banners; empty data removes them.
                    if (data != null && data.size() > 0) {
                        showBanners(data, isFromLoad);
                    } else {
                        releaseBanners();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    public final void releaseBanners() {
        // When AdManager reports ads enabled the banners are kept.
        if (AdManager.getInstance().isAdEnabled(getContext())) {
            return;
        }
        // Each banner is released, removed from its list and nulled, so showBanners will build new
        // ones next time.
        if (listBanner != null) {
            listBanner.release();
            listView.removeHeaderView(listBanner);
            listBanner = null;
        }
        if (dragListBanner != null) {
            dragListBanner.release();
            dragListView.removeHeaderView(dragListBanner);
            dragListBanner = null;
        }
        bannerInfos = null;
    }

    public final void showDeviceMenu(final int nIndex) {
        // Ignored while either list is refreshing.
        if (listView.isRefreshing() || dragListView.isRefreshing()) return;

        final SDBDeviceInfo info = deviceManager.getDeviceAt(nIndex);
        if(null == info) return;

        // Shared devices skip the menu and go straight to the delete confirmation.
        if (info.isSharedDev()) {
            onDeviceAction(12, nIndex,0);
            return;
        }

        final String sn = ByteCodec.decodeUtf8Text(info.st_0_Devmac);

        // Owned devices need the share check, then a device check before the menu opens.
        if (!checkDevicePermission(nIndex)) return;

        DeviceEventBus.getInstance().checkDevice(sn, mActivity, new DeviceEventBus.Callback() {
            @Override
            public void onResult(boolean isData, boolean isCancel) {
                // The device check answers asynchronously, so the menu is skipped if drag mode
                // started or it is already showing.
                if(isDragMode || functionDialog.isAdded()) return;
                int devType = info.st_7_nType;
                functionDialog.setDeviceSn(sn);
                functionDialog.setAccessLimited(false);
                functionDialog.setAlarmArmed(deviceSelector.isSelected(sn));
                functionDialog.setSelectedMode(devActionHelper.getIotMode(sn));
                // The dialog is shown before the alarm flag, ability fetch, channel, share
                // visibility and access flags are set, so it must accept these setters after show.
                functionDialog.show(DeviceFragment.this.getActivity().getSupportFragmentManager(), "mListFunctionDialog");
                functionDialog.setAlarmEnabled(!CacheUtils.isDoorbell(devType)); // 部分门铃不支持推送
                functionDialog.fetchVidConfig(DeviceFragment.this.getActivity(), sn);
                functionDialog.setChannel(nIndex);
                // Sharing appears only when the share state is -1.
                functionDialog.setShareVisible(deviceManager.getShareStateAt(nIndex) == -1);

                functionDialog.setAccessFlags(isData, isCancel);
            }
        });
    }

    // 打开预览，门铃设备先判断唤醒状态
    public final void openDevicePreview(int index) {
        if (!checkDevicePermission(index)) return;
        SDBDeviceInfo info = deviceManager.getDeviceAt(index);
        if (null == info) return;
        String sn = ByteCodec.decodeUtf8Text(info.st_0_Devmac);
        if (!info.isOnline) {
            Toast.makeText(getActivity(), FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Doorbells outside login mode 3 get a battery warning and a wake-state check first.
        if (CacheUtils.isDoorbell(info.st_7_nType) && DataCenter.getInstance().getLoginMode(getContext()) != 3) {
            // When the low byte of the stored battery value is 20 or less a warning is shown, but
            // the preview still goes ahead.
            if ((CacheUtils.getBattery(getContext(), sn) & 0xff) <= 20) {
                Toast.makeText(getContext(), FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
            }
            // State 10000 stops, 10002 opens directly, 10003 wakes the doorbell when needed, 10004
            // asks the user to try later, and any other state falls through to the normal open.
            switch (doorbellManager.getState(sn)) {
                case 10000:
                    return;
                case 10002:
                    openMultiMonitor(info, index);
                    return;
                case 10003:
                    // An awake doorbell in state 10003 breaks out and opens normally; a sleeping
                    // one is woken, and anything else opens directly.
                    if (!CloudSessionHelper.isAwake(sn)) {
                        if (CloudSessionHelper.isSleeping(sn)) {
                            // Only an Integer result of 1 opens the preview; any error, failure or
                            // other result tries cloud video through tryTurnToCloudVideo.
                            doorbellManager.wakeUp(sn, new CallBack() {
                                @Override
                                public void onError(Message msg, MsgContent content) {
                                    tryTurnToCloudVideo(sn);
                                    DeviceFragment.this.showLoading(false);
                                }

                                @Override
                                public void onFail(int errCode) {
                                    tryTurnToCloudVideo(sn);
                                    DeviceFragment.this.showLoading(false);
                                }

                                @Override
                                public void onStartWakeUp() {
                                    LoadingDialog.getInstance(DeviceFragment.this.getActivity()).showMessage(FunSDK.TS("Waiting2"));
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    DeviceFragment.this.showLoading(false);
                                    if (result instanceof Integer) {
                                        if (((Integer) result).intValue() == 1) {
                                            openMultiMonitor(info, index);
                                        } else {
                                            tryTurnToCloudVideo(sn);
                                        }
                                    } else {
                                        tryTurnToCloudVideo(sn);
                                    }
                                }
                            });
                            return;
                        }
                        openMultiMonitor(info, index);
                        return;
                    }
                    break;
                case 10004:
                    Toast.makeText(getContext(), FunSDK.TS("Wake_Up_Later"), Toast.LENGTH_SHORT).show();
                    return;
                default:
                    break;
            }
        }
        // Non-doorbell devices and those that break out of the switch open here.
        openMultiMonitor(info, index);
    }

    // 从当前设备开始，最多同时打开4个可预览设备
    public final void openMultiMonitor(SDBDeviceInfo info, int index) {
        DataCenter.getInstance().setDeviceType(info.st_7_nType);
        String[] szNewSN = new String[4];
        int[] nNewType = new int[4];
        szNewSN[0] = ByteCodec.decodeUtf8Text(info.st_0_Devmac);
        nNewType[0] = info.st_7_nType;
        // Unless the device refuses multi-preview, up to three more devices after it fill the four
        // slots. Example: index 2 in a 10-device list scans from index 3 until four slots are
        // filled or the list ends.
        if (!DataCenter.getInstance().isNoMultiPreview(mActivity, info.getSN(), 0)) {
            int count = 1;
            for (int i = index + 1; i < deviceManager.getDeviceList().size() && count < 4; i++) {
                SDBDeviceInfo other = (SDBDeviceInfo) deviceManager.getDeviceList().get(i);
                // An extra device must be online and not a doorbell, shared, WBS or multi-channel;
                // it must allow multi-preview and its preview must be supported.
                if (other != null && other.isOnline && !CacheUtils.isDoorbell(other.st_7_nType) && !other.isSharedDev()
                        && !DeviceTypeUtil.isWbsType(other.st_7_nType) && !DeviceTypeUtil.isWbsDevice(mActivity, other.getSN())
                        && !DataCenter.getInstance().isNoMultiPreview(mActivity, other.getSN(), 0)
                        && !ChannelInfoManager.getInstance().isMultiChannelDevice(mActivity, other.getSN())
                        && ChannelInfoManager.getInstance().isPreviewSupported(other.getSN())) {
                    szNewSN[count] = ByteCodec.decodeUtf8Text(other.st_0_Devmac);
                    nNewType[count] = other.st_7_nType;
                    count++;
                }
            }
        }
        // Doorbells and shared devices pass the doorbell channel id in slot 0, and other devices
        // pass null.
        if (!CacheUtils.isDoorbell(nNewType[0]) && !info.isSharedDev()) {
            openMonitorPage(szNewSN, nNewType, info, null, -1);
        } else {
            openMonitorPage(szNewSN, nNewType, info, new int[]{doorbellManager.getChannelId(szNewSN[0]), 0, 0, 0}, -1);
        }
    }

    // 报警推送设置
    public final void openPushSettings(int index) {
        // Login mode 2 and offline devices are refused; the lack-of-system-info flag is read
        // before opening the device and passed on as hasPswInnerDev.
        if (DataCenter.getInstance().getLoginMode(getContext()) == 2) {
            Toast.makeText(getActivity(), FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
            return;
        }
        SDBDeviceInfo info = deviceManager.getDeviceAt(index);
        if (null == info) return;
        if (!info.isOnline) {
            Toast.makeText(getActivity(), FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean hasPswInnerDev = DataCenter.getInstance().isLackSystemInfo(getActivity(), info.getSN());
        DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void onDeviceReady(String deviceId, boolean isDataReady, int waitUse) {
                if (isDataReady) {
                    // Devices that are not WBS and not multi-channel are split by type: type 0 is
                    // routed by push permission and WBS check, and other types by config
                    // permission.
                    if (!DeviceTypeUtil.isWbsType(info.st_7_nType) && !DeviceTypeUtil.isWbsDevice(mActivity, info.getSN())
                            && !ChannelInfoManager.getInstance().isMultiChannelDevice(mActivity, info.getSN())) {
                        if (info.st_7_nType == 0) {
                            // Type 0 with alarm push permission opens smart alert for WBS devices
                            // and the alarm push dialog otherwise; without permission the push is
                            // toggled.
                            if (DataCenter.getInstance().hasAlarmPushPermission(deviceId)) {
                                if (DeviceTypeUtil.isWbsDevice(mActivity, deviceId)) {
                                    openSettingByClass(true, WbsSmartAlertSetActivity.class, info, hasPswInnerDev);
                                } else {
                                    openSettingByClass(true, DevAlarmPushSetActivity.class, info, hasPswInnerDev);
                                }
                            } else {
                                openSettingByClass(true, DevPushSetActivity.class, info, hasPswInnerDev);
                            }
                        } else if (info.hasPermissionModifyConfig()) {
                            openSettingByClass(false, DevAlarmPushSetActivity.class, info, hasPswInnerDev);
                        } else {
                            openSettingByClass(false, DevPushSetActivity.class, info, hasPswInnerDev);
                        }
                    } else if (info.hasPermissionModifyConfig()) {
                        // WBS or multi-channel devices with config permission open smart alert;
                        // without it the push is toggled.
                        openSettingByClass(false, WbsSmartAlertSetActivity.class, info, hasPswInnerDev);
                    } else {
                        openSettingByClass(false, DevPushSetActivity.class, info, hasPswInnerDev);
                    }
                }
            }

            @Override
            public Context getContext() {
                return mActivity;
            }

            @Override
            public void showWaiting(boolean isLoading) {
                if (isLoading) {
                    LoadingDialog.getInstance(mActivity).show();
                } else {
                    LoadingDialog.getInstance(mActivity).dismiss();
                }
            }
        });
        deviceEventListener.open(info.getSN(), true);
    }

    /**
     * 设备设置模式
     *
     * @param cls            需要跳转到指定的设置模块
     * @param sdbDeviceInfo  设备
     * @param hasPswInnerDev 是否是内部设备
     */
    public final void openSettingByClass(boolean isWbsDevice, final Class cls, final SDBDeviceInfo sdbDeviceInfo,
                                    final boolean hasPswInnerDev) {
        // The class value picks the action instead of starting an activity: DevPushSetActivity
        // toggles the subscription, DevAlarmPushSetActivity shows a settings dialog, and
        // WbsSmartAlertSetActivity toggles through openWbsSmartAlertSet.
        if (DevPushSetActivity.class == cls) {
            openPushSetting(sdbDeviceInfo, hasPswInnerDev);
        } else if (DevAlarmPushSetActivity.class == cls) {
            PushSettingHelper pushSettingHelper = new PushSettingHelper(getActivity(), sdbDeviceInfo, hasPswInnerDev);
            pushSettingHelper.show();
            // Dismissing the dialog calls onResume directly to redraw the list.
            pushSettingHelper.setOnDismiss(() -> onResume());
        } else if (WbsSmartAlertSetActivity.class == cls) {
            openWbsSmartAlertSet(isWbsDevice, sdbDeviceInfo, hasPswInnerDev);
        }
    }

    /**
     * 智能告警设置
     *
     * @param isWbsDevice
     * @param sdbDeviceInfo
     * @param hasPswInnerDev
     */
    public final void openWbsSmartAlertSet(boolean isWbsDevice, final SDBDeviceInfo sdbDeviceInfo, final boolean hasPswInnerDev) {
        final String sDevId = sdbDeviceInfo.getSN();
        // The result callback always hides the loading dialog; a negative arg1 shows an error tip.
        AlarmPushManager mAlarmPush = new AlarmPushManager((msg, msgContent) -> {
            LoadingDialog.getInstance(getActivity()).dismiss();
            if (msg.arg1 < 0) { // 失败
                TipDialogHelper.show(FunSDK.TS("EE_ACCOUNT_NODE_ERROR"));
                return 0;
            }
            switch (msg.what) {
                // Link stores push on with status 2 and unlink stores push off with status 1, both
                // per device, then the list redraws.
                case EUIMSG.MPS_LINK: // 订阅成功
                    SharedPrefsHelper.getInstance(getActivity()).putBoolean("device_push_" + sDevId, true);
                    SharedPrefsHelper.getInstance(getActivity()).putInt("device_subscribe_status_" + sDevId, 2);
                    onResume();
                    break;
                case EUIMSG.MPS_UNLINK: // 取消订阅
                    SharedPrefsHelper.getInstance(getActivity()).putBoolean("device_push_" + sDevId, false);
                    SharedPrefsHelper.getInstance(getActivity()).putInt("device_subscribe_status_" + sDevId, 1);
                    onResume();
                    break;
            }
            return 0;
        });
        // Subscribes when push is not disabled or hasPswInnerDev is set, otherwise unsubscribes,
        // so calling this on an enabled device stays subscribed.
        boolean isPushSwitch = !AlarmPushManager.isPushDisabled(sDevId);
        Log.e("tag1", "isPushSwitch = " + isPushSwitch);
        LoadingDialog.getInstance(getActivity()).show();
        if (isPushSwitch || hasPswInnerDev) {
            // The device name comes from DataCenter's stored info for the serial.
            String sdev = ByteCodec.decodeUtf8Text(DataCenter.getInstance().findDeviceInfo(sDevId).st_1_Devname);
            mAlarmPush.subscribe(sDevId, sdev, 0);
        } else {
            mAlarmPush.unsubscribe(sDevId, 0);
        }
    }

    // 设备推送设置
    public final void openPushSetting(SDBDeviceInfo sdbDeviceInfo, boolean hasPswInnerDev) {
        final boolean isPushSwitch = !AlarmPushManager.isPushDisabled(sdbDeviceInfo.getSN());

        // Same subscribe choice as openWbsSmartAlertSet, without storing the result in
        // SharedPrefsHelper.
        AlarmPushManager mAlarmPush = new AlarmPushManager((msg, msgContent) -> {
            LoadingDialog.getInstance(getActivity()).dismiss();
            if (msg.what == EUIMSG.MPS_LINK || msg.what == EUIMSG.MPS_UNLINK) {
                onResume();
            }
            return 0;
        });
        LoadingDialog.getInstance(getActivity()).show();
        if (isPushSwitch || hasPswInnerDev) {
            String sdev = ByteCodec.decodeUtf8Text(DataCenter.getInstance().findDeviceInfo(sdbDeviceInfo.getSN()).st_1_Devname);
            mAlarmPush.subscribe(sdbDeviceInfo.getSN(), sdev, 0);
        } else {
            mAlarmPush.unsubscribe(sdbDeviceInfo.getSN(), 0);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void shareDevSetPermission(ShareDevPermission event) {
        if (null == event) {
            return;
        }

        switch (event.getShareType()) {
            case 1: // 分享给二维码
                // Type 1 adds the QR dialog only while the fragment is alive and visible, using a
                // commit that allows state loss; an IllegalStateException is printed.
                if(!isFragmentDestroyed() && !isFragmentHidden()) {
                    androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    DevQrCodeDlg devQrCodeDlg = new DevQrCodeDlg();
                    devQrCodeDlg.setDevId(event.getDevId()); // 当前设备Id
                    devQrCodeDlg.setPermission(event.getPermission());
                    try {
                        transaction.add(devQrCodeDlg, "DevQrCodeDlg");
                        transaction.commitAllowingStateLoss();
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
                break;
            case 2: // 分享给用户
                // Type 2 opens user search with the device id and chosen permissions.
                Intent intent = new Intent(getActivity(), UserQueryActivity.class);
                intent.putExtra("devId", event.getDevId());
                intent.putExtra("permissions", event.getPermission());
                startActivity(intent);
                break;
        }
    }

    public final void queryDeviceCapability(final SDBDeviceInfo info){
        // An offline device that lacks system info shows a login tip and stops.
        if (!info.isOnline && DataCenter.getInstance().isLackSystemInfo(getContext(), info.getSN())) {
            Toast.makeText(getContext(), FunSDK.TS("TR_First_to_login_tips") + "\n" + FunSDK.TS("Device_NotExist"),
                    Toast.LENGTH_LONG).show();
            return;
        }

        ChannelInfoManager.getInstance().queryAbilities(mActivity,info.getSN(), false, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> abilityMap) {
                // Devices with xmc.service.support set to true open the alarm picture and video
                // page with their cloud version.
                if (null != abilityMap && abilityMap.containsKey("xmc.service.support") && (Boolean)abilityMap.get("xmc.service.support")) {
                    int nCloudVersion = ChannelInfoManager.getInstance().getCloudVersion(abilityMap);
                    // 此处打开的是图片页面
                    openAlarmPicVideo(nCloudVersion,info);
                    return;
                }
                // Any other map, including null, goes through handleDeviceOpen.
                handleDeviceOpen(info);
            }
        });
    }

    @Override
    public void onFunctionResult(String devId, int status) {
        // Hides the loading dialog shown by onIotModeChanged, then updates the row and, if
        // present, the menu's IOT buttons.
        showLoading(false);
        listAdapter.updateFunctionState(devId,status);
        if(functionDialog != null) {
            functionDialog.updateIotButtons(devId, status);
        }
    }
}
