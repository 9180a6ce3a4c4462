/*
 * Draws one day of recordings as a horizontally scrolling ruler and converts between the scroll
 * position and a time of day. buildCells slices the day map in recordInfo into one cell per
 * interval and hands the cells to RoundItemAdapter. setTimeOffset turns seconds into a scroll
 * offset, and timeAtCentre turns the offset back into seconds. A user drag, tracked by the
 * dragging flag, ends in onTimePicked, which tells both listeners. The screen feeds the played
 * time back through setFileList, which moves the ruler only while no drag or pending seek holds
 * it.
 */
package com.sydevia.activity.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.base.BaseFragment;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.RoundItemAdapter;
import base.app.listener.DateSelectListener;

/**
 * Playback by time: a day's recordings drawn as a horizontal ruler (one cell per interval of 10
 * or 60 minutes, rows of normal and alarm recordings) under a centre line. Dragging the ruler
 * picks the time at the line and asks the screen to play from it; while a record plays the ruler
 * follows the time played.
 */
public class PlayBackByTimeFragment extends BaseFragment {

    /** Told what the user does with the ruler. */
    public interface OnTimeSelectListener {
        /** The ruler was let go at timeTick (seconds from midnight). */
        void onTimeChanged(int timeTick);

        /** The user started dragging the ruler: a thumbnail of the time may be shown. */
        void onShowThumbnail();

        /** The day's recordings were cleared. */
        void onHideThumbnail();
    }

    /** The day map shown: char[rows][minutes of the day], non-zero where a recording is. */
    public static class RecordInfo {
        /**
         * Two rows with one char per minute. setRecordData, clearRecords and reset replace the
         * whole array rather than resizing it.
         */
        private char[][] data = new char[2][DAY_MINUTES];

        /** The day map shown (all zero when the day holds no recordings). */
        public char[][] getData() {
            return data;
        }
    }

    /**
     * 1440 minutes, so valid times run from 0 to 86399 seconds.
     */
    private static final int DAY_MINUTES = 24 * 60;
    /**
     * Four cells fill the width, so setTimeOffset and timeAtCentre take a cell to be a quarter of
     * the list's width.
     */
    private static final int SPAN_COUNT = 4;

    private final RecordInfo recordInfo = new RecordInfo();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private RecyclerView timeList;
    private TextView nowText;
    private View cloudEntrance;
    private RoundItemAdapter adapter;
    private OnTimeSelectListener timeSelectListener;
    private DateSelectListener playbackListener;
    private Calendar date = Calendar.getInstance();
    private int channel;
    private int intervalMinutes = 60;
    /**
     * Seconds from midnight at the centre line, clamped to 0..86399 by setTimeOffset.
     */
    private int currentTime;
    /**
     * Non-zero while a seek is still outstanding; setFileList does not move the ruler then.
     */
    private int pendingTime;
    /**
     * Stays false until a search for the day has answered, and until then a picked time is not
     * passed to playbackListener.
     */
    private boolean dataReady;
    private boolean seeking;
    /**
     * True from the start of a user drag until the list comes to rest. A programmatic scrollBy
     * never sets it.
     */
    private boolean dragging;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_record_by_time, container, false);
        timeList = rootView.findViewById(R.id.record_time_rv);
        nowText = rootView.findViewById(R.id.record_time_now_tv);
        cloudEntrance = rootView.findViewById(R.id.record_cloud_entrance);
        timeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RoundItemAdapter(getActivity(), cells, screenWidth, SPAN_COUNT, intervalMinutes);
        timeList.setAdapter(adapter);
        timeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A finger drag starts the pick. A fling after it passes through the settling
                // state, so the pick happens only once the list is idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                    if (timeSelectListener != null) {
                        timeSelectListener.onShowThumbnail();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && dragging) {
                    dragging = false;
                    // The time is read from the resting scroll offset, after any fling has ended.
                    onTimePicked(timeAtCentre());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dragging) {
                    // During a drag the label follows the finger. Scrolls made by setTimeOffset
                    // leave the label to setTimeOffset.
                    showTime(timeAtCentre());
                }
            }
        });
        // Cells are built here, after the adapter exists, so updateData reaches it.
        buildCells();
        return rootView;
    }

    public void setTimeListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    /** The screen asked to play from the time picked on the ruler. */
    public void setTimeSelectListener(DateSelectListener listener) {
        this.playbackListener = listener;
    }

    /** The day the ruler shows; another day clears what was shown. */
    public void setCalendarDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        // Only the year and day of year are compared, so a new time on the same day keeps the
        // records.
        boolean sameDay = calendar.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
        // A copy is kept, so later changes to the caller's Calendar do not move the ruler's day.
        date = (Calendar) calendar.clone();
        if (!sameDay) {
            clearRecords();
        }
    }

    /** The channel the ruler shows; another channel clears what was shown. */
    public void setChannel(int channel) {
        if (channel != this.channel) {
            this.channel = channel;
            clearRecords();
        }
    }

    /** Shows the day map of calendar's day (char[rows][minutes]). */
    public void setRecordData(Calendar calendar, char[][] data) {
        if (calendar != null) {
            date = (Calendar) calendar.clone();
        }
        // Null data is shown as an empty day. After rebuilding, the ruler brings the current time
        // back to the centre under the new layout.
        recordInfo.data = data != null ? data : new char[2][DAY_MINUTES];
        buildCells();
        setTimeOffset(currentTime);
    }

    public RecordInfo getRecordHolder() {
        return recordInfo;
    }

    /** Empties the ruler (a day without recordings). */
    public void clearRecords() {
        recordInfo.data = new char[2][DAY_MINUTES];
        buildCells();
        if (timeSelectListener != null) {
            timeSelectListener.onHideThumbnail();
        }
    }

    /** Back to the start: no day shown, ruler at midnight, waiting for a search. */
    public void reset() {
        dataReady = false;
        seeking = false;
        pendingTime = 0;
        currentTime = 0;
        recordInfo.data = new char[2][DAY_MINUTES];
        // Cells are rebuilt before scrolling, so setTimeOffset works on the empty layout.
        buildCells();
        setTimeOffset(0);
    }

    /** Whether a search for the day answered (the ruler then follows the time played). */
    public void setDataReady(boolean ready) {
        this.dataReady = ready;
    }

    public boolean isReady() {
        return dataReady;
    }

    /** Minutes per cell (10 or 60); the ruler keeps its time. */
    public void setIntervalMinute(int minutes) {
        // Zero, negative or unchanged intervals are ignored. Otherwise the cells are rebuilt and
        // the same time is put back at the line, so 09:30 stays centred when switching from 60 to
        // 10 minutes.
        if (minutes > 0 && minutes != intervalMinutes) {
            intervalMinutes = minutes;
            buildCells();
            setTimeOffset(currentTime);
        }
    }

    /** A seek was asked: the ruler holds still until the new time is played. */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    /** The time (seconds from midnight) still to be sought; 0 when the seek was issued. */
    public void setPendingOffset(int pendingTime) {
        this.pendingTime = pendingTime;
    }

    /** The time at the centre line (seconds from midnight). */
    public int getTimeOffset() {
        return currentTime;
    }

    /** The time played, {"HH", "mm", "ss"}: the ruler follows it unless the user holds it. */
    public void setFileList(String[] time) {
        if (time == null || time.length < 3) {
            return;
        }
        try {
            // Example: {"09", "30", "15"} gives 9*3600 + 30*60 + 15 = 34215. Only the first two
            // characters of the seconds field count, so trailing text there is ignored.
            int t = Integer.parseInt(time[0].trim()) * 3600 + Integer.parseInt(time[1].trim()) * 60
                    + Integer.parseInt(time[2].trim().substring(0, Math.min(2, time[2].trim().length())));
            // Any parsed time ends a seek, even when the ruler does not move.
            seeking = false;
            // A drag in progress or an outstanding seek keeps the ruler where the user put it.
            if (!dragging && pendingTime == 0) {
                setTimeOffset(t);
            }
        } catch (NumberFormatException e) {
            // a time the device wrote otherwise is not shown
        }
    }

    /** Lays the ruler out again for the size it has now, at the same time. */
    public void refreshView() {
        buildCells();
        setTimeOffset(currentTime);
    }

    /** Moves the ruler so that timeTick (seconds from midnight) is at the centre line. */
    public void setTimeOffset(int timeTick) {
        // Clamped so that -5 becomes 0 and 90000 becomes 86399. The label updates even before
        // layout.
        currentTime = Math.max(0, Math.min(DAY_MINUTES * 60 - 1, timeTick));
        showTime(currentTime);
        // Before layout the width is 0, so only the time is kept, and refreshView scrolls later.
        if (timeList == null || timeList.getWidth() == 0) {
            return;
        }
        int cellWidth = timeList.getWidth() / SPAN_COUNT;
        // Pixels from midnight, computed in long. With a 1080-pixel list (270-pixel cells) and
        // 60-minute cells, 09:30 = 34200 s gives 34200*270/3600 = 2565.
        int target = (int) ((long) currentTime * cellWidth / (intervalMinutes * 60L));
        int now = timeList.computeHorizontalScrollOffset();
        // Scrolls by the difference from the present offset, because RecyclerView offers no
        // absolute horizontal scroll.
        timeList.scrollBy(target - now, 0);
    }

    /** Shows or hides the way to the device's cloud recordings. */
    public void setCloudEntranceVisible(boolean visible) {
        if (cloudEntrance != null) {
            cloudEntrance.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void onTimePicked(int time) {
        currentTime = time;
        showTime(time);
        if (timeSelectListener != null) {
            timeSelectListener.onTimeChanged(time);
        }
        // The label and onTimeChanged update every time. Playback is asked for only once the day's
        // search has answered.
        if (playbackListener != null && dataReady) {
            playbackListener.onReturnFromActivity(PlayBackByTimeFragment.class, time);
        }
    }

    private int timeAtCentre() {
        if (timeList == null || timeList.getWidth() == 0) {
            return currentTime;
        }
        int cellWidth = timeList.getWidth() / SPAN_COUNT;
        long offset = timeList.computeHorizontalScrollOffset();
        // The inverse of setTimeOffset: offset 2565 with 270-pixel cells and 60-minute cells gives
        // 2565*3600/270 = 34200, which is 09:30:00. Math.max keeps a list under four pixels wide
        // from dividing by zero.
        int time = (int) (offset * intervalMinutes * 60L / Math.max(1, cellWidth));
        return Math.max(0, Math.min(DAY_MINUTES * 60 - 1, time));
    }

    private void showTime(int time) {
        if (nowText != null) {
            // 34215 shows as 09:30:15; the English locale keeps the digits Western.
            nowText.setText(String.format(java.util.Locale.ENGLISH, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
        }
    }

    /** One cell per interval of the day, with half a span of blank cells at both ends. */
    private void buildCells() {
        cells.clear();
        char[][] day = recordInfo.data;
        // setTimeOffset maps offset 0 to midnight, which matches these two leading blank cells
        // filling the half width left of the centre line; the trailing two do the same at the
        // day's end.
        for (int i = 0; i < SPAN_COUNT / 2; i++) {
            cells.add(new HashMap<>());
        }
        // 60-minute cells give 24 day cells (28 with the blanks), and 10-minute cells give 144
        // (148).
        for (int start = 0; start < DAY_MINUTES; start += intervalMinutes) {
            char[][] slice = new char[day.length][intervalMinutes];
            for (int row = 0; row < day.length; row++) {
                // A row shorter than a full day is copied only as far as it reaches. A 1000-minute
                // row gives 40 minutes to the 16:00 cell and none after it, and the rest stays
                // zero.
                int n = Math.min(intervalMinutes, Math.max(0, day[row].length - start));
                if (n > 0) {
                    System.arraycopy(day[row], start, slice[row], 0, n);
                }
            }
            Map<String, Object> cell = new HashMap<>();
            cell.put("data", slice);
            // Label of the cell's start minute; start 570 gives "09:30".
            cell.put("time", String.format(java.util.Locale.ENGLISH, "%02d:%02d", start / 60, start % 60));
            cells.add(cell);
        }
        for (int i = 0; i < SPAN_COUNT / 2; i++) {
            cells.add(new HashMap<>());
        }
        if (adapter != null) {
            // Before layout the list has no width yet, so the screen width is used.
            int width = timeList != null && timeList.getWidth() > 0 ? timeList.getWidth() : screenWidth;
            adapter.totalWidth = width;
            adapter.updateData(cells, SPAN_COUNT, intervalMinutes);
        }
    }
}
