/*
 * Wraps a clip-list response: a code and msg status pair plus the list of VidBean segments.
 */
package com.sydevia.data;

import java.util.List;

// 视频片段
public class VideoClipBean {

    /**
     * code : 0
     * msg : success
     * vidlist : [{"st":"2020-01-08 10:31:53","et":"2020-01-08 10:33:44","vidsz":78877534,"indx":"122748@gu37zpJ","picfg":393296,"bucket":"iotvideo-test"}]
     */

    public String code;
    public String msg;
    /**
     * This list is null when the key is absent, so callers that iterate it need a null check as
     * well as an empty check.
     */
    public List<VidBean> vidlist;

    /**
     * code is text, so a check against the sample value compares with "0" as a string.
     */
    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VidBean> getVidlist() {
        return vidlist;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVidlist(List<VidBean> vidlist) {
        this.vidlist = vidlist;
    }


}
