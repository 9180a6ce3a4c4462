/*
 * Windows live in surfaces in row-major grid order, so position = row * side + col. setViewCount
 * rounds the count up to a square and adds or removes windows at the end. onMeasure and onLayout
 * split the area into side by side cells, or give the maximized window the whole area and hide the
 * rest. A touch goes first to the listener's onTouchWindow; if that does not take it, the gesture
 * detector turns it into select plus click, a maximize toggle, or a long press. Key events are
 * passed on with the selected position.
 */
package com.xm.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Play windows of the SDK sample's live view: setViewCount lays out 1, 4, 9 ... surfaces in a
 * square grid (getSurfaceView gives one to play into). A tap selects a window, a double tap
 * shows the selected window alone or brings the grid back; the listener hears each of these.
 */
public class MultiWinLayout extends ViewGroup {

    public interface OnMultiWndListener {
        boolean onSingleTapUp(View view, MotionEvent event);

        boolean onTouchWindow(int position, MotionEvent event);

        void onLongPress(View view, MotionEvent event);

        boolean onSelectedWindow(int position, boolean isSelect);

        boolean onMaximizedWindow(int position, boolean isSelect);

        boolean onClickWindow(int position);

        boolean onWindowNeedUpdate(int position, boolean need);

        boolean onAddWindow(int position, boolean add);

        boolean onKeyEvent(int position, KeyEvent event, boolean start);
    }

    /**
     * Kept in the same order as the child views; the index is the window position used by every
     * callback.
     */
    public final List<SurfaceView> surfaces = new ArrayList<>();
    public OnMultiWndListener listener;
    /**
     * Kept below surfaces.size() by setViewCount.
     */
    public int selectedPosition;
    /** The window shown alone, or -1 while the grid is shown. */
    public int maximizedPosition = -1;
    public final GestureDetector detector;

    public MultiWinLayout(Context context) {
        this(context, null);
    }

    public MultiWinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector follow the whole gesture; otherwise
                // taps and double taps would never be reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e.getX(), e.getY());
                // The selection changes before the click callbacks run, so the listener already
                // sees the new selection.
                select(position);
                // Both onClickWindow and onSingleTapUp are always called; the tap counts as
                // handled if either returns true.
                boolean handled = listener != null && listener.onClickWindow(position);
                return (listener != null && listener.onSingleTapUp(MultiWinLayout.this, e)) || handled;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int position = positionAt(e.getX(), e.getY());
                // A window is maximized only from the grid and only when there is more than one;
                // any other double tap returns to the grid. Example: 4 windows, a double tap in
                // cell 2 gives maximizedPosition 2, and the next double tap anywhere gives -1.
                boolean maximize = maximizedPosition < 0 && surfaces.size() > 1;
                maximizedPosition = maximize ? position : -1;
                // Re-layout applies the new sizes and the show or hide of each window.
                requestLayout();
                return listener != null && listener.onMaximizedWindow(position, maximize);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(MultiWinLayout.this, e);
                }
            }
        });
        // The listener is still null here, so the first window is never reported through
        // onAddWindow.
        setViewCount(1);
    }

    public void setOnMultiWndListener(OnMultiWndListener listener) {
        this.listener = listener;
    }

    /** Shows count windows (rounded up to a square: 1, 4, 9 ...). */
    public void setViewCount(int count) {
        // Example: count 5 gives sqrt 2.24, rounded up to 3, so 9 windows. Zero or a negative
        // count gives 1.
        int side = (int) Math.ceil(Math.sqrt(Math.max(1, count)));
        int target = side * side;
        while (surfaces.size() < target) {
            SurfaceView surface = new SurfaceView(getContext());
            surfaces.add(surface);
            addView(surface);
            if (listener != null) {
                listener.onAddWindow(surfaces.size() - 1, true);
            }
        }
        // Windows are removed from the end, so those at lower positions keep their surfaces and
        // whatever plays in them.
        while (surfaces.size() > target) {
            int last = surfaces.size() - 1;
            removeView(surfaces.remove(last));
            if (listener != null) {
                listener.onAddWindow(last, false);
            }
        }
        // The maximized window may have been removed, so the grid is always shown again.
        maximizedPosition = -1;
        // An out-of-range selection falls back to 0 without any onSelectedWindow call.
        if (selectedPosition >= surfaces.size()) {
            selectedPosition = 0;
        }
        requestLayout();
    }

    public int getViewCount() {
        return surfaces.size();
    }

    public SurfaceView getSurfaceView(int position) {
        // A position outside the windows gives null.
        return position >= 0 && position < surfaces.size() ? surfaces.get(position) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private void select(int position) {
        // Tapping the selected window again sends no selection callbacks.
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        if (listener != null) {
            listener.onSelectedWindow(old, false);
            listener.onSelectedWindow(position, true);
        }
    }

    private int positionAt(float x, float y) {
        if (maximizedPosition >= 0) {
            return maximizedPosition;
        }
        // The count is always a square, so rounding the root gives the exact side.
        int side = (int) Math.round(Math.sqrt(surfaces.size()));
        // Example: width 1000, side 2 and x = 600 give 600 * 2 / 1000 = 1.2, so column 1. Touches
        // outside the bounds are clamped to the edge cells.
        int col = Math.min(side - 1, Math.max(0, (int) (x * side / Math.max(1, getWidth()))));
        int row = Math.min(side - 1, Math.max(0, (int) (y * side / Math.max(1, getHeight()))));
        return row * side + col;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no height limit, the height is 16:9 of the width; for example, 1080 gives 607.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width * 9 / 16 : MeasureSpec.getSize(heightMeasureSpec);
        // A fixed height in the layout params overrides the measure spec.
        if (getLayoutParams() != null && getLayoutParams().height > 0) {
            height = getLayoutParams().height;
        }
        setMeasuredDimension(width, height);
        int side = (int) Math.round(Math.sqrt(surfaces.size()));
        for (int i = 0; i < surfaces.size(); i++) {
            boolean alone = maximizedPosition == i;
            // Integer division can leave spare pixels; for example, 1000 / 3 = 333 leaves 1 px
            // unused on the right.
            int w = alone ? width : width / side;
            int h = alone ? height : height / side;
            surfaces.get(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int side = (int) Math.round(Math.sqrt(surfaces.size()));
        int w = (r - l) / side;
        int h = (b - t) / side;
        for (int i = 0; i < surfaces.size(); i++) {
            SurfaceView surface = surfaces.get(i);
            boolean visible = maximizedPosition < 0 || maximizedPosition == i;
            // Visibility is set only when it changes, so the listener hears onWindowNeedUpdate
            // once for each show or hide.
            if (visible != (surface.getVisibility() == VISIBLE)) {
                // INVISIBLE keeps hidden windows measured and laid out in their cells; they are
                // only not drawn.
                surface.setVisibility(visible ? VISIBLE : INVISIBLE);
                if (listener != null) {
                    listener.onWindowNeedUpdate(i, visible);
                }
            }
            if (maximizedPosition == i) {
                surface.layout(0, 0, r - l, b - t);
            } else {
                int col = i % side;
                int row = i / side;
                surface.layout(col * w, row * h, col * w + w, row * h + h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the listener takes the touch, the detector never sees it, so no tap, double tap or
        // long press comes from that touch.
        if (listener != null && listener.onTouchWindow(positionAt(event.getX(), event.getY()), event)) {
            return true;
        }
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the selected window; the listener may take them before the view's own
        // handling.
        if (listener != null && listener.onKeyEvent(selectedPosition, event, true)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (listener != null && listener.onKeyEvent(selectedPosition, event, false)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
