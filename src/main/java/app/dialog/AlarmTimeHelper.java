/*
 * Turns an alarm config's EventHandler.TimeSection grid into one list item per slot column. Each
 * item has the slot's time text, the day names where it is on, and an on flag. show puts the list
 * in a dialog. A tap flips the item's on flag, redraws its row and writes the item back into the
 * same config object's grid. The caller then saves timeHandler.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.entity.TimeItem;

import java.util.ArrayList;

import app.adapter.TimeSlotAdapter;

/**
 * The alarm time slots of an alarm config (its week schedule EventHandler.TimeSection, one row per
 * day and one column per slot): each slot shows its time, its days and whether it is on; tapping
 * one turns it on or off in the config, which the screen saves.
 */
public class AlarmTimeHelper {

    private final Activity activity;
    private AlertDialog dialog;
    private TimeSlotAdapter adapter;
    /** The alarm config whose schedule is shown. */
    public AlarmInfoBean timeHandler;

    public AlarmTimeHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(AlarmInfoBean alarmInfo) {
        // Without a schedule grid no dialog is shown, and timeHandler keeps its previous config.
        if (alarmInfo == null || alarmInfo.EventHandler == null || alarmInfo.EventHandler.TimeSection == null) {
            return;
        }
        timeHandler = alarmInfo;
        // The items are built once per show; later changes go to both the adapter row and the
        // config grid.
        adapter = new TimeSlotAdapter(activity, readSlots(alarmInfo.EventHandler.TimeSection));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            TimeItem item = (TimeItem) adapter.getItem(position);
            item.open = !item.open;
            // When turned on, a slot with an empty day list gets every day in WEEK_DAYS; a slot
            // that is turned off keeps its day list.
            if (item.open && (item.weeks == null || item.weeks.isEmpty())) {
                // A slot on for no day is turned on for every day.
                item.weeks = String.join(",", TimeItem.WEEK_DAYS);
            }
            setTime(position, item);
            // setTimeSection gets the slot number counted from 1, so the first column is written
            // as slot 1.
            item.setTimeSection(position + 1, timeHandler.EventHandler.TimeSection);
        });
        dialog = new AlertDialog.Builder(activity)
                .setTitle(FunSDK.TS("Alarm_Time"))
                .setView(list)
                .setPositiveButton(FunSDK.TS("ok"), null)
                .create();
        dialog.show();
    }

    /** Shows item as slot position (0 for the first). */
    public void setTime(int position, TimeItem item) {
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            adapter.setItem(position, item);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** One TimeItem per slot column: the time of Sunday's entry, the days it is on. */
    private static ArrayList<TimeItem> readSlots(String[][] timeSection) {
        ArrayList<TimeItem> slots = new ArrayList<>();
        // The slot count comes from the first day row, so an empty grid or a null first row gives
        // no items.
        int count = timeSection.length > 0 && timeSection[0] != null ? timeSection[0].length : 0;
        for (int slot = 0; slot < count; slot++) {
            TimeItem item = new TimeItem();
            StringBuilder days = new StringBuilder();
            // Rows beyond WEEK_DAYS are not read, and neither are days whose row is null or too
            // short for this slot.
            for (int day = 0; day < timeSection.length && day < TimeItem.WEEK_DAYS.length; day++) {
                String entry = timeSection[day] != null && timeSection[day].length > slot ? timeSection[day][slot] : null;
                if (entry == null) {
                    continue;
                }
                // The time comes from the first day that has an entry for this slot, so a missing
                // first row moves it to a later day.
                if (item.time == null) {
                    item.time = timeText(entry);
                }
                // Only entries starting with "1" mark the slot as on for that day. For example, "1
                // 08:00:00-18:30:00" on two days lists both day names, joined by commas.
                if (entry.startsWith("1")) {
                    item.open = true;
                    days.append(days.length() > 0 ? "," : "").append(TimeItem.WEEK_DAYS[day]);
                }
            }
            // Empty when the slot is on for no day; the tap handler fills it in when the slot is
            // turned on.
            item.weeks = days.toString();
            slots.add(item);
        }
        return slots;
    }

    /** "1 08:00:00-18:30:00" gives "08:00-18:30". */
    private static String timeText(String entry) {
        // Skips the leading flag character and the space after it.
        String times = entry.length() > 2 ? entry.substring(2) : "";
        String[] range = times.split("-");
        // A text without exactly one dash is returned without being cut.
        if (range.length != 2) {
            return times;
        }
        return cut(range[0]) + "-" + cut(range[1]);
    }

    private static String cut(String hhmmss) {
        // Keeps the first five characters, "HH:mm"; shorter text is kept whole.
        return hhmmss.length() >= 5 ? hhmmss.substring(0, 5) : hhmmss;
    }
}
