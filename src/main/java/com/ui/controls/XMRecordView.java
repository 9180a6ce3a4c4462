/*
 * Draws a grey bar over the top half of the view, then for each row of data fills the slots that
 * hold a char other than 0 or '0' in that row's colour. Later rows paint over earlier ones where
 * they overlap. Each row's slots are spread across the full width on their own, so rows of
 * different lengths each span the whole cell. A start tick is always drawn at the left edge, the
 * end tick only for the last cell, and showTime is written along the bottom.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One cell of a recording time strip: a span of timeUnit seconds split in slots; data holds a row
 * per kind of recording (row 0 normal, row 1 alarm, further rows other kinds) with a non-zero char
 * for each slot that holds a recording of that kind. The start time of the span is written under
 * the bar; the last cell also draws its end tick.
 */
public class XMRecordView extends View {

    /**
     * One colour per row; rows past the last entry reuse the last colour.
     */
    private static final int[] KIND_COLORS = {Color.rgb(0x4C, 0xAF, 0x50), Color.rgb(0xF4, 0x43, 0x36), Color.rgb(0x21, 0x96, 0xF3)};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private char[][] data;
    private String showTime;
    private int timeUnit;
    private boolean show = true;
    private boolean lastTime;

    public XMRecordView(Context context) {
        this(context, null);
    }

    public XMRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the text size of 10 follow the user's font size setting.
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Seconds the cell spans. */
    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int seconds) {
        this.timeUnit = seconds;
        invalidate();
    }

    public void setData(char[][] data) {
        this.data = data;
        invalidate();
    }

    /** The start time of the cell, written under the bar. */
    public void setShowTime(String time) {
        this.showTime = time;
        invalidate();
    }

    /** false: the cell is a blank spacer. */
    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** true: the cell is the last of the strip and draws its end tick. */
    public void setLastTime(boolean lastTime) {
        this.lastTime = lastTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        int width = getWidth();
        // The bar takes the top half; the lower half holds the overhang of the ticks and the time
        // text.
        int barHeight = getHeight() / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, width, barHeight, paint);
        if (data != null) {
            for (int kind = 0; kind < data.length; kind++) {
                char[] slots = data[kind];
                if (slots == null || slots.length == 0) {
                    continue;
                }
                // Row 5, for example, gets the same colour as row 2.
                paint.setColor(KIND_COLORS[Math.min(kind, KIND_COLORS.length - 1)]);
                // For a width of 300 and 60 slots, each slot is 5 px wide, so slot 12 spans 60 to
                // 65.
                float slotWidth = width / (float) slots.length;
                for (int i = 0; i < slots.length; i++) {
                    // Both the zero char and the digit '0' count as empty, so a row can hold digit
                    // strings or raw values.
                    if (slots[i] != 0 && slots[i] != '0') {
                        canvas.drawRect(i * slotWidth, 0, (i + 1) * slotWidth, barHeight, paint);
                    }
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        // Ticks reach a third of the bar height below the bar.
        canvas.drawLine(0, 0, 0, barHeight + barHeight / 3f, paint);
        if (lastTime) {
            canvas.drawLine(width - 1, 0, width - 1, barHeight + barHeight / 3f, paint);
        }
        if (showTime != null) {
            // The baseline is raised by the descent, so letters that reach below the line are not
            // cut off at the bottom.
            canvas.drawText(showTime, 2, getHeight() - paint.descent(), paint);
        }
    }
}
