/*
 * Receives Firebase data messages and passes them to the FunSDK alarm client as JSON, then shows a
 * notification when the SDK reports the alarm back. onMessageReceived serializes the data map,
 * keeps it in lastAlarmJson and passes it to MpsClient with the handle registered in onCreate.
 * OnFunSDKResult, on MPS_ALARM_PUSH, builds the notification from that kept JSON; on ACCOUNT_LOGIN
 * it stores the returned device list in DataCenter. onCreate must run first, since it sets
 * sdkHandle, notificationManager and the "AlarmPush" channel. It may also start a device-list
 * request using stored credentials.
 */
package com.xm.csee;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.lite.WelcomePageActivity;
import com.mobile.main.DataCenter;
import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

import app.alarm.push.AlarmPushManager;
import app.alarm.push.WifiPasswordStore;
import app.codec.ByteCodec;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MyFireBaseMessagingService extends FirebaseMessagingService implements IFunSDKResult {

    /**
     * Set in onCreate; showAlarmNotification posts through it.
     */
    public NotificationManager notificationManager;
    /**
     * Handle returned by registering this service with FunSDK; every SDK request made here passes
     * it.
     */
    public int sdkHandle;
    /**
     * Overwritten by each incoming message and read when the SDK result arrives, so if two
     * messages precede one result, the later JSON is the one shown.
     */
    public String lastAlarmJson;

    /** Opens the visitor call for a call alarm and posts the alarm (push data as JSON) on the "AlarmPush" channel; tapping it starts WelcomePageActivity with "xm.intent.action.Push". */
    public final void showAlarmNotification(String alarmJson) {
        JSONObject o = JSON.parseObject(alarmJson);
        // Alarm fields may be nested under "AlarmInfo" or sit at top level; SerialNumber falls
        // back to the top level when the nested one is missing.
        JSONObject info = o.containsKey("AlarmInfo") ? o.getJSONObject("AlarmInfo") : o;
        String sn = info.getString("SerialNumber") != null ? info.getString("SerialNumber") : o.getString("SerialNumber");
        String event = info.getString("Event");
        AlarmPushManager.showVisitorCall(this, sn, info.getIntValue("Channel"), event, "", o.getString("ID"), "", "");
        Intent intent = new Intent(this, WelcomePageActivity.class);
        intent.setAction("xm.intent.action.Push");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alarmSn", sn);
        intent.putExtra("alarmId", o.getString("ID"));
        intent.putExtra("alarmEvent", event);
        intent.putExtra("alarmTime", info.getString("StartTime"));
        // The millisecond clock cut to int serves as both request code and notification id. This
        // gives each alarm its own PendingIntent and notification instead of replacing the
        // previous one.
        int id = (int) System.currentTimeMillis();
        PendingIntent pending = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "AlarmPush")
                .setSmallIcon(R.drawable.ic_notify_logo)
                .setContentTitle(sn)
                .setContentText(event == null ? "" : AlarmPushManager.getAlarmDisplayName(event))
                .setAutoCancel(true)
                .setContentIntent(pending);
        notificationManager.notify(id, builder.build());
    }

    // Serializes the push data map as a flat JSON object
    public final String dataToJson(RemoteMessage remoteMessage){
        // Values go through JSON.toJSONString, so they are quoted and escaped; keys are placed
        // between quotes as they are. For example, data {ID=7, Event=x} becomes
        // {"ID":"7","Event":"x"} in the map's iteration order.
        StringBuilder builder=new StringBuilder();
        if (remoteMessage.getData()!=null)
        {
            builder.append("{");
            Set<Map.Entry<String, String>> entrySet = remoteMessage.getData().entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

            while (iterator.hasNext()){
                Map.Entry<String, String> next = iterator.next();
                builder.append("\"");
                builder.append(next.getKey());
                builder.append("\"");
                builder.append(":");
                builder.append(JSON.toJSONString(next.getValue()));
                // A comma is added only when another entry follows, so an empty map yields "{}". A
                // null map yields an empty string.
                if (iterator.hasNext()){
                    builder.append(",");
                }
            }

            builder.append("}");
        }

        return builder.toString();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i("abc------","google could message");

        String alarmJson=this.dataToJson(message);
        // Kept before calling the SDK, because the SDK's answer only carries a result code and the
        // notification needs the original fields.
        lastAlarmJson = alarmJson;

        System.out.println("alarmJson:"+alarmJson);

        int ret = MpsClient.OnRecvAlarmJsonData(sdkHandle, alarmJson, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what){
            case EUIMSG.MPS_ALARM_PUSH:
                Log.e("alarmJson","MC_OnRecvAlarmJsonData"+msg.arg1);
                // A kept alarm is shown as a notification that opens the app's push path.
                if (msg.arg1 >= 0 && lastAlarmJson != null) {
                    showAlarmNotification(lastAlarmJson);
                }
                break;
            // result of FunSDK.SysGetDevList
            case EUIMSG.ACCOUNT_LOGIN:
                DataCenter.getInstance().updateDeviceList(msgContent.pData);
                break;
        }

        // Every message, handled or not, returns 0.
        return 0;
    }

    public final void requestDeviceList(){
        // Login type 1 reads the stored account credentials, and a WeChat login reads the WeChat
        // ones. Otherwise both stay empty strings.
        int loginType = DataCenter.getInstance().getLoginType(this);
        String username = "";
        String passWord = "";

        if (loginType == 1) {
            passWord = WifiPasswordStore.getInstance(this).getPassword(this);
            username = SharedPrefsHelper.getInstance(this).getString("user_username", "");

        } else if (DataCenter.getInstance().isWechatLogin(this)) {
            passWord = WifiPasswordStore.getInstance(this).getWechatPassword(this);
            username = SharedPrefsHelper.getInstance(this).getString("user_username_wechat", "");
        }

        // Copied into effectively final locals so the lambda below can capture them.
        String finalUsername = username;
        String finalPassWord = passWord;
        CountryCodeManager.getInstance(this).loadCountryFlags((countryFlags, selectCountry) -> {

            // phone number accounts are sent as "<country code>:<number>"
            if (selectCountry != null
                    && CommonUtils.checkPhoneNumber(finalUsername, selectCountry.getPhoneNumberRule())){
                // For example, country number "1" and username "5551234" become "1:5551234", which
                // is then URL-encoded before the request.
                String format = String.format("%s:%s", selectCountry.getCountryNum(), finalUsername);
                FunSDK.SysGetDevList(sdkHandle, ByteCodec.urlEncode(format),
                        finalPassWord, 0);
            }else{
                FunSDK.SysGetDevList(sdkHandle, finalUsername, finalPassWord, 0);
            }

        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first because requestDeviceList and onMessageReceived both pass sdkHandle to
        // the SDK.
        sdkHandle = FunSDK.RegUser(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; the channel must be created before notifications posted
        // on "AlarmPush" can appear there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("AlarmPush", FunSDK.TS("Notification_Channel_Push"), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Only login type 0 triggers the request. In that case requestDeviceList uses WeChat
        // credentials if isWechatLogin holds, and empty ones otherwise.
        if (DataCenter.getInstance().getLoginType(this) == 0){
            requestDeviceList();
        }

    }

}
