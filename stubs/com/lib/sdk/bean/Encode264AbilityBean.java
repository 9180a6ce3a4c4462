// Stand-in for the device SDK's data class Encode264AbilityBean (the Encode264ability document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class Encode264AbilityBean {
    private boolean uIntel264Main;
    private boolean uIntel264PlusMain;

    public boolean getuIntel264Main() {
        return uIntel264Main;
    }

    public void setuIntel264Main(boolean uIntel264Main) {
        this.uIntel264Main = uIntel264Main;
    }

    public boolean getuIntel264PlusMain() {
        return uIntel264PlusMain;
    }

    public void setuIntel264PlusMain(boolean uIntel264PlusMain) {
        this.uIntel264PlusMain = uIntel264PlusMain;
    }
}
