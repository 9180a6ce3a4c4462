/*
 * Converts between the pixel corners of a DrawGeometry view and the device's 0..8192 alert-area
 * grid, scaling each axis by its own size.
 */
package app.core.devset.alert.helper;

import android.graphics.PointF;

import com.lib.sdk.bean.smartanalyze.Points;
import com.xm.ui.widget.drawgeometry.view.DrawGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the corners drawn on a DrawGeometry view into the device's alert-rule points and back: the
 * device counts each side of the picture from 0 to 8192, the view in pixels of its size.
 */
public class DrawGeometryHelper {
    public static final int DEVICE_RANGE = 8192;

    private final DrawGeometry view;

    public DrawGeometryHelper(DrawGeometry view) {
        this.view = view;
    }

    /** The drawn corners in device coordinates, for a view of width x height pixels. */
    public List<Points> getPoints(int width, int height) {
        List<Points> points = new ArrayList<>();
        // A zero or negative size would divide by zero, so it yields no points.
        if (width <= 0 || height <= 0) {
            return points;
        }
        for (PointF p : view.getPointList()) {
            // On a view 1080 pixels wide, x = 540 becomes round(540 * 8192 / 1080) = 4096, the
            // middle of the device's range.
            points.add(new Points(Math.round(p.x * DEVICE_RANGE / width), Math.round(p.y * DEVICE_RANGE / height)));
        }
        return points;
    }

    /** Draws device points on the view of width x height pixels. */
    public void setPoints(List<Points> points, int width, int height) {
        if (points == null || width <= 0 || height <= 0) {
            return;
        }
        List<PointF> list = new ArrayList<>();
        for (Points p : points) {
            // The reverse scale: x = 4096 on a view 1080 pixels wide is drawn at 4096 * 1080 /
            // 8192 = 540.
            list.add(new PointF((float) p.getX() * width / DEVICE_RANGE, (float) p.getY() * height / DEVICE_RANGE));
        }
        view.setPointList(list);
    }
}
