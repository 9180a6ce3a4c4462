/*
 * Lists one device's door-lock messages of one kind, either notices or exceptions, fetched from
 * the alarm message service. After the extras are read, DeviceLoginHelper checks the device. Once
 * the device is online, requestAlarmMessages asks whether the cloud service ability is present and
 * starts either one search over today or a chain of searches over the last seven days. Replies
 * arrive in OnFunSDKResult, which parses the records and keeps the matching ones in alarmList, the
 * list the adapter draws; in chained mode it then asks for the page before the last record read. A
 * pull refresh reruns the whole check, and searchSeq lets replies of the replaced search be
 * dropped.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.alarm.AlarmPicViewActivity;
import com.sydevia.devset.doorlock.messagestatistics.DoorMsgStatisticsActivity;
import com.sydevia.widget.MyListView;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.main.dialog.PromptDialog;
import app.main.module.message.adapter.DoorLockMsgAdapter;
import app.main.utils.login.DeviceLoginHelper;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.sdk.device.manager.cache.CacheUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the list's item click listener, so taps on rows arrive in onItemClick.
 */
public class DoorLockMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private MyListView listView;
    private DoorLockMsgAdapter adapter;
    private String deviceSn;
    /**
     * Compared with each record's linked subSn when the device is not itself a door-lock type.
     */
    private String subSn;
    /**
     * A door-lock device type keeps records regardless of their subSn.
     */
    private int devType;
    /**
     * 0 keeps notices (DoorLockNotify, DoorLockCall) and shows the notice title; 1 keeps
     * exceptions (DoorLockAlarm, PIRAlarm); any other value keeps no records and gets the
     * exception title.
     */
    private int msgType;
    /**
     * Replaced by a new helper on every device check.
     */
    protected DeviceLoginHelper deviceEventListener;
    /**
     * True when the cloud service ability was reported; it picks the seven-day chained search and
     * decides whether each page asks for the next one.
     */
    private boolean loadingMore = false;
    /** Sent as the seq of each search; a reply with an older one is from a search a refresh replaced. */
    private int searchSeq = 0;
    /**
     * Shared with the adapter, which draws it; cleared at the start of each search and filled page
     * by page.
     */
    private List<AlarmInfo> alarmList = new ArrayList();

    public DoorLockMsgActivity() {
    }

    /**
     * The extra keys set here must match the ones initFromIntent reads; msgtype is 0 for notices
     * and 1 for exceptions.
     */
    public static void launch(Context ctx, String sn, String subSn, int dev_type, boolean push_notice, int msgtype) {
        Intent i = new Intent(ctx, DoorLockMsgActivity.class);
        i.putExtra("sn_val", sn);
        i.putExtra("subSn", subSn);
        i.putExtra("devType", dev_type);
        i.putExtra("push_notice", push_notice);
        i.putExtra("msgType", msgtype);
        ctx.startActivity(i);
    }

    /**
     * initFromIntent runs first because the title in initViews depends on msgType, and the list
     * and adapter must exist before loginDevice can lead to replies that fill them.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        this.setContentView(R.layout.doorlock_msg_act);
        this.initFromIntent();
        this.initViews();
        this.loginDevice();
    }

    /**
     * Repeats the device check and the search; the fields keep the values read at creation.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.loginDevice();
    }

    /**
     * Closes the screen with a toast when the serial is missing, the device is unknown to
     * DataCenter, or the user is not logged in.
     */
    private void initFromIntent() {
        this.deviceSn = this.getIntent().getStringExtra("sn_val");
        this.subSn = this.getIntent().getStringExtra("subSn");
        this.devType = this.getIntent().getIntExtra("devType", 0);
        boolean is_push = this.getIntent().getBooleanExtra("push_notice", false);
        this.msgType = this.getIntent().getIntExtra("msgType", 0);
        if (this.deviceSn == null || !DataCenter.getInstance().containsDeviceMac(this.deviceSn) || !DataCenter.getInstance().isLoggedIn(this)) {
            Toast.makeText(this, FunSDK.TS("TR_Not_Login_Or_Dev_Not_In_List"), Toast.LENGTH_LONG).show();
            this.finish();
        }

    }

    /**
     * Each call builds a new helper and starts a device check; its callback decides whether
     * messages are searched or the screen closes.
     */
    private void loginDevice() {
        this.deviceEventListener = new DeviceLoginHelper(new DeviceLoginHelper.Callback() {
            public Context getContext() {
                return DoorLockMsgActivity.this;
            }

            public void onDeviceResult(String devSn, boolean isOnline, int intErrorId) {
                // Only an online device leads to a search.
                if (isOnline) {
                    requestAlarmMessages();
                } else if (intErrorId == -1) {
                    PromptDialog.showAlert(DoorLockMsgActivity.this, FunSDK.TS("TR_First_To_Login_Need_Wake_Up_Dev"), new View.OnClickListener() {
                        public void onClick(View v) {
                            DoorLockMsgActivity.this.finish();
                        }
                    });
                } else if (intErrorId == -2) {
                    Toast.makeText(DoorLockMsgActivity.this, FunSDK.TS("TR_First_to_login_tips") + "\n" + FunSDK.TS("Device_NotExist"), Toast.LENGTH_LONG).show();
                    DoorLockMsgActivity.this.finish();
                }

            }

            // Mirrors the helper's progress on the shared loading indicator.
            public void onLoadingChanged(boolean loading) {
                if (loading) {
                    DoorLockMsgActivity.this.getSessionHelper().showLoading();
                } else {
                    DoorLockMsgActivity.this.getSessionHelper().hideLoading();
                }

            }
        });
        this.deviceEventListener.checkDevice(this.deviceSn);
    }

    private void initViews() {
        XTitleBar titleBar = this.findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            public void onLeftClick() {
                DoorLockMsgActivity.this.finish();
            }
        });
        titleBar.setTitleText(this.msgType == 0 ? FunSDK.TS("Notice_Message_2") : FunSDK.TS("Exception_Message"));
        this.listView = this.findViewById(R.id.dl_list);
        this.listView.setEmptyView(this.findViewById(R.id.empty_iv));
        this.listView.setPullRefreshEnable(true);
        // Loading more by scrolling stays off, because further pages are requested automatically
        // from OnFunSDKResult.
        this.listView.setPullLoadEnable(false);
        this.listView.setXListViewListener(new MyListView.XListViewListener() {
            public void onRefresh() {
                // A pull refresh redoes the device check, which restarts the search and clears the
                // list once the ability answer arrives.
                DoorLockMsgActivity.this.loginDevice();
            }

            public void onLoadMore() {
            }
        });
        // The adapter holds the same list object, so later adds and clears need only
        // notifyDataSetChanged.
        this.adapter = new DoorLockMsgAdapter(this.alarmList);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    // Checks the cloud service first: with it, the last seven days are searched, otherwise only today
    private void requestAlarmMessages() {
        this.getSessionHelper().showLoading();
        ChannelInfoManager.getInstance().queryAbility(this, this.getDevId(), "xmc.service.normal", false, new OnDetectionResultCallback<Boolean>() {
            public void onResult(Boolean available) {
                // A null answer counts as no cloud service and falls back to today's single
                // search.
                if (available == null) {
                    DoorLockMsgActivity.this.loadingMore = false;
                } else {
                    DoorLockMsgActivity.this.loadingMore = available;
                }

                // Bumped before the new search so that replies still arriving from the previous
                // one fail the seq check in OnFunSDKResult; follow-up pages of this chain reuse
                // the value.
                DoorLockMsgActivity.this.searchSeq++;
                if (DoorLockMsgActivity.this.loadingMore) {
                    DoorLockMsgActivity.this.alarmList.clear();
                    Calendar startTime = Calendar.getInstance();
                    // Calendar fields 5, 11, 12 and 13 are DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and
                    // SECOND. Going back six days and to midnight gives seven calendar days
                    // including today: on the 10th, the window starts on the 4th at 00:00:00 and
                    // ends now.
                    startTime.add(5, -6);
                    startTime.set(11, 0);
                    startTime.set(12, 0);
                    startTime.set(13, 0);
                    Calendar time = Calendar.getInstance();
                    DoorLockMsgActivity.this.searchAlarmInfoByTime(startTime, time);
                } else {
                    DoorLockMsgActivity.this.alarmList.clear();
                    DoorLockMsgActivity.this.searchTodayAlarmInfo();
                }
                // Shows the cleared list right away; entries come back with the replies.
                DoorLockMsgActivity.this.adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Covers today's date from 00:00:00 to 23:59:59 in one request; field 1 is YEAR and field 2 is
     * the zero-based MONTH, hence the +1.
     */
    private void searchTodayAlarmInfo() {
        XPMS_SEARCH_ALARMINFO_REQ info_req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(info_req.st_00_Uuid, this.deviceSn);
        Calendar cal = Calendar.getInstance();
        info_req.st_02_StarTime.st_0_year = cal.get(1);
        info_req.st_02_StarTime.st_1_month = cal.get(2) + 1;
        info_req.st_02_StarTime.st_2_day = cal.get(5);
        info_req.st_02_StarTime.st_4_hour = 0;
        info_req.st_02_StarTime.st_5_minute = 0;
        info_req.st_02_StarTime.st_6_second = 0;
        info_req.st_03_EndTime.st_0_year = cal.get(1);
        info_req.st_03_EndTime.st_1_month = cal.get(2) + 1;
        info_req.st_03_EndTime.st_2_day = cal.get(5);
        info_req.st_03_EndTime.st_4_hour = 23;
        info_req.st_03_EndTime.st_5_minute = 59;
        info_req.st_03_EndTime.st_6_second = 59;
        info_req.st_04_Channel = 0;
        info_req.st_06_Number = 0;
        // Tagged with the current searchSeq, so its reply passes the stale check.
        MpsClient.SearchAlarmInfo(this.getFunSdkUserId(), ByteCodec.pack(info_req), this.searchSeq);
    }

    // Continues the search with messages older than the given start time of the last received one
    private void searchMoreAlarmInfo(String time) {
        // Uses the same seven-day window start as the first request, so the chain never reaches
        // further back than that.
        Calendar startTime = Calendar.getInstance();
        startTime.add(5, -6);
        startTime.set(11, 0);
        startTime.set(12, 0);
        startTime.set(13, 0);
        XPMS_SEARCH_ALARMINFO_REQ info_req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(info_req.st_00_Uuid, this.deviceSn);
        // The record's start time must follow this pattern for the chain to continue.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        // If the time cannot be parsed, the chain ends here and whatever was gathered so far is
        // shown.
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            Log.e("DoorLockMsg", "查询报警消息时，服务器返回的时间格式不对");
            e.printStackTrace();
            this.adapter.notifyDataSetChanged();
            return;
        }

        Calendar endTime = Calendar.getInstance();
        endTime.setTime(date);
        // Ends one second before the last record so that record is not returned again: a record at
        // 08:30:00 gives an end of 08:29:59.
        endTime.add(13, -1);
        searchAlarmInfoByTime(startTime, endTime);
    }

    /**
     * Copies both calendars field by field into a range request; MONTH is zero-based, so March (2)
     * is sent as 3.
     */
    private void searchAlarmInfoByTime(Calendar startTime, Calendar endTime) {
        XPMS_SEARCH_ALARMINFO_REQ info_req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(info_req.st_00_Uuid, this.deviceSn);
        info_req.st_02_StarTime.st_0_year = startTime.get(1);
        info_req.st_02_StarTime.st_1_month = startTime.get(2) + 1;
        info_req.st_02_StarTime.st_2_day = startTime.get(5);
        info_req.st_02_StarTime.st_4_hour = startTime.get(11);
        info_req.st_02_StarTime.st_5_minute = startTime.get(12);
        info_req.st_02_StarTime.st_6_second = startTime.get(13);
        info_req.st_03_EndTime.st_0_year = endTime.get(1);
        info_req.st_03_EndTime.st_1_month = endTime.get(2) + 1;
        info_req.st_03_EndTime.st_2_day = endTime.get(5);
        info_req.st_03_EndTime.st_4_hour = endTime.get(11);
        info_req.st_03_EndTime.st_5_minute = endTime.get(12);
        info_req.st_03_EndTime.st_6_second = endTime.get(13);
        info_req.st_04_Channel = 0;
        info_req.st_06_Number = 0;
        // Tagged with searchSeq so OnFunSDKResult can tell which search a reply belongs to.
        MpsClient.SearchAlarmInfoByTime(this.getFunSdkUserId(), ByteCodec.pack(info_req), this.searchSeq);
    }

    public void onResultCode(int requestCode) {
    }

    /**
     * Receives the SDK replies for this screen; only MPS_SEARCH_ALARM replies are parsed, and
     * other replies only clear the loading state or report an error.
     */
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies of a search that a newer one replaced are dropped, so they add no entries twice.
        if (msg.what == EUIMSG.MPS_SEARCH_ALARM && msgContent.seq != this.searchSeq) {
            return 0;
        }
        // Every other response hides the loading indicator and stops a pull refresh, errors included.
        this.getSessionHelper().hideLoading();
        if (this.listView.isRefreshing()) {
            this.listView.stopRefresh();
        }

        // This code is shown as "no alarm info found" instead of going to the general error
        // handler. On either, whatever earlier pages gathered is shown.
        if (msg.arg1 == -222400) {
            this.adapter.notifyDataSetChanged();
            if (this.alarmList.size() <= 0) {
                Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
            }
            return 0;
        } else if (msg.arg1 < 0) {
            this.adapter.notifyDataSetChanged();
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        } else {
            String strJson;
            if (msg.what == EUIMSG.MPS_SEARCH_ALARM) {
                AlarmInfo lastAlarmInfo;
                int[] pIndex;
                // arg3 is the record count of the page. In chained mode an empty page ends the
                // chain: the list gathered so far is shown, or a not-found toast appears when
                // nothing matched.
                if (msgContent.arg3 <= 0 && this.loadingMore) {
                    this.getSessionHelper().hideLoading();
                    if (this.alarmList.size() > 0) {
                        this.adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // pData holds arg3 records one after another; readCString reads the one at pos
                    // and stores in pIndex[0] where the next one begins.
                    int pos = 0;
                    lastAlarmInfo = null;
                    pIndex = new int[]{0};
                    strJson = ByteCodec.decodeUtf8Text(msgContent.pData);

                    for(int nIndex = 0; nIndex < msgContent.arg3; ++nIndex) {
                        String strInfo = ByteCodec.readCString(msgContent.pData, pos, pIndex);
                        pos = pIndex[0];
                        AlarmInfo info = new AlarmInfo();
                        if (info.onParse(strInfo)) {
                            // A record is kept if the device is a door-lock type or the record's
                            // linked subSn equals subSn; msgType then decides which events count.
                            if (CacheUtils.isDoorLockType(this.devType) || info.getLinkCenterExt() != null && StringUtils.contrast(info.getLinkCenterExt().getSubSn(), this.subSn)) {
                                if (this.msgType == 0 && (StringUtils.contrast(info.getEvent(), "DoorLockNotify") || StringUtils.contrast(info.getEvent(), "DoorLockCall"))) {
                                    this.alarmList.add(info);
                                } else if (this.msgType == 1 && (StringUtils.contrast(info.getEvent(), "DoorLockAlarm") || StringUtils.contrast(info.getEvent(), "PIRAlarm"))) {
                                    this.alarmList.add(info);
                                }
                            }
                        } else {
                            // A record that fails to parse is parsed again with a leading brace,
                            // but it is still never added to the list.
                            info.onParse("{" + strInfo);
                        }

                        lastAlarmInfo = info;
                    }
                    this.adapter.notifyDataSetChanged();

                    // Each non-empty page starts the next query. That query ends before the start
                    // time of the last record read, even if that record was filtered out; a time
                    // that cannot be read ends the chain instead.
                    if (this.loadingMore) {
                        String info = lastAlarmInfo.getStartTime();
                        this.searchMoreAlarmInfo(info);
                    } else {
                        // Today's search is a single request, so this page ends it.
                        this.getSessionHelper().hideLoading();
                        if (this.alarmList.size() > 0) {
                            this.adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            return 0;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes alarmList directly.
        AlarmInfo info = (AlarmInfo)this.alarmList.get(position);
        if (info != null) {
            AlarmInfo.LinkCenterExt extra = info.getLinkCenterExt();
            // Open-count statistics entries open the statistics screen with their count data
            // instead of a picture.
            if (extra != null && StringUtils.contrast(extra.getMsgType(), "DoorLockOpenCount")) {
                Intent intent = new Intent(this, DoorMsgStatisticsActivity.class);
                intent.putExtra("doorLockOpenCountInfo", extra.getDlOpenCountBean());
                this.startActivity(intent);
                return;
            }

            // Only records that report a picture and carry an id open the picture viewer; every
            // other record gets a no-picture toast.
            if (info.isHavePic() && info.getId() != null) {
                Intent intent = new Intent(this, AlarmPicViewActivity.class);
                intent.putExtra("alarm", info);
                intent.putExtra("devId", this.deviceSn);
                intent.putExtra("devType", this.devType);
                this.startActivity(intent);
                return;
            }

            Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only PIRAlarm has a title; every other event gives an empty string.
     */
    public static String getEventTitle(String event) {
        switch(event) {
            case "PIRAlarm":
                return FunSDK.TS("IDR_MSG_LOITERING");
            default:
                return "";
        }
    }

    /**
     * Maps a lock message type to its row icon; unlisted types, UnlockFailed among them, return 0.
     */
    public static int getMsgIcon(String type) {
        switch(type) {
            case "Card":
                return R.drawable.dl_card;
            case "FingerPrint":
                return R.drawable.dl_fingerprint;
            case "Passwd":
                return R.drawable.dl_passwd;
            case "Temporary":
                return R.drawable.dl_temporary;
            case "Key":
                return R.drawable.dl_key;
            case "DoorBell":
                return R.drawable.dl_doorbell;
            case "HasBeenOpen":
                return R.drawable.dl_hasbeenopen;
            case "HasBeenClose":
                return R.drawable.dl_hasbeenclose;
            case "HasBeenLocked":
                return R.drawable.dl_hasbeenlocked;
            case "LockedCancel":
                return R.drawable.dl_lockedcancel;
            case "DoorLockRestore":
                return R.drawable.dl_doorlockrestore;
            case "LowBattery":
                return R.drawable.dl_lowbattery;
            case "LowElectAlarm":
                return R.drawable.dl_lowelectalarm;
            case "ForceDelAlarm":
                return R.drawable.dl_forcedelalarm;
            case "ForceFingerOpen":
                return R.drawable.dl_forcefingeropen;
            case "PasswdError":
                return R.drawable.dl_passwderror;
            case "FingerPrintError":
                return R.drawable.dl_fingerprinterror;
            case "CardError":
                return R.drawable.dl_carderror;
            case "Trespassing":
                return R.drawable.dl_trespassing;
            case "UnKnowKey":
                return R.drawable.dl_unknowkey;
            case "DoorLockOpenCount":
                return R.drawable.dl_msg_statistics;
            case "PIRAlarm":
                return R.drawable.dl_pir;
            default:
                return 0;
        }
    }

    public static String getMsgText(AlarmInfo.LinkCenterExt extra) {
        String msgText;
        // Card, FingerPrint and Passwd put the record's own message in front of the Has_go_home
        // text.
        switch(extra.getMsgType()) {
            case "Card":
                msgText = extra.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "FingerPrint":
                msgText = extra.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "Passwd":
                msgText = extra.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "Temporary":
                msgText = FunSDK.TS("Visitors_visit");
                break;
            case "Key":
                msgText = FunSDK.TS("Unlock_by_key");
                break;
            case "HasBeenOpen":
            case "HasBeenClose":
            case "HasBeenLocked":
            case "LockedCancel":
            case "DoorLockRestore":
            case "LowBattery":
            case "LowElectAlarm":
            case "ForceDelAlarm":
            case "ForceFingerOpen":
            case "PasswdError":
            case "FingerPrintError":
            case "CardError":
            case "Trespassing":
            case "UnKnowKey":
                // The translation key is built from the type, so LowBattery looks up
                // DL_LowBattery.
                msgText = FunSDK.TS("DL_" + extra.getMsgType());
                break;
            case "DoorBell":
                msgText = FunSDK.TS("DoorBell_pressed");
                break;
            case "DoorLockOpenCount":
                msgText = FunSDK.TS("Message_Statistics");
                break;
            case "UnlockFailed":
                msgText = FunSDK.TS("TR_UnlockFailed");
                break;
            default:
                // Unlisted types give an empty text.
                msgText = "";
        }

        return msgText;
    }
}
