package app.main.listener;

import com.sydevia.widget.ArrowView;

/** Told when the user steers a window's camera (PTZ) by dragging over it. */
public interface OnPtzListener {
    /** 0 down, 1 right, 2 up, 3 left. */
    void onPtzArrow(int direction);

    /** The direction the drag points to now (for the arrow shown over the window). */
    void onDirectionChanged(ArrowView.Direction direction);
}
