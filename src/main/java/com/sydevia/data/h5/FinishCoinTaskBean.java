/*
 * Holds a task type and a total finished count, filled either by the no-argument constructor plus
 * setters or directly by the two-argument constructor.
 */
package com.sydevia.data.h5;

//接收h5已完成任务
public class FinishCoinTaskBean {
    public int type;
    /**
     * 总共完成任务次数
     */
    public int finishCount;

    public FinishCoinTaskBean() {
    }

    public int getFinishCount() {
        return finishCount;
    }

    public int getType() {
        return type;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FinishCoinTaskBean(int type, int finishCount) {
        this.type = type;
        this.finishCount = finishCount;
    }

}
