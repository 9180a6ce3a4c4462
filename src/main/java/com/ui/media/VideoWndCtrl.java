/*
 * Splits its area into a near-square grid of PlayVideoWnd windows and sends each index-based call
 * to one of them. An out-of-range index falls back to the selected window, or to the first window
 * when nothing is selected. The constructor builds every window up front and feeds its touches to
 * a GestureDetector of its own. That detector passes each gesture to the click listener, the
 * OnWndListener and the simple gesture listener, in that order. The selection index is shared
 * state: single taps change it, the ChangeListener hears each change, and the methods that take no
 * index act on the selected window.
 */
package com.ui.media;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ui.controls.ButtonCheck;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import app.media.ChangeListener;
import app.media.frame.FrameWrapper;

/**
 * Holds the play windows (PlayVideoWnd) of a player, laid out as a grid of the windows shown, and
 * passes each call to the window at the given index. The selected window is reported to the
 * ChangeListener; clicks on a window to the PlayVideoWnd.MyClickListener.
 */
public class VideoWndCtrl extends FrameLayout {

    /** Simple gestures on a window; view is the window touched. */
    public interface OnViewSimpleGestureListener {
        void onLongPress(View view, MotionEvent e);

        boolean onDoubleTap(View view, MotionEvent e);

        boolean onSingleTapUp(View view, MotionEvent e);

        boolean onSingleTapConfirmed(View view, MotionEvent e);

        boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    /** Every gesture on a window (a GestureDetector's set); view is the window touched. */
    public interface OnVideoWndGestureListener extends OnViewSimpleGestureListener {
        boolean onDown(View view, MotionEvent e);

        boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onDoubleTapEvent(View view, MotionEvent e);
    }

    /**
     * Touches and gestures on a window as the playback screens take them; view is the window
     * touched. onWndTouch hears every touch first; onWndClick is a confirmed single tap.
     */
    public interface OnWndListener {
        boolean onWndTouch(View view, MotionEvent e);

        boolean onWndClick(View view, MotionEvent e);

        boolean onDoubleTap(View view, MotionEvent e);

        boolean onLongPress(View view, MotionEvent e);

        void onShowPress(View view, MotionEvent e);

        boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onDown(View view, MotionEvent e);
    }

    /**
     * Fixed at construction and never empty; the shown windows are always the first shownCount
     * entries of this array.
     */
    private final PlayVideoWnd[] windows;
    private final ChangeListener changeListener;
    private final PlayVideoWnd.MyClickListener clickListener;
    /**
     * Stays -1 until the first setSelect with a valid index; while it is -1, calls aimed at the
     * selected window reach window 0 through wnd.
     */
    private int selected = -1;
    /**
     * How many leading windows onLayout arranges; setShownCount keeps it between 1 and
     * windows.length, and onLayout clamps it again.
     */
    private int shownCount;
    /**
     * Optional; if it also implements OnVideoWndGestureListener it hears down, fling and
     * double-tap events as well, otherwise only the five simple gestures.
     */
    private OnViewSimpleGestureListener simpleGestureListener;
    private OnWndListener wndListener;

    public VideoWndCtrl(Context context, int count, ChangeListener changeListener, PlayVideoWnd.MyClickListener clickListener) {
        super(context);
        this.changeListener = changeListener;
        this.clickListener = clickListener;
        // A count of zero or less still builds one window, so wnd never indexes an empty array.
        windows = new PlayVideoWnd[Math.max(1, count)];
        for (int i = 0; i < windows.length; i++) {
            // Copied per pass so each anonymous listener reports its own window's index rather
            // than the loop's last value.
            final int index = i;
            final PlayVideoWnd wnd = new PlayVideoWnd(context);
            // Every window's state button gets the same id; what tells the windows apart is the
            // index that the click listener passes on.
            wnd.getPlayStateView().setId(com.mobile.lite.R.id.btn_chn_state);
            wnd.getPlayStateView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoWndCtrl.this.clickListener != null) {
                        VideoWndCtrl.this.clickListener.onButtonClick(v, index);
                    }
                }
            });
            // One detector per window, each reporting that window as the touched view; the
            // listener fields are read when a gesture happens, so listeners set later still take
            // effect.
            final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    if (wndListener != null) {
                        wndListener.onDown(wnd, e);
                    }
                    if (simpleGestureListener instanceof OnVideoWndGestureListener) {
                        ((OnVideoWndGestureListener) simpleGestureListener).onDown(wnd, e);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The OnWndListener gets the first say; the simple listener hears the fling
                    // only when that listener is absent or returns false. onScroll and onDoubleTap
                    // follow the same rule.
                    if (wndListener != null && wndListener.onFling(wnd, e1, e2, velocityX, velocityY)) {
                        return true;
                    }
                    return simpleGestureListener instanceof OnVideoWndGestureListener
                            && ((OnVideoWndGestureListener) simpleGestureListener).onFling(wnd, e1, e2, velocityX, velocityY);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return simpleGestureListener instanceof OnVideoWndGestureListener
                            && ((OnVideoWndGestureListener) simpleGestureListener).onDoubleTapEvent(wnd, e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The selection changes before any listener runs, so getSelected and the
                    // ChangeListener already point at this window when the click listeners fire.
                    setSelect(index);
                    // The click listener is told whatever the other listeners return, with false
                    // to mark a single tap.
                    if (VideoWndCtrl.this.clickListener != null) {
                        VideoWndCtrl.this.clickListener.onWndClick(wnd.tag, false);
                    }
                    if (wndListener != null && wndListener.onWndClick(wnd, e)) {
                        return true;
                    }
                    return simpleGestureListener != null && simpleGestureListener.onSingleTapConfirmed(wnd, e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return simpleGestureListener != null && simpleGestureListener.onSingleTapUp(wnd, e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap leaves the selection as it is; the click listener gets the
                    // window's tag with true to mark the double tap.
                    if (VideoWndCtrl.this.clickListener != null) {
                        VideoWndCtrl.this.clickListener.onWndClick(wnd.tag, true);
                    }
                    if (wndListener != null && wndListener.onDoubleTap(wnd, e)) {
                        return true;
                    }
                    return simpleGestureListener != null && simpleGestureListener.onDoubleTap(wnd, e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Both listeners always hear a long press, because there is no return value
                    // that could stop the chain.
                    if (wndListener != null) {
                        wndListener.onLongPress(wnd, e);
                    }
                    if (simpleGestureListener != null) {
                        simpleGestureListener.onLongPress(wnd, e);
                    }
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    // Only the OnWndListener hears the press feedback; the simple listener has no
                    // such method.
                    if (wndListener != null) {
                        wndListener.onShowPress(wnd, e);
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (wndListener != null && wndListener.onScroll(wnd, e1, e2, distanceX, distanceY)) {
                        return true;
                    }
                    return simpleGestureListener != null && simpleGestureListener.onScroll(wnd, e1, e2, distanceX, distanceY);
                }
            });
            wnd.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // onWndTouch sees only the first finger's down, and it sees it before the
                    // detector, so it runs ahead of onDown for the same event.
                    if (wndListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        wndListener.onWndTouch(v, event);
                    }
                    // The detector sees every event; the non-short-circuit | below still runs the
                    // view's own onTouchEvent even when the detector already handled the event.
                    boolean handled = detector.onTouchEvent(event);
                    // The picture's surface keeps its own handling of the touch (pinch zoom, drag).
                    return v == wnd ? handled : v.onTouchEvent(event) | handled;
                }
            });
            windows[i] = wnd;
            // Each window first fills the whole frame; onLayout then moves it into its grid cell.
            addView(wnd, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // All windows start shown.
        shownCount = windows.length;
    }

    /** At the end of a touch the zoom the selected window's picture took goes to the listener. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The children get the event first, so the scale read below already holds the zoom from
        // the gesture that just ended.
        boolean handled = super.dispatchTouchEvent(event);
        // Only ACTION_UP reports, so the listener gets one scale per touch instead of one per
        // move. With nothing selected, the first window's surface is read. A null surface, or one
        // that is not a GLSurfaceView20, reports nothing.
        SurfaceView view = event.getActionMasked() == MotionEvent.ACTION_UP ? wnd(selected).surfaceView : null;
        if (changeListener != null && view instanceof GLSurfaceView20) {
            changeListener.updateScale(((GLSurfaceView20) view).currentScale);
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The grid has ceil(sqrt(shown)) columns and as many rows as needed. Five shown windows
        // give 3 columns and 2 rows; in a 900-pixel-wide frame each cell is 300 wide, and window 4
        // lands at x 300 in the second row.
        int shown = Math.max(1, Math.min(shownCount, windows.length));
        int columns = (int) Math.ceil(Math.sqrt(shown));
        int rows = (int) Math.ceil(shown / (double) columns);
        // Integer division can leave a few pixels unused at the right and bottom edges.
        int cellW = (right - left) / columns;
        int cellH = (bottom - top) / rows;
        for (int i = 0; i < windows.length; i++) {
            // Windows past the shown count are neither measured nor laid out; setShownCount has
            // already made them GONE.
            if (i >= shown) {
                continue;
            }
            int x = (i % columns) * cellW;
            int y = (i / columns) * cellH;
            // Measured with the exact cell size, because here the grid, not FrameLayout's own
            // pass, decides each child's size.
            windows[i].measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
            windows[i].layout(x, y, x + cellW, y + cellH);
        }
    }

    private PlayVideoWnd wnd(int index) {
        // Never throws for a bad index: -1 or any out-of-range value maps to the selected window,
        // or to window 0 when nothing is selected, so passing -1 acts on the selection.
        if (index < 0 || index >= windows.length) {
            index = selected >= 0 ? selected : 0;
        }
        return windows[index];
    }

    public int getCount() {
        return windows.length;
    }

    /** The window at index. */
    public PlayVideoWnd getPlayVideoWnd(int index) {
        return wnd(index);
    }

    /** Binds the stream's info to the window at index: clicks on it report info as the tag. */
    public void setChannelInfo(int index, Object playerInfo) {
        wnd(index).setTag(playerInfo);
    }

    /** Shows the first count windows only. */
    public void setShownCount(int count) {
        // Clamped to at least one and at most the window count: 0 shows one window, and 10 with
        // four windows shows four.
        shownCount = Math.max(1, Math.min(count, windows.length));
        for (int i = 0; i < windows.length; i++) {
            windows[i].setVisibility(i < shownCount ? VISIBLE : GONE);
        }
        // Makes onLayout rebuild the grid for the new count.
        requestLayout();
    }

    /** The stream info bound to the window at index by setChannelInfo (null before). */
    public Object getChannelInfo(int index) {
        return wnd(index).getTag();
    }

    /** Shows name as the channel name of the window at index. */
    public void setChnName(int index, String name) {
        wnd(index).setChnName(name);
    }

    /** Selects the window at index and tells the listener which windows lost and got the selection. */
    public void setSelect(int index) {
        // Out-of-range indexes, -1 included, keep the current selection and tell the listener
        // nothing.
        if (index < 0 || index >= windows.length) {
            return;
        }
        int old = selected;
        selected = index;
        if (changeListener != null) {
            // The old window is told it lost the selection only if there was one and it differs
            // from the new one; selecting the same window again still reports it as selected.
            if (old >= 0 && old != index) {
                changeListener.updateSelection(old, false);
            }
            changeListener.updateSelection(index, true);
        }
    }

    public int getSelected() {
        return selected;
    }

    /** Releases the surface of the window at index; the next obtainSurfaceView(index) builds a new one. */
    public void releaseSurface(int index) {
        wnd(index).release();
    }

    /** The surface the window at index draws on (built when needed). */
    public SurfaceView getView(int index) {
        // Same as obtainSurfaceView, so asking for the view may build a surface.
        return obtainSurfaceView(index);
    }

    /** The surface the window at index draws on, built from its video config when needed. */
    public SurfaceView obtainSurfaceView(int index) {
        return wnd(index).obtainSurfaceView();
    }

    /** Gives the video config of frame to the window at index, or to every window for -1. */
    public void setVideoConfig(int index, FrameWrapper frame) {
        // Only -1 means every window; other negative or too-large values go through wnd to the
        // selected window.
        if (index == -1) {
            for (PlayVideoWnd w : windows) {
                w.setVideoConfig(frame);
            }
        } else {
            wnd(index).setVideoConfig(frame);
        }
    }

    /**
     * Sets the state the window shows; getState, getPlayState and getVideoState all read this same
     * value back.
     */
    public void setState(int index, int state) {
        wnd(index).setState(state);
    }

    /** Play state shown by the window at index. */
    public int getState(int index) {
        return wnd(index).getState();
    }

    /** Play state of the window at index (0 playing, 1 paused, 4 stopped ...). */
    public int getPlayState(int index) {
        return getState(index);
    }

    /** Whether the window at index shows video: it has a surface and plays. */
    public boolean isVideoShowing(int index) {
        PlayVideoWnd w = wnd(index);
        // All three must hold: a surface exists, it is not marked dirty, and the state is 0.
        return w.surfaceView != null && !w.surfaceDirty && w.getState() == 0;
    }

    /** Clears the picture of the window at index by dropping its surface's drawing resources. */
    public void clearView(int index) {
        wnd(index).invalidateSurface();
    }

    /** Video state of the window at index. */
    public int getVideoState(int index) {
        return wnd(index).getState();
    }

    /** Video (shape) mode of the window at index: 0 plain. */
    public int getShape(int index) {
        return wnd(index).getShape();
    }

    public ButtonCheck getPlayStateView(int index) {
        return wnd(index).getPlayStateView();
    }

    /** Puts every window back to its whole picture. */
    public void resetViewport() {
        for (PlayVideoWnd w : windows) {
            // A scale of 1 with offsets of 0 is the untransformed picture; resetZoom does the same
            // for one window.
            w.setScale(1.0f);
            w.setOffsetX(0f);
            w.setOffsetY(0f);
        }
    }

    /** Shows the region {x1, y1, x2, y2} (fractions of the picture) of the selected window. */
    public void setRegion(double[] region) {
        // Null and arrays shorter than four are ignored; only the first four values are read.
        if (region != null && region.length >= 4) {
            setZoom(region[0], region[1], region[2], region[3]);
        }
    }

    /** Zooms the selected window so that the rectangle (x1, y1)-(x2, y2) of the picture fills it. */
    public void setZoom(double x1, double y1, double x2, double y2) {
        // The corners may come in either order, since abs and min are used. With x from 0.25 to
        // 0.75 and y from 0 to 0.4, the width is 0.5 and the height 0.4, so the scale is 1 / 0.5 =
        // 2 and the offset is (0.25, 0). Taking the larger side keeps the whole rectangle in view.
        double w = Math.abs(x2 - x1);
        double h = Math.abs(y2 - y1);
        // A rectangle of zero width or zero height changes nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        PlayVideoWnd wnd = wnd(selected);
        wnd.setScale((float) (1.0 / Math.max(w, h)));
        wnd.setOffsetX((float) Math.min(x1, x2));
        wnd.setOffsetY((float) Math.min(y1, y2));
    }

    /** Resets the zoom of the window at index. */
    public void resetZoom(int index) {
        PlayVideoWnd w = wnd(index);
        w.setScale(1.0f);
        w.setOffsetX(0f);
        w.setOffsetY(0f);
    }

    /** Zoom of every window. */
    public void setZoom(float zoom) {
        // Gives every window the same scale and leaves their offsets as they are.
        for (PlayVideoWnd w : windows) {
            w.setScale(zoom);
        }
    }

    /** Zoom ratio of the selected window's VR picture at pitch x, yaw y. */
    public float getVRZoomRatio(double x, double y) {
        return wnd(selected).getVRZoomRatio(x, y);
    }

    /** Scale f and offset (x, y) of the window at index. */
    public void setViewTransform(float f, int x, int y, int index) {
        PlayVideoWnd w = wnd(index);
        // The int offsets are passed on as floats.
        w.setScale(f);
        w.setOffsetX(x);
        w.setOffsetY(y);
    }

    /** Output size of every window's VR picture. */
    public void setViewSize(int width, int height) {
        for (PlayVideoWnd w : windows) {
            w.setVRResolution(width, height);
        }
    }

    /** Mirrors the picture of the window at index (flip) and sets the raw picture size. */
    public void setDisplayFlip(int index, boolean flip, int width, int height) {
        PlayVideoWnd w = wnd(index);
        // Mirrors the whole window view through View.setScaleX; -1 flips it horizontally about its
        // pivot, and false restores 1.
        w.setScaleX(flip ? -1f : 1f);
        // The size changes only when both sides are positive, so 0 or a negative value keeps the
        // current size.
        if (width > 0 && height > 0) {
            w.changeRawPictureSize(width, height);
        }
    }

    /** Follows the rectangle (x1, y1)-(x2, y2) of the picture in the window at index. */
    public void followRect(int index, int x1, int y1, int x2, int y2) {
        PlayVideoWnd w = wnd(index);
        // Turns two corners given in any order into an origin and a size: (100, 80)-(40, 20) gives
        // origin (40, 20) and size 60 by 60.
        w.setLogicZoom(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void setWiFiSignalIco(int index, int resIco) {
        wnd(index).setWiFiSignalIco(resIco);
    }

    public void setShowWifiSignal(boolean show) {
        for (PlayVideoWnd w : windows) {
            w.setShowWifiSignal(show);
        }
    }

    public void setDoorBellWallMode(int index, boolean isDoorBell) {
        wnd(index).setDoorBellWallMode(isDoorBell);
    }

    public void setOnZoomListener(int index, Object listener) {
        wnd(index).setOnZoomListener(listener);
    }

    /** The playback screens' listener of touches and gestures on the windows (null: none). */
    public void setOnWndListener(OnWndListener listener) {
        wndListener = listener;
    }

    public void setOnViewSimpleGestureListener(OnViewSimpleGestureListener listener) {
        simpleGestureListener = listener;
    }

    public void setOnGestureListener(int index, GestureDetector.OnGestureListener listener) {
        wnd(index).setOnGestureListener(listener);
    }

    public void setOnVRSoftListener(int index, VRSoftGLView.OnVRSoftListener listener) {
        // Only reaches a surface that exists at the time of the call and is a VRSoftGLView;
        // otherwise the listener is not kept.
        SurfaceView view = wnd(index).surfaceView;
        if (view instanceof VRSoftGLView) {
            ((VRSoftGLView) view).setOnVRSoftListener(listener);
        }
    }

    public void setOnVRShapeChangeListener(int index, VRSoftGLView.OnShapeChangeListener listener) {
        wnd(index).setOnVRShapeChangeListener(listener);
    }

    public void setVRSoftTouchListener(View.OnTouchListener listener) {
        for (PlayVideoWnd w : windows) {
            w.setVRSoftTouchListener(listener);
        }
    }

    public void setVRDoubleClickEnable(int index, boolean enable, GestureDetector.OnDoubleTapListener listener) {
        wnd(index).setVRDoubleClickEnable(enable, listener);
    }

    /**
     * This and the other methods without an index act on wnd(selected), which is window 0 until
     * something is selected.
     */
    public void setVRSoftShapeType(int type) {
        wnd(selected).setVRSoftShapeType(type);
    }

    public int getVRSoftShapeType() {
        return wnd(selected).getVRSoftShapeType();
    }

    public void setShape(int index, int shape) {
        wnd(index).setShape(shape);
    }

    public void setStopZoom(boolean stop) {
        for (PlayVideoWnd w : windows) {
            w.setStopZoom(stop);
        }
    }

    public void setScale(float scale) {
        wnd(selected).setScale(scale);
    }

    public void setScaleLevel(int level) {
        wnd(selected).setScaleLevel(level);
    }

    public void setOffsetX(float x) {
        wnd(selected).setOffsetX(x);
    }

    public void setOffsetY(float y) {
        wnd(selected).setOffsetY(y);
    }

    public float getRelativeXOffset() {
        return wnd(selected).getRelativeXOffset();
    }

    public void setLogicZoom(double x1, double y1, double x2, double y2) {
        // The four values go to the selected window unchanged.
        wnd(selected).setLogicZoom(x1, y1, x2, y2);
    }

    public void setMaxScale(float maxScale) {
        // Applies to every window, shown or hidden.
        for (PlayVideoWnd w : windows) {
            w.setMaxScale(maxScale);
        }
    }

    public void setCameraMount(int index, int mount) {
        wnd(index).setCameraMount(mount);
    }

    public FrameLayout getLeftExtraLayout() {
        return wnd(selected).getLeftExtraLayout();
    }

    public void setDrawMode(int mode) {
        wnd(selected).setDrawMode(mode);
    }

    public void setTwoLensesScreen(int screen) {
        wnd(selected).setTwoLensesScreen(screen);
    }

    public int getTwoLensesScreen() {
        return wnd(selected).getTwoLensesScreen();
    }

    public void setTwoLensesDrawMode(int mode) {
        wnd(selected).setTwoLensesDrawMode(mode);
    }

    public void setRecording(int index, boolean recording) {
        wnd(index).setRecording(recording);
    }

    public void setRecordingTime(int index, int time) {
        wnd(index).setRecordingTime(time);
    }

    public void setChnTime(int index, Object time) {
        wnd(index).setChnTime(time);
    }
}
