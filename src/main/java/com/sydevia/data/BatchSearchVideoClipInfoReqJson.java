/*
 * Request body for a batch clip search that carries a channel, a message, a serial string and a
 * list of time strings. It has plain getters and setters and no checks.
 */
package com.sydevia.data;

import java.util.List;

public class BatchSearchVideoClipInfoReqJson {
    public Integer ch;
    public String msg;
    public String sn;
    /**
     * Each entry is an unparsed time string, and the list may be null or empty.
     */
    public List<String> time;

    public Integer getCh() {
        return ch;
    }

    public String getMsg() {
        return msg;
    }

    public String getSn() {
        return sn;
    }

    public List<String> getTime() {
        return time;
    }

    public void setCh(Integer ch) {
        this.ch = ch;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(List<String> time) {
        this.time = time;
    }
}
