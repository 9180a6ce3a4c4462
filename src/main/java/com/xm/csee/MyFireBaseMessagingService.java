package com.xm.csee;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

import app.alarm.push.WifiPasswordStore;
import app.codec.ByteCodec;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MyFireBaseMessagingService extends FirebaseMessagingService implements IFunSDKResult {

    public NotificationManager notificationManager;
    public int sdkHandle;

    // Serializes the push data map as a flat JSON object
    public final String dataToJson(RemoteMessage remoteMessage){
        // Each value is written as a quoted string, in map iteration order, e.g.
        // {"a":"1","b":"2"}. Null data gives an empty string.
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
                builder.append("\"");
                builder.append(next.getValue());
                builder.append("\"");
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

        System.out.println("alarmJson:"+alarmJson);

        // sdkHandle must already be registered, which happens in onCreate.
        int ret = MpsClient.OnRecvAlarmJsonData(sdkHandle, alarmJson, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what){
            case 6015:
                Log.e("alarmJson","MC_OnRecvAlarmJsonData"+msg.arg1);
                break;
            // result of FunSDK.SysGetDevList
            case 5000:
                DataCenter.getInstance().updateDeviceList(msgContent.pData);
                break;
        }

        return 0;
    }

    public final void requestDeviceList(){
        // Login type 1 uses the stored account. Otherwise the WeChat account is used if that login
        // applies, and both values stay empty if not.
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

        // The lambda needs effectively final copies of the reassigned locals.
        String finalUsername = username;
        String finalPassWord = passWord;
        CountryCodeManager.getInstance(this).loadCountryFlags((countryFlags, selectCountry) -> {

            // phone number accounts are sent as "<country code>:<number>"
            if (selectCountry != null
                    && CommonUtils.checkPhoneNumber(finalUsername, selectCountry.getPhoneNumberRule())){
                // For example, country number 44 and user 7700900000 become "44:7700900000", which
                // is URL-encoded before sending.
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

        // The handle is registered before requestDeviceList or any message can use it.
        sdkHandle = FunSDK.RegUser(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("AlarmPush", FunSDK.TS("Notification_Channel_Push"), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // With login type 0 the stored-account branch in requestDeviceList is never taken.
        if (DataCenter.getInstance().getLoginType(this) == 0){
            requestDeviceList();
        }

    }

}
