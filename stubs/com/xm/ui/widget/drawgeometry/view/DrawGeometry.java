/*
 * Stand-in for the vendor UI library's alert-shape view (com.xm.ui.widget.drawgeometry.view.DrawGeometry),
 * which no registry serves. It draws an alert line (geometry type 0) or an alert area (type 1) over
 * the live picture; the user drags its corners, each drag can be taken back (n) or the whole drawing
 * reset (o), and the line's crossing direction is drawn as an arrow.
 */
package com.xm.ui.widget.drawgeometry.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import app.ui.widget.draw.geometry.listener.OnRevokeStateListener;

public class DrawGeometry extends View {
    public static final int TYPE_LINE = 0;
    public static final int TYPE_AREA = 1;
    /** Distance in pixels within which a touch takes a corner. */
    private static final float TOUCH_SLOP = 60f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Corners as fractions (0..1) of the view's width and height. */
    private final List<PointF> corners = new ArrayList<>();
    private final Deque<List<PointF>> history = new ArrayDeque<>();
    private OnRevokeStateListener revokeListener;
    private int geometryType = TYPE_LINE;
    private int areaCorners = 4;
    /** 0 backward, 1 forward, 2 both ways (as DirectionSelectDialog numbers them). */
    private int direction;
    private int dragIndex = -1;

    public DrawGeometry(Context context) {
        this(context, null);
    }

    public DrawGeometry(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4f);
        linePaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        resetCorners();
    }

    public void setOnRevokeStateListener(OnRevokeStateListener listener) {
        revokeListener = listener;
    }

    /** 0: a line of two ends; 1: an area (of the corner count set by l). Starts a new drawing. */
    public void setGeometryType(int type) {
        geometryType = type == TYPE_AREA ? TYPE_AREA : TYPE_LINE;
        o();
    }

    public int getGeometryType() {
        return geometryType;
    }

    /** The area gets value corners (3 or more): a new drawing of that shape. */
    public void l(int value) {
        areaCorners = Math.max(3, value);
        if (geometryType == TYPE_AREA) {
            o();
        }
    }

    /** Takes back the last change of the drawing. */
    public void n() {
        if (history.isEmpty()) {
            return;
        }
        corners.clear();
        corners.addAll(history.pop());
        notifyRevoke();
        invalidate();
    }

    /** Drops the drawing: the default line or area again, nothing left to take back. */
    public void o() {
        history.clear();
        resetCorners();
        notifyRevoke();
        invalidate();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    public int getDirection() {
        return direction;
    }

    /** The corners in pixels of the view's current size. */
    public List<PointF> getPointList() {
        List<PointF> list = new ArrayList<>();
        for (PointF p : corners) {
            list.add(new PointF(p.x * getWidth(), p.y * getHeight()));
        }
        return list;
    }

    /** Sets the corners, in pixels of the view's current size (a change that can be taken back). */
    public void setPointList(List<PointF> points) {
        if (points == null || points.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        pushHistory();
        corners.clear();
        for (PointF p : points) {
            corners.add(new PointF(clamp(p.x / getWidth()), clamp(p.y / getHeight())));
        }
        geometryType = corners.size() > 2 ? TYPE_AREA : TYPE_LINE;
        notifyRevoke();
        invalidate();
    }

    private void resetCorners() {
        corners.clear();
        if (geometryType == TYPE_LINE) {
            corners.add(new PointF(0.25f, 0.5f));
            corners.add(new PointF(0.75f, 0.5f));
        } else {
            for (int i = 0; i < areaCorners; i++) {
                double angle = 2 * Math.PI * i / areaCorners - Math.PI / 2;
                corners.add(new PointF(0.5f + 0.3f * (float) Math.cos(angle), 0.5f + 0.3f * (float) Math.sin(angle)));
            }
        }
    }

    private void pushHistory() {
        List<PointF> copy = new ArrayList<>();
        for (PointF p : corners) {
            copy.add(new PointF(p.x, p.y));
        }
        history.push(copy);
    }

    private void notifyRevoke() {
        if (revokeListener != null) {
            revokeListener.onRevokeStateChanged(!history.isEmpty());
        }
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragIndex = -1;
                for (int i = 0; i < corners.size(); i++) {
                    PointF p = corners.get(i);
                    if (Math.hypot(p.x * getWidth() - x, p.y * getHeight() - y) < TOUCH_SLOP) {
                        dragIndex = i;
                        pushHistory();
                        notifyRevoke();
                        break;
                    }
                }
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    corners.get(dragIndex).set(clamp(x / getWidth()), clamp(y / getHeight()));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (corners.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < corners.size(); i++) {
            float px = corners.get(i).x * getWidth();
            float py = corners.get(i).y * getHeight();
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        if (geometryType == TYPE_AREA) {
            path.close();
        }
        canvas.drawPath(path, linePaint);
        for (PointF p : corners) {
            canvas.drawCircle(p.x * getWidth(), p.y * getHeight(), 12f, cornerPaint);
        }
        if (geometryType == TYPE_LINE && corners.size() == 2) {
            drawDirection(canvas);
        }
    }

    /** Arrows across the middle of the line: to one side (0 / 1) or both (2). */
    private void drawDirection(Canvas canvas) {
        PointF a = corners.get(0);
        PointF b = corners.get(1);
        float mx = (a.x + b.x) / 2 * getWidth();
        float my = (a.y + b.y) / 2 * getHeight();
        float dx = (b.x - a.x) * getWidth();
        float dy = (b.y - a.y) * getHeight();
        float len = (float) Math.hypot(dx, dy);
        if (len == 0) {
            return;
        }
        float nx = -dy / len * 40f;
        float ny = dx / len * 40f;
        if (direction == 0 || direction == 2) {
            canvas.drawLine(mx, my, mx - nx, my - ny, linePaint);
        }
        if (direction == 1 || direction == 2) {
            canvas.drawLine(mx, my, mx + nx, my + ny, linePaint);
        }
    }
}
