/*
 * Lists the alarm messages of one device for a single day. The day is parsed from an extra, the
 * device id and channel come from extras, and a search request for that whole day goes out through
 * MpsClient. The answer comes back in OnFunSDKResult, which parses each returned entry, keeps
 * those that accept lets through, and refreshes the adapter that shares the alarms list. The
 * chosen day is stored, so a tap on the empty text can repeat the same search. Subclasses change
 * only which messages are kept, by overriding accept.
 */
package com.sydevia.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.base.BaseActivity;
import app.codec.ByteCodec;

/**
 * The alarm messages of a device (extra "devId") on one day (extra "time", "yyyy-MM-dd", a time
 * after the day is ignored; today when missing), of one channel (extra "chnId") or of all;
 * newest first. A message with a picture opens it.
 */
public class MessageNotificationActivity extends BaseActivity {

    /**
     * The adapter's backing list; it is cleared and refilled in place by OnFunSDKResult and
     * indexed directly by row taps.
     */
    protected final List<AlarmInfo> alarms = new ArrayList<>();
    protected ArrayAdapter<AlarmInfo> adapter;
    protected TextView emptyView;
    protected String devId;
    protected int channel;
    /**
     * Kept after the first search so a retry asks for the same day.
     */
    protected Calendar day;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_mess);
        devId = getIntent().getStringExtra("devId");
        if (TextUtils.isEmpty(devId)) {
            // Without a device id extra, the activity's current device is used.
            devId = getDevId();
        }
        // -1, used when no channel is given, is passed unchanged as the request's channel.
        channel = getIntent().getIntExtra("chnId", -1);
        XTitleBar titleBar = findViewById(R.id.alarm_mess_title);
        titleBar.setTitleText(FunSDK.TS("Alarm_Message"));
        titleBar.setLeftClick(this::finish);
        emptyView = findViewById(R.id.alarm_mess_empty);
        emptyView.setText(FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"));
        // Makes the empty text tappable, and onResultCode then checks for its id.
        emptyView.setOnClickListener(this);
        ListView list = findViewById(R.id.alarm_mess_list);
        adapter = new ArrayAdapter<AlarmInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, alarms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                AlarmInfo info = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(FunSDK.TS(String.valueOf(info.getEvent())));
                ((TextView) row.findViewById(android.R.id.text2)).setText(info.getStartTime());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openAlarm(alarms.get(position)));
        day = parseDay(getIntent().getStringExtra("time"));
        searchAlarms(day);
    }

    /** A tap on the "nothing found" text searches the day again. */
    @Override
    public void onResultCode(int result) {
        if (result == R.id.alarm_mess_empty) {
            searchAlarms(day);
        }
    }

    /**
     * Only the first ten characters are parsed, so a value such as "yyyy-MM-dd HH:mm:ss" keeps
     * just its date. A null value, one shorter than ten characters or one that does not parse all
     * give today.
     */
    private static Calendar parseDay(String time) {
        Calendar day = Calendar.getInstance();
        if (time != null && time.length() >= 10) {
            try {
                day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(time.substring(0, 10)));
            } catch (ParseException e) {
                day = Calendar.getInstance();
            }
        }
        return day;
    }

    private void searchAlarms(Calendar day) {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        // Both ends of the request use the same day; only the end has its time set, to 23:59:59,
        // so the whole day is covered.
        ByteCodec.copyStringTo(req.st_00_Uuid, devId);
        req.st_02_StarTime.st_0_year = day.get(Calendar.YEAR);
        // One is added because Calendar months start at zero.
        req.st_02_StarTime.st_1_month = day.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = day.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_0_year = day.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = day.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = day.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_4_hour = 23;
        req.st_03_EndTime.st_5_minute = 59;
        req.st_03_EndTime.st_6_second = 59;
        req.st_04_Channel = channel;
        getLoadingDialog().show();
        MpsClient.SearchAlarmInfoByTime(getFunSdkUserId(), ByteCodec.pack(req), 0);
    }

    /** Which of the found messages the list shows: all. */
    protected boolean accept(AlarmInfo info) {
        return true;
    }

    private void openAlarm(AlarmInfo info) {
        // The picture viewer needs both the picture flag and an id; it is given the alarm's own
        // channel rather than the requested one.
        if (info.isHavePic() && info.getId() != null) {
            Intent intent = new Intent(this, AlarmPicViewActivity.class);
            intent.putExtra("alarm", info);
            intent.putExtra("devId", devId);
            intent.putExtra("chnId", info.getChannel());
            startActivity(intent);
        } else {
            Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.MPS_SEARCH_ALARM) {
            return 0;
        }
        // Dismissing and clearing happen even on failure (negative arg1 or no data), which leaves
        // the empty text visible and tappable for a retry.
        getLoadingDialog().dismiss();
        alarms.clear();
        if (msg.arg1 >= 0 && msgContent != null && msgContent.pData != null) {
            int[] next = {0};
            // Entries are C strings packed back to back and arg3 counts them. readCString stores
            // the offset after each one in next[0], so pos walks from one string to the next: e.g.
            // strings of 30 and 50 bytes start at 0 and 31.
            int pos = 0;
            for (int i = 0; i < msgContent.arg3; i++) {
                String json = ByteCodec.readCString(msgContent.pData, pos, next);
                pos = next[0];
                AlarmInfo info = new AlarmInfo();
                if (info.onParse(json) && accept(info)) {
                    alarms.add(info);
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
        return 0;
    }
}
