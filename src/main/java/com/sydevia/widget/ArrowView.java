/*
 * setDirection stores the direction, shows or hides the view and redraws. onDraw builds one
 * right-pointing triangle and rotates the canvas by angleOf, so all eight directions share the
 * same path. A click on the view reports the current direction to the listener, unless the
 * direction is NONE.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arrow drawn over the live view, pointing where the camera is being turned (PTZ). Direction NONE
 * hides it.
 */
public class ArrowView extends View {

    public enum Direction {
        NONE, UP, DOWN, LEFT, RIGHT, LEFT_UP, LEFT_DOWN, RIGHT_UP, RIGHT_DOWN
    }

    /** Told when an arrow is tapped, with the direction it points to. */
    public interface OnArrowClickListener {
        void onArrowClick(Direction direction);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Direction direction = Direction.NONE;
    private OnArrowClickListener arrowClickListener;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill at alpha 0xCC: white that is mostly opaque.
        paint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
        paint.setStyle(Paint.Style.FILL);
        setOnClickListener(v -> {
            if (arrowClickListener != null && direction != Direction.NONE) {
                arrowClickListener.onArrowClick(direction);
            }
        });
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        // null is treated as NONE, so the view hides instead of failing.
        this.direction = direction == null ? Direction.NONE : direction;
        setVisibility(this.direction == Direction.NONE ? GONE : VISIBLE);
        invalidate();
    }

    public void setOnArrowClickListener(OnArrowClickListener listener) {
        arrowClickListener = listener;
    }

    /** Angle (degrees, clockwise from pointing right) of the arrow for the direction. */
    private static float angleOf(Direction d) {
        // Screen y grows downward, so a clockwise turn of 90 points the right-pointing arrow down;
        // diagonals lie halfway between, e.g. LEFT_UP at 225. RIGHT and NONE fall through to 0.
        switch (d) {
            case DOWN:
                return 90;
            case LEFT:
                return 180;
            case UP:
                return 270;
            case RIGHT_DOWN:
                return 45;
            case LEFT_DOWN:
                return 135;
            case LEFT_UP:
                return 225;
            case RIGHT_UP:
                return 315;
            default:
                return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for NONE, even if the view has been made visible elsewhere.
        if (direction == Direction.NONE) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // r is 80% of the smaller half-side, which keeps the triangle inside a view that is not
        // square.
        float r = Math.min(cx, cy) * 0.8f;
        path.reset();
        // The tip is r to the right of the centre, and the base is r/2 to the left of it and 1.4r
        // tall.
        path.moveTo(cx + r, cy);
        path.lineTo(cx - r / 2, cy - r * 0.7f);
        path.lineTo(cx - r / 2, cy + r * 0.7f);
        path.close();
        // save and restore limit the rotation to this one path.
        canvas.save();
        canvas.rotate(angleOf(direction), cx, cy);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
