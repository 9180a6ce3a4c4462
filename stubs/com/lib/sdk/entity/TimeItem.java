// Stand-in for the device SDK (com.lib.sdk.entity): a time slot of a schedule (time text, week
// days text, on/off), passed between screens.
package com.lib.sdk.entity;

import java.io.Serializable;

public class TimeItem implements Serializable {
    public String time;
    public String weeks;
    public boolean open;

    public String getTime() {
        return time;
    }

    public String getWeeks() {
        return weeks;
    }

    public boolean isOpen() {
        return open;
    }
}
