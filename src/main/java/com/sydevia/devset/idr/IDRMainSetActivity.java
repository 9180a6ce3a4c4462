/*
 * Builds a doorbell settings menu from an ordered table of title keys and target screens, with one
 * inflated row per entry, and shows the storage card state the caller passed in. Callers go
 * through start or intent, which put the card state and the sleep flag into extras that are read
 * back when the menu is created. When the sleep flag is set, the device sleep service is started
 * once at creation and once at destruction, with different codes, so those two calls bracket the
 * whole time the menu is open.
 */
package com.sydevia.devset.idr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.devset.idr.basicset.BasicSetActivity;
import com.sydevia.devset.idr.batteryandworkmode.BatteryWorkModeActivity;
import com.sydevia.devset.idr.contacts.ContactsActivity;
import com.sydevia.devset.idr.humandetection.HumanDetectionActivity;
import com.sydevia.devset.idr.intervalmanager.IntervalManagerActivity;
import com.sydevia.devset.idr.keymanager.KeyManagerActivity;
import com.sydevia.devset.idr.nodisturb.NoDisturbActivity;
import com.sydevia.devset.idr.reservation.ReservationListActivity;
import com.sydevia.devset.idr.workmode.WorkModeActivity;
import com.xm.device.idr.IDRSleepService;

import java.util.LinkedHashMap;
import java.util.Map;

import app.base.BaseActivity;

/**
 * Settings menu of a doorbell (IDR): one row per settings screen of the device. In: "sdState"
 * (storage card state, Integer.MIN_VALUE when not known) and "sleepOnExit" (opened from the
 * device list: the doorbell is sent back to sleep when the menu closes).
 */
public class IDRMainSetActivity extends BaseActivity {
    public static final String EXTRA_SD_STATE = "sdState";
    public static final String EXTRA_SLEEP_ON_EXIT = "sleepOnExit";

    /**
     * Integer.MIN_VALUE means no state was given, and then the card line stays blank.
     */
    protected int sdState;
    protected boolean sleepOnExit;

    public static void start(Context context, int sdState, boolean sleepOnExit) {
        context.startActivity(intent(context, IDRMainSetActivity.class, sdState, sleepOnExit));
    }

    /**
     * Used when only the device record is at hand. The card state is left unknown, and the
     * record's serial number goes in as "devId"; with a null record no "devId" is put at all.
     */
    public static void start(Context context, com.lib.sdk.struct.SDBDeviceInfo deviceInfo, boolean sleepOnExit) {
        Intent intent = intent(context, IDRMainSetActivity.class, Integer.MIN_VALUE, sleepOnExit);
        if (deviceInfo != null) {
            intent.putExtra("devId", deviceInfo.getSN());
        }
        context.startActivity(intent);
    }

    /**
     * Shared by both start methods. It is protected so a subclass can build the same extras for
     * its own class.
     */
    protected static Intent intent(Context context, Class<?> cls, int sdState, boolean sleepOnExit) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_SD_STATE, sdState);
        intent.putExtra(EXTRA_SLEEP_ON_EXIT, sleepOnExit);
        return intent;
    }

    /** The rows: translation key of the title and the screen it opens. */
    protected Map<String, Class<?>> menuItems() {
        Map<String, Class<?>> items = new LinkedHashMap<>();
        items.put("TR_Basic_Settings", BasicSetActivity.class);
        items.put("TR_Audio_And_Video", AudioAndVideoActivity.class);
        items.put("TR_Light_Setting", LightSettingActivity.class);
        items.put("TR_Human_Detection", HumanDetectionActivity.class);
        items.put("TR_Battery_And_Work_Mode", BatteryWorkModeActivity.class);
        items.put("TR_Work_Mode", WorkModeActivity.class);
        items.put("TR_Interval_Manager", IntervalManagerActivity.class);
        items.put("TR_Key_Manager", KeyManagerActivity.class);
        items.put("TR_No_Disturb", NoDisturbActivity.class);
        items.put("TR_Call_Reservation", ReservationListActivity.class);
        items.put("TR_Contacts", ContactsActivity.class);
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_idr_main_set);
        sdState = getIntent().getIntExtra(EXTRA_SD_STATE, Integer.MIN_VALUE);
        sleepOnExit = getIntent().getBooleanExtra(EXTRA_SLEEP_ON_EXIT, false);
        if (sleepOnExit) {
            // A sleep still queued for this doorbell would cut the settings session short.
            IDRSleepService.start(this, getDevId(), 501);
        }
        findViewById(R.id.idr_set_back).setOnClickListener(this);
        TextView sdText = findViewById(R.id.idr_set_sd_state);
        // Three cases: MIN_VALUE gives an empty line, a positive state such as 1 gives the
        // "TR_SD_Card_Normal" text, and 0 or any negative value gives "no_sd".
        sdText.setText(sdState == Integer.MIN_VALUE ? "" : FunSDK.TS(sdState > 0 ? "TR_SD_Card_Normal" : "no_sd"));
        LinearLayout list = findViewById(R.id.idr_set_items);
        for (Map.Entry<String, Class<?>> item : menuItems().entrySet()) {
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_idr_main_set, list, false);
            row.setText(FunSDK.TS(item.getKey()));
            // Copied to a local so each row's listener keeps its own target class.
            Class<?> screen = item.getValue();
            row.setOnClickListener(v -> {
                Intent intent = new Intent(this, screen);
                // Every settings screen gets the same device id as this menu.
                intent.putExtra("devId", getDevId());
                startActivity(intent);
            });
            list.addView(row);
        }
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.idr_set_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Only menus opened with the flag make this second call; others leave the device's sleep
        // alone.
        if (sleepOnExit) {
            IDRSleepService.start(this, getDevId(), 500);
        }
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
