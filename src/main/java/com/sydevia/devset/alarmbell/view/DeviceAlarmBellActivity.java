/*
 * Builds a single-choice list from the VoiceTipBean list it is given. Each tip's text is a row
 * label, and the row whose voice enum matches the incoming one is checked. Tapping a row returns
 * that tip's enum at once. There is no save button, so onResultCode has nothing to do.
 */
package com.sydevia.devset.alarmbell.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.MsgContent;
import com.lib.sdk.bean.VoiceTipBean;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;

/**
 * Picks the alarm sound of a device among the voice tips it offers (extra "voiceTips"), the
 * current one (extra "selected", a voice enum) checked. Choosing one returns RESULT_OK with its
 * voice enum as "voiceType".
 */
public class DeviceAlarmBellActivity extends BaseActivity {

    private final List<VoiceTipBean> voiceTips = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_alarm_bell);
        XTitleBar titleBar = findViewById(R.id.alarm_bell_title);
        titleBar.setLeftClick(this::finish);

        Object tips = getIntent().getSerializableExtra("voiceTips");
        // Anything other than a list, including a missing extra, leaves voiceTips empty, and the
        // screen shows no rows.
        if (tips instanceof List) {
            voiceTips.addAll((List<VoiceTipBean>) tips);
        }
        // With the default of -1, no row is checked unless some tip uses that enum.
        int selected = getIntent().getIntExtra("selected", -1);

        List<String> names = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < voiceTips.size(); i++) {
            names.add(voiceTips.get(i).getVoiceText());
            // If several tips share the enum, the last of them is checked.
            if (voiceTips.get(i).getVoiceEnum() == selected) {
                checked = i;
            }
        }
        ListView list = findViewById(R.id.lv_alarm_bell);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // The row position is also the index into voiceTips, because names was filled in the
            // same order.
            data.putExtra("voiceType", voiceTips.get(position).getVoiceEnum());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void onResultCode(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
