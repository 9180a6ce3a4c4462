/*
 * Carries a url, a device serial number sn, a classifyId and a routing string as public fields
 * with matching getters and setters; nothing is validated or defaulted, so any field may be null.
 */
package com.sydevia.data.h5;

public class OpenWebViewBean {
    public String url;
    public String sn; //设备序列号
    public String classifyId;
    public String routing;

    public String getClassifyId() {
        return classifyId;
    }

    public String getRouting() {
        return routing;
    }

    public String getSn() {
        return sn;
    }

    public String getUrl() {
        return url;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setRouting(String routing) {
        this.routing = routing;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
