/*
 * Lays its child windows out in an equal grid of ceil(sqrt(n)) columns and as many rows as needed,
 * or shows one child alone. It turns touches on a window into selection, one-or-grid switches,
 * page swipes and long presses. Touches reach onWindowTouch from callers or from
 * dispatchTouchEvent and onTouchEvent here. These set touchedView before feeding the shared
 * GestureDetector, whose callbacks find the window index from that view. viewCount, singleIndex
 * and selectedId together decide which children are laid out; each change to them requests a
 * layout, and mode changes go to both listener kinds.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.playback.AbstractVideoPlayer;

/**
 * Layout splitting the live view into play windows: the players' windows are laid out in a grid
 * of viewCount cells (1, 4, 9, ...), one of them selected. A double tap on a window shows it alone
 * or goes back to the grid (when double click is supported); taps select a window and report the
 * tap position; touches and mode changes go to the listener.
 */
public class MultiWinLayout extends FrameLayout {

    /** What the live view screen is told of its windows. */
    public interface OnWindowChangeListener {
        /** count: windows now shown; single: true when one window fills the layout. */
        void onWindowModeChanged(int count, boolean single);

        boolean onWindowTouch(View view, MotionEvent event, boolean single);

        boolean onWindowLongPress(int index, View view);

        boolean onWindowSelected(int index, boolean selected);
    }

    /** The full set of window events. */
    public interface OnMultiWndListener {
        void onWindowModeChanged(int count, boolean single);

        boolean onWindowScale(int index, float scale);

        boolean onWindowTouch(View view, MotionEvent event, boolean single);

        boolean onWindowLongPress(int index, View view);

        void onWindowTouchEvent(View view, MotionEvent event);

        void onWindowSelected(int index);

        /** A slide on window index; false: not handled (the default). */
        default boolean onWindowSlide(int index, boolean clockwise) {
            return false;
        }
    }

    /**
     * A swipe asked for the page of windows before (action 0) or after (action 1) the shown one;
     * window: the shown page's first window (action 0) or last window (action 1).
     */
    public interface WindowListener {
        void onWindowAction(AbstractVideoPlayer window, int action, int windowCount);
    }

    /** A single tap at (x, y), as fractions (0..1) of the selected window. */
    public interface OnClickPosListener {
        void onClickPos(float x, float y);
    }

    /**
     * In the order added; a player's index matches its window's child index as long as every
     * earlier player added a window, since a null player or window adds no child.
     */
    private final List<AbstractVideoPlayer> players = new ArrayList<>();
    private int viewCount = 1;
    /**
     * Index of the selected window; setViewCount puts it back to 0 when it falls outside the new
     * cell count.
     */
    private int selectedId;
    /** Index shown alone while one window fills a multi-window layout, else -1. */
    private int singleIndex = -1;
    private boolean supportPTZ = true;
    private boolean supportDoubleClick = true;
    private OnWindowChangeListener changeListener;
    private OnMultiWndListener multiWndListener;
    private OnClickPosListener clickPosListener;
    private WindowListener loadGroupListener;
    /** Whether a swipe turns the page while a single window is shown (else only in multi-window). */
    private boolean singleWndFling;
    private final GestureDetector detector;
    /**
     * The window view of the touch being handled, set by onWindowTouch before the detector runs. A
     * confirmed single tap arrives after a delay and then uses the last touched view.
     */
    private View touchedView;

    public MultiWinLayout(Context context) {
        this(context, null);
    }

    public MultiWinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN makes the detector follow the rest of the gesture, which
                // taps, flings and long presses need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap outside any known window still reports its position but changes no
                // selection.
                int index = indexAt(e);
                if (index >= 0) {
                    setSelected(index);
                }
                // Position is relative to the touched window: a tap at (300, 150) on a window
                // spanning x 200..600 and y 100..300 gives (0.25, 0.25).
                if (clickPosListener != null && touchedView != null && touchedView.getWidth() > 0 && touchedView.getHeight() > 0) {
                    clickPosListener.onClickPos((e.getX() - touchedView.getLeft()) / touchedView.getWidth(), (e.getY() - touchedView.getTop()) / touchedView.getHeight());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap does nothing in a one-cell layout or when double click is off;
                // returning false leaves it unhandled.
                if (!supportDoubleClick || viewCount <= 1) {
                    return false;
                }
                int index = indexAt(e);
                // Toggles the mode. From the single view it goes back to the grid; otherwise the
                // tapped window fills the layout and is selected, or the selected one does when
                // the tap hit no window.
                if (singleIndex >= 0) {
                    singleIndex = -1;
                } else {
                    singleIndex = index >= 0 ? index : selectedId;
                    setSelected(singleIndex);
                }
                requestLayout();
                notifyModeChanged();
                // The screens hear of the touch that switched between one and several windows.
                boolean single = isSingleWnd();
                if (multiWndListener != null) {
                    multiWndListener.onWindowTouch(touchedView, e, single);
                }
                if (changeListener != null) {
                    changeListener.onWindowTouch(touchedView, e, single);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are more horizontal than vertical count; while one window is
                // shown they count only when singleWndFling is set.
                if (loadGroupListener == null || players.isEmpty() || Math.abs(velocityX) <= Math.abs(velocityY)
                        || (isSingleWnd() && !singleWndFling)) {
                    return false;
                }
                // The page before starts from the shown page's first window, the page after from its last.
                AbstractVideoPlayer window = players.get(velocityX > 0 ? 0 : players.size() - 1);
                // Positive velocityX, a fling to the right, asks for the page before with action
                // 0; a fling to the left asks for the page after with action 1. viewCount tells
                // the listener how many windows make a page.
                loadGroupListener.onWindowAction(window, velocityX > 0 ? 0 : 1, viewCount);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Long presses outside any known window are ignored; otherwise both listeners are
                // told, the change listener first.
                int index = indexAt(e);
                if (index < 0) {
                    return;
                }
                if (changeListener != null) {
                    changeListener.onWindowLongPress(index, touchedView);
                }
                if (multiWndListener != null) {
                    multiWndListener.onWindowLongPress(index, touchedView);
                }
            }
        });
    }

    /**
     * Maps touchedView to a window index. Without players it is the view's child index; with
     * players it is the index of the player whose window is the view or contains it, and -1 when
     * none matches.
     */
    private int indexAt(MotionEvent e) {
        if (touchedView == null) {
            return -1;
        }
        if (players.isEmpty()) {
            return indexOfChild(touchedView);
        }
        for (int i = 0; i < players.size(); i++) {
            AbstractVideoPlayer p = players.get(i);
            if (p != null && (p.getVideoWnd() == touchedView || isDescendant(p.getVideoWnd(), touchedView))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks up from child through its View parents, and stops at the first parent that is not a
     * View.
     */
    private static boolean isDescendant(View parent, View child) {
        View v = child;
        while (v != null) {
            if (v == parent) {
                return true;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return false;
    }

    /** Puts the players' windows into the layout, in order; the first one is selected. */
    public void addWindows(AbstractVideoPlayer[] windows) {
        // Starts over: every child is removed, including any that do not belong to a player.
        removeAllViews();
        players.clear();
        if (windows != null) {
            for (AbstractVideoPlayer w : windows) {
                addPlayWindow(w);
            }
        }
        selectedId = 0;
        singleIndex = -1;
        requestLayout();
    }

    /** Adds one player's window after those already there. */
    public void addPlayWindow(AbstractVideoPlayer window) {
        players.add(window);
        if (window != null && window.getVideoWnd() != null) {
            View v = window.getVideoWnd();
            // A view can have only one parent, so a window is taken out of its old parent before
            // being added here.
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            addView(v);
        }
        requestLayout();
    }

    public int getViewCount() {
        return viewCount;
    }

    /** Number of grid cells (1, 4, 9, 16 ...); leaves the one-window view. */
    public void setViewCount(int count) {
        // Values below 1 become 1, so 0 gives the one-window layout.
        viewCount = Math.max(1, count);
        singleIndex = -1;
        if (selectedId >= viewCount) {
            selectedId = 0;
        }
        requestLayout();
        notifyModeChanged();
    }

    /** The window view in grid cell index, null when the layout has no such cell. */
    public View getChildWindow(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /** Selects the window at index; the listener may refuse (returns false), then nothing changes. */
    public boolean setSelected(int index) {
        // The upper bound is the larger of the player and child counts, and at least 1, so index 0
        // is accepted even in an empty layout.
        if (index < 0 || index >= Math.max(players.size(), Math.max(getChildCount(), 1))) {
            return false;
        }
        // A change listener returning false blocks a move to another window, but reselecting the
        // current index still goes through.
        if (changeListener != null && !changeListener.onWindowSelected(index, true) && index != selectedId) {
            return false;
        }
        selectedId = index;
        // Only player windows get their selected flag set; windows inflated without players keep
        // theirs.
        for (int i = 0; i < players.size(); i++) {
            AbstractVideoPlayer p = players.get(i);
            if (p != null && p.getVideoWnd() != null) {
                p.getVideoWnd().setSelected(i == index);
            }
        }
        if (multiWndListener != null) {
            multiWndListener.onWindowSelected(index);
        }
        return true;
    }

    /** Whether one window fills the layout. */
    public boolean isSingleWnd() {
        return viewCount <= 1 || singleIndex >= 0;
    }

    public boolean isSingleWindow() {
        return isSingleWnd();
    }

    /** Whether one of several windows is enlarged to fill the layout. */
    public boolean isSinglePlaying() {
        return singleIndex >= 0;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public void setSupportPTZ(boolean support) {
        supportPTZ = support;
    }

    public void setSupportDoubleClick(boolean support) {
        supportDoubleClick = support;
    }

    public void setOnMultiWndListener(OnWindowChangeListener listener) {
        changeListener = listener;
    }

    public void setOnMultiWndListener(OnMultiWndListener listener) {
        multiWndListener = listener;
    }

    public void setOnLoadNextGroupListener(WindowListener listener) {
        this.loadGroupListener = listener;
    }

    public void setIsSupportSingleWndFling(boolean support) {
        this.singleWndFling = support;
    }

    public void setOnClickPosListener(OnClickPosListener listener) {
        clickPosListener = listener;
    }

    /** A layout inflated with its windows (no players; the channel pages of the device list) shows them all. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An inflated layout with several children and no players gets one cell per child, so 4
        // inflated windows make a 2 x 2 grid.
        if (players.isEmpty() && getChildCount() > 1) {
            viewCount = getChildCount();
        }
    }

    /** Without players, a touch on one of the inflated windows gets the window handling (tap selects it). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without players, a touch that no child consumed falls through to the layout and is
        // handled against the inflated window under it.
        View window = players.isEmpty() ? windowAt(event) : null;
        return window != null ? onWindowTouch(1, 1, window, event) : super.onTouchEvent(event);
    }

    /** With players, a touch on a player's window gets the window handling too (tap, swipe); the window keeps its own. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The children see the event first; the window handling then runs, and the result is true
        // if either handled it.
        boolean handled = super.dispatchTouchEvent(event);
        View window = players.isEmpty() ? null : windowAt(event);
        return window != null ? onWindowTouch(1, 1, window, event) | handled : handled;
    }

    private View windowAt(MotionEvent event) {
        View window = null;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // When children overlap, the last matching child in child order wins, which is the one
            // drawn on top.
            if (c.getVisibility() == VISIBLE && event.getX() >= c.getLeft() && event.getX() < c.getRight()
                    && event.getY() >= c.getTop() && event.getY() < c.getBottom()) {
                window = c;
            }
        }
        return window;
    }

    /**
     * A touch on the window view (the ratios are the view's zoom in x and y, 1 when not zoomed):
     * runs the layout's tap / double tap / swipe / long press handling and reports the touch.
     */
    public boolean onWindowTouch(float xRatio, float yRatio, View view, MotionEvent event) {
        // Must be set before the detector runs, because its callbacks read touchedView.
        touchedView = view;
        boolean handled = detector.onTouchEvent(event);
        if (multiWndListener != null) {
            multiWndListener.onWindowTouchEvent(view, event);
        }
        return handled;
    }

    private void notifyModeChanged() {
        // In single mode listeners are told 1 window, otherwise the full viewCount, e.g. 4.
        int shown = isSingleWnd() ? 1 : viewCount;
        if (changeListener != null) {
            changeListener.onWindowModeChanged(shown, isSingleWnd());
        }
        if (multiWndListener != null) {
            multiWndListener.onWindowModeChanged(shown, isSingleWnd());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cells = isSingleWnd() ? 1 : viewCount;
        // Grid size from the cell count: 9 cells give 3 x 3, and 5 cells give 3 columns and 2
        // rows, so 1000 x 600 px makes 333 x 300 px cells.
        int columns = (int) Math.ceil(Math.sqrt(cells));
        int rows = (int) Math.ceil(cells / (double) columns);
        int cellW = columns > 0 ? width / columns : width;
        int cellH = rows > 0 ? height / rows : height;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is measured at cell size, including those onLayout then hides.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cells = isSingleWnd() ? 1 : viewCount;
        int columns = (int) Math.ceil(Math.sqrt(cells));
        int rows = (int) Math.ceil(cells / (double) columns);
        int cellW = (right - left) / columns;
        int cellH = (bottom - top) / rows;
        // Picks the one window to show alone: the enlarged one, or in a one-cell layout the
        // selected one. -1 means cells are filled from the first child on.
        int shownIndex = singleIndex >= 0 ? singleIndex : (viewCount <= 1 ? selectedId : -1);
        int slot = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // In grid mode only the first cells children show; with 4 cells and 9 children,
            // children 4 to 8 become GONE.
            boolean shown = shownIndex >= 0 ? i == shownIndex : i < cells;
            child.setVisibility(shown ? VISIBLE : GONE);
            if (!shown) {
                continue;
            }
            // Shown children fill cells row by row, so with 2 columns slot 3 lands in column 1 of
            // row 1.
            int x = (slot % columns) * cellW;
            int y = (slot / columns) * cellH;
            child.layout(x, y, x + cellW, y + cellH);
            slot++;
        }
    }
}
