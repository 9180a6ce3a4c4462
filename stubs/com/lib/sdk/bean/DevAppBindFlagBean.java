// Stand-in for the device SDK's data class DevAppBindFlagBean (the General.AppBindFlag document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DevAppBindFlagBean {
    private boolean beBinded;

    public boolean isBeBinded() {
        return beBinded;
    }

    public void setBeBinded(boolean beBinded) {
        this.beBinded = beBinded;
    }
}
