/*
 * JSON bean for a device's battery data, named by the "Dev.ElectCapacity" constant, with the
 * storage-card state held alongside it. getLevel and getPercent share one lazy conversion. While
 * level is still -1, whichever of them runs first turns the value held in percent into a level and
 * a percentage.
 */
package com.xm.device.idr.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <p>
 * Feature:  电池电量相关处理<br>
 */
public class ElectCapacityBean {
    public static final String CLASSNAME = "Dev.ElectCapacity";
    /** 无存储卡状态 */
    public static final int NO_STORAGE = 0;
    /** 存储卡正常状态 */
    public static final int HAVE_STORAGE = 1;
    /**
     * 是否插入 0没插，1 插入
     */
    @JSONField(name = "electable")
    public int electable;
    /**
     * 充电百分比
     */
    @JSONField(name = "percent")
    public int percent;
    /**
     * 设备存储卡当前状态
     * 0 没有插卡
     * 1 存储卡存在
     * */
    public int devStorageStatus = HAVE_STORAGE;
    /** 电池电量条 **/
    @JSONField(name = "level")
    public int level = -1;
    public static final int UNKNOWN_STORAGE = -2;// 未知状态
    public static final int PULL_OUT_STORAGE = -1;// 拔卡状态
    public static final int INSET_STORAGE = 2;// 插卡状态

    public int getElectable() {
        return electable;
    }

    public void setElectable(int electable) {
        this.electable = electable;
    }

    public int getLevel() {
        // Example: percent 4 gives level 4 and percent 4*100/7 = 57. Percent 9 gives level 7 and
        // percent 100. A negative percent is copied into level and otherwise left as it is.
        // Afterwards level is no longer -1 unless percent was -1, so a later setPercent is not
        // converted again.
        if(level==-1){
            level=percent;
            if(percent>=0&&percent<=7){
                percent=percent*100/7;
            }else if(percent>7){
                level=7;
                percent=100;
            }
        }
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPercent() {
        // Same conversion as getLevel, so whichever getter runs first changes both percent and
        // level.
        if(level==-1){
            level=percent;
            if(percent>=0&&percent<=7){
                percent=percent*100/7;
            }else if(percent>7){
                level=7;
                percent=100;
            }
        }
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
