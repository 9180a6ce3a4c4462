// Stand-in for the device SDK (com.lib.sdk.entity): the app and device list handed to a web page
// (written with fastjson).
package com.lib.sdk.entity;

import java.util.List;

public class H5DevListBean {
    public String appName;
    public String appVersion;
    public String packageName;
    public String userId;
    public List<DevBean> devList;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDevList(List<DevBean> devList) {
        this.devList = devList;
    }

    public static class DevBean {
        public String devId;
        public String devName;
        public int devType;
        public int devState;
        public String oemId;
        public String qrcodeInfo;
        public List<ChnBean> chnList;

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public void setDevState(int devState) {
            this.devState = devState;
        }

        public void setOemId(String oemId) {
            this.oemId = oemId;
        }

        public void setQrcodeInfo(String qrcodeInfo) {
            this.qrcodeInfo = qrcodeInfo;
        }

        public void setChnList(List<ChnBean> chnList) {
            this.chnList = chnList;
        }
    }

    public static class ChnBean {
        public int chnId;
        public int chnState;

        public ChnBean(int chnId, int chnState) {
            this.chnId = chnId;
            this.chnState = chnState;
        }
    }
}
