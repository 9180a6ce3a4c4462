/*
 * An overlay on a multi-window stream that maps taps to windows. A GestureDetector turns a single
 * tap on a window into single-window mode and a double tap back into all windows. Each switch goes
 * through setmIsSingleWnd, which fires onModeChanged, followed by onSplitWndChanged with the
 * tapped index. indexAt treats the overlay as a ceil(sqrt(wndCount))-square grid. Every raw touch
 * is also forwarded to onWndTouch first.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.core.feature.split.listener.SplitChangeListener;

/**
 * Overlay of a combined stream in which the device draws several channels side by side (1, 4,
 * 9 ... windows in a square grid): finds the window under a tap, switches between one window
 * and all of them, and tells the listener.
 */
public class SplitRelativeLayout extends RelativeLayout {

    /** What the overlay reports; also told of every touch on it. */
    public interface SplitListener extends SplitChangeListener {
        void onWndTouch(View view, MotionEvent event);

        /** One window fills the overlay (true) or all windows show again. */
        void onModeChanged(boolean single);
    }

    private SplitListener listener;
    private final GestureDetector detector;
    /**
     * At least 1, kept so by setWndCount.
     */
    private int wndCount = 1;
    private boolean panoramic;
    private boolean singleWnd;
    private boolean doubleClickBack = true;
    /**
     * Reset when the window count changes and set again by the next layout with a non-zero size.
     */
    private boolean layoutReady;
    /**
     * Held as a copy; both setter and getter clone, so callers can't change it in place.
     */
    private int[] currentChn = new int[0];

    public SplitRelativeLayout(Context context) {
        this(context, null);
    }

    public SplitRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the following move
                // and up events reach the detector.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only fires once the double-tap timeout has passed, so a double tap never also
                // selects a window.
                if (listener == null || singleWnd || wndCount <= 1) {
                    return false;
                }
                // Mode switches before the listener hears the window: onModeChanged, then
                // onSplitWndChanged.
                setmIsSingleWnd(true);
                listener.onSplitWndChanged(true, indexAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener == null) {
                    return false;
                }
                // Only from single-window mode, and only while doubleClickBack allows it.
                if (singleWnd && doubleClickBack) {
                    setmIsSingleWnd(false);
                    listener.onSplitWndChanged(false, indexAt(e.getX(), e.getY()));
                    return true;
                }
                return false;
            }
        });
    }

    public void setSimpleGestureLs(SplitListener listener) {
        this.listener = listener;
    }

    /** Number of windows drawn in the stream (a square: 1, 4, 9, 16); panoramic: a lens stream. */
    public void setWndCount(int count, boolean panoramic) {
        // Zero or negative counts become 1, which disables tap selection.
        this.wndCount = Math.max(1, count);
        this.panoramic = panoramic;
        layoutReady = false;
        requestLayout();
    }

    public int getWndCount() {
        return wndCount;
    }

    public boolean isPanoramic() {
        return panoramic;
    }

    /** The channels of the windows, in order. */
    public void setCurrentChn(int[] channels) {
        this.currentChn = channels != null ? channels.clone() : new int[0];
    }

    public int[] getCurrentChn() {
        return currentChn.clone();
    }

    public void setmIsSingleWnd(boolean single) {
        boolean changed = this.singleWnd != single;
        this.singleWnd = single;
        if (changed && listener != null) {
            listener.onModeChanged(single);
        }
    }

    public boolean isSingleWnd() {
        return singleWnd;
    }

    /** Whether a double tap on a single window goes back to all windows. */
    public void setDoubleClickBack(boolean back) {
        this.doubleClickBack = back;
    }

    /** Taps choose a window only while the stream holds several. */
    public boolean isPreviewEnabled() {
        return wndCount > 1 && getVisibility() == VISIBLE;
    }

    /** True once the overlay was laid out for the current window count. */
    public boolean isLayoutReady() {
        return layoutReady;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Ready only after a layout with a real size.
        layoutReady = getWidth() > 0 && getHeight() > 0;
    }

    private int indexAt(float x, float y) {
        // Columns is the smallest square side that holds wndCount: 4 gives 2, 6 gives 3.
        int columns = (int) Math.ceil(Math.sqrt(wndCount));
        // Before layout there is no size to divide by, so window 0 is returned.
        if (getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        // Clamping covers a tap on the right or bottom edge, where x * columns / width equals
        // columns.
        int column = Math.min(columns - 1, (int) (x * columns / getWidth()));
        int row = Math.min(columns - 1, (int) (y * columns / getHeight()));
        // With 4 windows on 800×600, a tap at (500, 100) is column 1, row 0, index 1; with 6
        // windows, taps in the empty last row clamp to 5.
        return Math.min(wndCount - 1, row * columns + column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            // Every event reaches the listener, before and regardless of what the detector makes
            // of it.
            listener.onWndTouch(this, event);
        }
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
