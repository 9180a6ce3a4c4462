/*
 * Draws a month grid and turns a tap into a chosen day. The setters store the month, the recording
 * map, the chosen day and the colours, and each one calls invalidate. onDraw and onTouchEvent both
 * map cells to days through dayAt, so the drawn grid and the tap targets agree. The height is
 * six-sevenths of the width, which makes the cells square.
 */
package com.sydevia.calendarpageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.main.calendar.listener.OnDaySelectListener;

/**
 * One month as a grid of 7 columns (Sunday first) and 6 rows. Days with recordings (the file
 * calendar map, keyed "yyyyMMdd") carry a dot, the chosen day is ringed, days after today are
 * grey and can't be chosen. A tap on a day tells the listener.
 */
public class CalendarCardView extends View {

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * dayAt reads the weekday of this date as the weekday of the 1st; setCurrentMonth moves it to
     * the 1st.
     */
    private Calendar month = Calendar.getInstance();
    private Calendar selected;
    /**
     * Keyed by key() strings; only a Boolean.TRUE value marks a day.
     */
    private HashMap<Object, Boolean> fileCalendars = new HashMap<>();
    private OnDaySelectListener listener;
    private int textColor = Color.DKGRAY;
    private int recordColor = Color.rgb(0x64, 0x0E, 0xB3);

    public CalendarCardView(Context context) {
        this(context, null);
    }

    public CalendarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the text follows the user's font-size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        markPaint.setStyle(Paint.Style.FILL);
    }

    /** The calendar attributes of the page: text colour (0) and mark colour (1); null: the defaults. */
    public void setTypedArray(TypedArray typedArray) {
        // Fewer than two entries leaves both colours unchanged, and each colour also keeps its
        // value when its index is unset.
        if (typedArray != null && typedArray.length() > 1) {
            textColor = typedArray.getColor(0, textColor);
            recordColor = typedArray.getColor(1, recordColor);
        }
        invalidate();
    }

    /** The month shown (any day of it). */
    public void setCurrentMonth(Calendar c) {
        // Cloned so later changes to the caller's Calendar do not move the view.
        month = (Calendar) c.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    /** The days that hold recordings. */
    public void setFileCalendars(HashMap<Object, Boolean> map) {
        // The caller's map is kept, not copied, so changes to it show at the next redraw.
        fileCalendars = map == null ? new HashMap<>() : map;
        invalidate();
    }

    /** The day chosen before. */
    public void setInitCalendar(Calendar c) {
        selected = c == null ? null : (Calendar) c.clone();
        invalidate();
    }

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.listener = listener;
    }

    private static String key(Calendar c) {
        // Calendar.MONTH is 0-based, hence the +1. Locale.US keeps the digits ASCII whatever the
        // device language is.
        return String.format(Locale.US, "%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Compares only the calendar date and ignores the time of day; null on either side never
        // counts as the same day.
        return a != null && b != null && key(a).equals(key(b));
    }

    /** The day of cell (row, column), or null for the cells before the 1st and after the last day. */
    private Calendar dayAt(int row, int column) {
        // Column of the 1st, from 0 for Sunday to 6 for Saturday.
        int firstColumn = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Example: in a month whose 1st is a Wednesday, firstColumn is 3, so cell (0,3) is day 1
        // and cell (1,0) is 7 + 0 - 3 + 1 = 5.
        int day = row * COLUMNS + column - firstColumn + 1;
        // The 42 cells cover the largest case: a 31-day month whose 1st is a Saturday needs 6 + 31
        // = 37 cells.
        if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 0, as under an unspecified measure, falls back to 40dp per column.
        if (width == 0) {
            width = (int) (COLUMNS * 40 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, width * ROWS / COLUMNS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        // today includes the current time, while day carries month's time of day, so the checks
        // below also use sameDay.
        Calendar today = Calendar.getInstance();
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                Calendar day = dayAt(row, column);
                if (day == null) {
                    continue;
                }
                float cx = column * cellWidth + cellWidth / 2;
                float cy = row * cellHeight + cellHeight / 2;
                if (sameDay(day, selected)) {
                    // The ring is stroked, and the style goes back to FILL afterwards for the
                    // recording dot below.
                    markPaint.setStyle(Paint.Style.STROKE);
                    markPaint.setColor(recordColor);
                    canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) / 2.5f, markPaint);
                    markPaint.setStyle(Paint.Style.FILL);
                }
                // A day after now could still be today because of its time of day, so sameDay
                // keeps today out of the grey future days.
                textPaint.setColor(day.after(today) && !sameDay(day, today) ? Color.LTGRAY : textColor);
                // Lowering the baseline by a third of the text size roughly centres the digits in
                // the cell.
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy + textPaint.getTextSize() / 3, textPaint);
                if (Boolean.TRUE.equals(fileCalendars.get(key(day)))) {
                    markPaint.setColor(recordColor);
                    canvas.drawCircle(cx, cy + cellHeight / 3, cellHeight / 14, markPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming the down event is what makes the up event of the same gesture arrive here.
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        // Example: width 700 and x 350 give 350 * 7 / 700 = column 3.
        int column = (int) (event.getX() * COLUMNS / getWidth());
        int row = (int) (event.getY() * ROWS / getHeight());
        // Clamped because a touch exactly on the right or bottom edge computes column 7 or row 6.
        Calendar day = dayAt(Math.min(row, ROWS - 1), Math.min(column, COLUMNS - 1));
        Calendar today = Calendar.getInstance();
        // Blank cells and future days are consumed without being chosen.
        if (day == null || (day.after(today) && !sameDay(day, today))) {
            return true;
        }
        if (listener != null) {
            // onDayClick runs before selected changes, and onDaySelected runs after it.
            listener.onDayClick(this, day);
        }
        selected = day;
        invalidate();
        if (listener != null) {
            listener.onDaySelected(day);
        }
        // Reports the tap as a click, so click listeners and accessibility see it.
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
