// Stand-in for the device SDK's data class UartPTZControlCmd (the PTZ flip and mirror command).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class UartPTZControlCmd {
    private boolean modifyCfg;
    private boolean flipOperation;
    private boolean mirrorOperation;

    public boolean isModifyCfg() {
        return modifyCfg;
    }

    public void setModifyCfg(boolean modifyCfg) {
        this.modifyCfg = modifyCfg;
    }

    public boolean isFlipOperation() {
        return flipOperation;
    }

    public void setFlipOperation(boolean flipOperation) {
        this.flipOperation = flipOperation;
    }

    public boolean isMirrorOperation() {
        return mirrorOperation;
    }

    public void setMirrorOperation(boolean mirrorOperation) {
        this.mirrorOperation = mirrorOperation;
    }
}
