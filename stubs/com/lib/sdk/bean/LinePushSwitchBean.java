// Stand-in for the device SDK's data class LinePushSwitchBean (the LINE push switch).
package com.lib.sdk.bean;

public class LinePushSwitchBean {
    private boolean open;
    private boolean bindThirdPlatform;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isBindThirdPlatform() {
        return bindThirdPlatform;
    }

    public void setBindThirdPlatform(boolean bindThirdPlatform) {
        this.bindThirdPlatform = bindThirdPlatform;
    }
}
