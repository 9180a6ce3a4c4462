// Stand-in for the device SDK's data class TimingSleepBean (the timed sleep document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class TimingSleepBean {
    private boolean inSleeping;
    private boolean manualWakeUp;

    public boolean isInSleeping() {
        return inSleeping;
    }

    public void setInSleeping(boolean inSleeping) {
        this.inSleeping = inSleeping;
    }

    public boolean isManualWakeUp() {
        return manualWakeUp;
    }

    public void setManualWakeUp(boolean manualWakeUp) {
        this.manualWakeUp = manualWakeUp;
    }
}
