/*
 * The actions an alarm row can report. The type argument tells video (1) from picture (2), and
 * position is the row index in the adapter.
 */
package app.core.ui.alarm.listener;

import android.view.View;

import com.lib.sdk.bean.alarm.AlarmPicVideoInfo;

/**
 * Told by the alarm lists (AlarmPicVideoAdapter, AlarmPicAdapter) what the user did with a row.
 * type: 1 the alarm's video, 2 its picture.
 */
public interface AlarmPicVideoListener {
    void onItemSelected(View view, int type, int position);

    void onSelectAllChanged(boolean allSelected);

    void onMultiSelectMode(boolean enabled);

    void onDeleteAlarm(View view, AlarmPicVideoInfo alarm, int position);

    void onViewPicture(int position);
}
