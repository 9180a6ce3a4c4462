/*
 * Plain holder that pairs a device serial number with an activity name and a flag saying whether
 * that activity is resumed. The fields are public and can also be read and written through getters
 * and setters, which do no checks.
 */
package com.xm.device.idr.entity;

/**
 * 活动类的信息
 */
public class ActivityInfo {

    public String mDevSN;
    public String mActivityName;
    public boolean mIsResume;

    public ActivityInfo(String devSN, String activityName, boolean isResume) {
        this.mDevSN = devSN;
        this.mActivityName = activityName;
        this.mIsResume = isResume;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public String getDevSN() {
        return mDevSN;
    }

    public boolean isResume() {
        return mIsResume;
    }

    public void setActivityName(String activityName) {
        this.mActivityName = activityName;
    }

    public void setDevSN(String devSN) {
        this.mDevSN = devSN;
    }

    public void setResume(boolean resume) {
        mIsResume = resume;
    }

}
