/*
 * Lists opening counts from a map extra, one row per entry. Each key is used as a translation key,
 * followed by ": " and the count. For example, an entry "Fingerprint" mapped to 3 shows the
 * translated text and ": 3". Rows follow the map's own iteration order.
 */
package com.sydevia.devset.doorlock.messagestatistics;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.base.BaseActivity;

/**
 * The door lock's opening statistics of one message (extra "doorLockOpenCountInfo": the counts
 * by way of opening), one row per count.
 */
public class DoorMsgStatisticsActivity extends BaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_msg_statistics_act);
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setTitleText(FunSDK.TS("Message_Statistics"));
        titleBar.setLeftClick(this::finish);
        List<String> rows = new ArrayList<>();
        Serializable counts = getIntent().getSerializableExtra("doorLockOpenCountInfo");
        // Anything that is not a map, including a missing extra, gives an empty list.
        if (counts instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) counts).entrySet()) {
                rows.add(FunSDK.TS(String.valueOf(entry.getKey())) + ": " + entry.getValue());
            }
        }
        ListView list = findViewById(R.id.msg_statistics_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onResultCode(int result) {
    }

    /** This screen sends no SDK requests of its own. */
    @Override
    public int OnFunSDKResult(android.os.Message msg, com.lib.MsgContent msgContent) {
        return 0;
    }
}
