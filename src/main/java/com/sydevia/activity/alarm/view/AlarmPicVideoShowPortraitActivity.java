/*
 * The same alarm screen with a portrait layout; only getLayoutId differs, so the layout must keep
 * every view id.
 */
package com.sydevia.activity.alarm.view;

import com.mobile.lite.R;

/**
 * The alarm messages of a device whose video stands upright (a portrait device): the same screen
 * with a taller player.
 */
public class AlarmPicVideoShowPortraitActivity extends AlarmPicVideoShowActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_pic_video_show_portrait;
    }
}
