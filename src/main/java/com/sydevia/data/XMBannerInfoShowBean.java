/*
 * Holds the display-frequency settings nested in XMBannerInfoBean: an id, an interval, a
 * releaseRation string, a times count and a type string, each bound by field name.
 */
package com.sydevia.data;

public class XMBannerInfoShowBean {

    /**
     * id : 0
     * intervalTime : 1232132132132
     * releaseRation : 1
     * times : 0
     * type : 0
     */

    public long id;
    /**
     * Stored as a long because the sample 1232132132132 exceeds the int maximum 2147483647.
     */
    public long intervalTime;
    /**
     * The name releaseRation differs from the outer releaseRatio, and the type is text rather than
     * int, so the two bind to different keys.
     */
    public String releaseRation;
    public int times;
    public String type;

    public long getId() {
        return id;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public String getReleaseRation() {
        return releaseRation;
    }

    public int getTimes() {
        return times;
    }

    public String getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setReleaseRation(String releaseRation) {
        this.releaseRation = releaseRation;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setType(String type) {
        this.type = type;
    }
}
