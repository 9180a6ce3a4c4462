/*
 * Draws a ring whose colour and shape follow the state given to setState, with null taken as
 * IDR_NO_WEAK, which draws nothing. In IDR_AWAKEN each onDraw paints the current arc, grows it by
 * 8 degrees and asks for the next animation frame, so the ring keeps turning until another state
 * is set. reset empties the arc and returns to IDR_NO_WEAK.
 */
package com.xm.device.idr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wake state of a battery device (doorbell) as a ring: turning while it is being woken, full when
 * awake, broken when waking failed, grey when asleep or offline.
 */
public class IDRWeakWaitNoTxtView extends View {

    public enum IdrState {
        IDR_NO_WEAK, IDR_UN_WEAK_UP, IDR_AWAKEN, IDR_WEAK_SUCCESS, IDR_WEAK_FAILURE, IDR_SLEEP, IDR_OFF_LINE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IdrState state = IdrState.IDR_NO_WEAK;
    /**
     * Degrees of the turning arc, from 0 to 352. It is kept across state changes and is cleared
     * only by reset.
     */
    private float sweep;

    public IDRWeakWaitNoTxtView(Context context) {
        this(context, null);
    }

    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public IdrState getState() {
        return state;
    }

    public void setState(IdrState state) {
        this.state = state == null ? IdrState.IDR_NO_WEAK : state;
        invalidate();
    }

    public void reset() {
        sweep = 0;
        setState(IdrState.IDR_NO_WEAK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by its stroke width so the stroke stays inside the view. For example,
        // at density 2 the stroke is 6 px, so a 100 px view gets an arc box from 6 to 94.
        float inset = paint.getStrokeWidth();
        float w = getWidth() - inset;
        float h = getHeight() - inset;
        // A view too small for the ring draws nothing. In IDR_AWAKEN no next frame is posted, so
        // the turning stops until something invalidates again.
        if (w <= inset || h <= inset) {
            return;
        }
        switch (state) {
            case IDR_AWAKEN:
                paint.setColor(0xFF00A0E9);
                canvas.drawArc(inset, inset, w, h, -90, sweep, false, paint);
                // The sweep wraps at 360: after 352 it becomes 0, and the ring starts again from
                // empty at the top.
                sweep = (sweep + 8) % 360;
                postInvalidateOnAnimation();
                break;
            case IDR_WEAK_SUCCESS:
                paint.setColor(0xFF2DBE60);
                canvas.drawArc(inset, inset, w, h, 0, 360, false, paint);
                break;
            case IDR_WEAK_FAILURE:
                paint.setColor(0xFFE54D42);
                // The arc starts at -60 and runs 300 degrees, which leaves a 60 degree gap as the
                // broken ring.
                canvas.drawArc(inset, inset, w, h, -60, 300, false, paint);
                break;
            case IDR_SLEEP:
            case IDR_OFF_LINE:
            case IDR_UN_WEAK_UP:
                paint.setColor(0xFFB0B0B0);
                canvas.drawArc(inset, inset, w, h, 0, 360, false, paint);
                break;
            // IDR_NO_WEAK falls here and leaves the view blank.
            default:
                break;
        }
    }
}
