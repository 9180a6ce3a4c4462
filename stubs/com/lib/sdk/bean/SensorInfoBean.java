// Stand-in for the device SDK's data class SensorInfoBean (a device's sensor information).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class SensorInfoBean {
    private int maxTimes;
    private int sensorMain;
    private int sensorExtra;
    private int scaleStream;

    public int getMaxTimes() {
        return maxTimes;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public int getSensorMain() {
        return sensorMain;
    }

    public void setSensorMain(int sensorMain) {
        this.sensorMain = sensorMain;
    }

    public int getSensorExtra() {
        return sensorExtra;
    }

    public void setSensorExtra(int sensorExtra) {
        this.sensorExtra = sensorExtra;
    }

    public int getScaleStream() {
        return scaleStream;
    }

    public void setScaleStream(int scaleStream) {
        this.scaleStream = scaleStream;
    }
}
