/*
 * Request body naming the capabilities to query, sent with a version and an sn string; fields are
 * public and also have getters and setters.
 */
package com.sydevia.data;

import java.util.List;

public class RequestBodyCaps {
    /**
     * caps : ["xmc.cloud.disk.enable"]
     * ver : 1.0
     * sn : 0
     */

    public String ver;
    public String sn;
    public List<String> caps;

    public RequestBodyCaps() {
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to the caller's list show up here.
     */
    public RequestBodyCaps(String ver, String sn, List<String> caps) {
        this.ver = ver;
        this.sn = sn;
        this.caps = caps;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public List<String> getCaps() {
        return caps;
    }

    public void setCaps(List<String> caps) {
        this.caps = caps;
    }
}
