/*
 * Response to a capability query: a ret code and a nested item that holds the cloud disk enable
 * flag.
 */
package com.sydevia.data;

import com.google.gson.annotations.SerializedName;

public class ResponseCaps {

    /**
     * caps : {"xmc.cloud.disk.enable":false}
     * ret : 0
     */

    public ResponseCapsItem caps;
    public int ret;

    public ResponseCapsItem getCaps() {
        return caps;
    }

    public void setCaps(ResponseCapsItem caps) {
        this.caps = caps;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Gson fills enable from the dotted JSON key through SerializedName, since that key is not a
     * legal Java name; a missing key leaves enable false.
     */
    public static class ResponseCapsItem {
        /**
         * xmc.cloud.disk.enable : false
         */

        @SerializedName("xmc.cloud.disk.enable")
        public boolean enable;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
}
