// Stand-in for the device SDK's data class DefaultConfigBean (the OPDefaultConfig request that restores factory settings).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DefaultConfigBean {
    private int allConfig;

    public int getAllConfig() {
        return allConfig;
    }

    public void setAllConfig(int allConfig) {
        this.allConfig = allConfig;
    }
}
