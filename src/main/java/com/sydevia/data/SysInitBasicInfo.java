/*
 * Basic-info message holding a fixed tag and a region string.
 */
package com.sydevia.data;

public class SysInitBasicInfo {

    public String msg = "at_basic_info";//标签
    public String region; //地区

    /**
     * Leaves region null while msg keeps its default tag; the other constructor sets only region.
     */
    public SysInitBasicInfo() {
    }

    public SysInitBasicInfo(String region) {
        this.region = region;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
