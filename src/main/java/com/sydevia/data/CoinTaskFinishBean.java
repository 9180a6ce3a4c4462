/*
 * Serializable record of a finished coin task: the day and count of execution, the task code and
 * name, and the normal and VIP coin rewards. It is plain data with getters and setters and no
 * logic.
 */
package com.sydevia.data;

import java.io.Serializable;

/**
 * Serializable lets the whole object pass through Java serialization; every field is a String or
 * an int.
 */
public class CoinTaskFinishBean implements Serializable {
    /**
     * 任务执行结束的天
     */
    public String execDay;

    /**
     * 任务执行时间
     */
    public int execTimes;


    /**
     * 任务奖励金额
     */
    public int awardCoins;

    /**
     * 任务码
     */
    public String taskCode;

    /**
     * 任务名字
     */
    public String taskName;

    /**
     * 任务执行次数
     */
    public int taskTimes;

    //VIP用户领取金币
    public int vipAwardCoins;

    public String getExecDay() {
        return execDay;
    }

    public void setExecDay(String execDay) {
        this.execDay = execDay;
    }

    public int getExecTimes() {
        return execTimes;
    }

    public void setExecTimes(int execTimes) {
        this.execTimes = execTimes;
    }

    public int getAwardCoins() {
        return awardCoins;
    }

    public void setAwardCoins(int awardCoins) {
        this.awardCoins = awardCoins;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getTaskTimes() {
        return taskTimes;
    }

    public void setTaskTimes(int taskTimes) {
        this.taskTimes = taskTimes;
    }

    /**
     * Kept apart from awardCoins; neither value is computed from the other here.
     */
    public int getVipAwardCoins() {
        return vipAwardCoins;
    }

    public void setVipAwardCoins(int vipAwardCoins) {
        this.vipAwardCoins = vipAwardCoins;
    }
}
