/*
 * Lists the stored alarm messages of the current device. It fills a search request for either the
 * seven days ending today or the single day of a pushed alarm, shows the loading dialog and sends
 * the request through MpsClient. The answer arrives later in OnFunSDKResult as an MPS_SEARCH_ALARM
 * message. That method dismisses the dialog, parses the returned entries into the list the adapter
 * is built on, and toggles the empty text. A tapped row goes to openAlarm, which opens the picture
 * viewer or shows a toast.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.base.BaseActivity;
import app.codec.ByteCodec;
import app.util.TimeUtils;

/**
 * The alarm messages of the current device (extras "devType", "devName") of the last seven days,
 * or of the day of a pushed alarm (extra "alarmTime"), newest first; a message with a picture
 * opens it.
 */
public class AlarmMessActivity extends BaseActivity {

    /**
     * The adapter is built on this same list and OnFunSDKResult refills it in place, so the
     * adapter must be notified after every change and row positions index straight into it.
     */
    private final List<AlarmInfo> alarms = new ArrayList<>();
    private ArrayAdapter<AlarmInfo> adapter;
    private TextView emptyView;
    private int devType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_mess);
        // Only read here and passed on to the picture viewer.
        devType = getIntent().getIntExtra("devType", 0);
        String devName = getIntent().getStringExtra("devName");
        XTitleBar titleBar = findViewById(R.id.alarm_mess_title);
        titleBar.setTitleText(TextUtils.isEmpty(devName) ? FunSDK.TS("Alarm_Message") : devName);
        titleBar.setLeftClick(this::finish);
        emptyView = findViewById(R.id.alarm_mess_empty);
        emptyView.setText(FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"));
        ListView list = findViewById(R.id.alarm_mess_list);
        // Each row shows the translated event name in text1 and the alarm's start time in text2,
        // overriding the text the ArrayAdapter would put in text1.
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
        // The search runs at once; its rows appear only when OnFunSDKResult handles the answer.
        searchAlarms();
    }

    private void searchAlarms() {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(req.st_00_Uuid, getDevId());
        Calendar alarmDay = TimeUtils.parseDate(getIntent().getStringExtra("alarmTime"));
        // Without a usable pushed day, the window ends today.
        Calendar end = alarmDay != null ? alarmDay : Calendar.getInstance();
        Calendar start = (Calendar) end.clone();
        if (alarmDay == null) {
            // Going back six days gives seven days including today, e.g. an end on day 10 gives a
            // start on day 4, and days 4 to 10 are seven days.
            start.add(Calendar.DAY_OF_MONTH, -6);
        }
        req.st_02_StarTime.st_0_year = start.get(Calendar.YEAR);
        // Calendar months count from zero, so one is added for the request.
        req.st_02_StarTime.st_1_month = start.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = start.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_0_year = end.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = end.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = end.get(Calendar.DAY_OF_MONTH);
        // The end time is pushed to the last second of the end day so that day's alarms are all
        // included.
        req.st_03_EndTime.st_4_hour = 23;
        req.st_03_EndTime.st_5_minute = 59;
        req.st_03_EndTime.st_6_second = 59;
        // -1 is the value MessageNotificationActivity sends when no channel is given, i.e. all
        // channels.
        req.st_04_Channel = -1;
        getLoadingDialog().show();
        MpsClient.SearchAlarmInfoByTime(getFunSdkUserId(), ByteCodec.pack(req), 0);
    }

    private void openAlarm(AlarmInfo info) {
        // Both a picture flag and an id are needed before the viewer is opened; anything else only
        // shows a toast.
        if (info.isHavePic() && info.getId() != null) {
            Intent intent = new Intent(this, AlarmPicViewActivity.class);
            intent.putExtra("alarm", info);
            intent.putExtra("devId", getDevId());
            intent.putExtra("devType", devType);
            startActivity(intent);
        } else {
            Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Other SDK messages are ignored here.
        if (msg.what != EUIMSG.MPS_SEARCH_ALARM) {
            return 0;
        }
        // The dialog is dismissed and the list cleared even when the search failed, so a failure
        // shows the empty text rather than stale rows.
        getLoadingDialog().dismiss();
        alarms.clear();
        if (msg.arg1 >= 0 && msgContent != null && msgContent.pData != null) {
            // arg3 is the number of entries, stored one after another as C strings in pData.
            // readCString writes the offset after each string into next[0], which becomes the
            // start of the next one: e.g. a first string of 40 bytes plus its terminator makes the
            // second start at 41.
            int[] next = {0};
            int pos = 0;
            for (int i = 0; i < msgContent.arg3; i++) {
                String json = ByteCodec.readCString(msgContent.pData, pos, next);
                pos = next[0];
                AlarmInfo info = new AlarmInfo();
                // Entries that fail to parse are dropped, so the list may hold fewer than arg3
                // rows.
                if (info.onParse(json)) {
                    alarms.add(info);
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
        return 0;
    }

    @Override
    public void onResultCode(int result) {
    }
}
