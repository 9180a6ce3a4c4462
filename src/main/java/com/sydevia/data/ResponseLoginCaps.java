/*
 * Wraps the thd string list; it is stored and returned unchanged and stays null when absent.
 */
package com.sydevia.data;

import java.util.List;

public class ResponseLoginCaps {

    /**
     * thd : ["xmc","calling_subscription"]
     */

    public List<String> thd;

    public List<String> getThd() {
        return thd;
    }

    public void setThd(List<String> thd) {
        this.thd = thd;
    }
}
