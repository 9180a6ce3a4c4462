// Stand-in for the device SDK's data class Points (a point of a drawn alert area).
package com.lib.sdk.bean.smartanalyze;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/** A corner of an alert line or area, in the device's picture coordinates (0..8192 on each side). */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class Points implements java.io.Serializable {
    private int x;
    private int y;

    public Points() {
    }

    public Points(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
