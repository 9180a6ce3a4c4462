/*
 * Holds one flag in an eagerly created single instance that the sample screens read; the instance
 * and the field are public, so the flag can also be set directly without the setter.
 */
package lib.sdk;

/**
 * Settings of the SDK sample screens: whether they lay their content under a transparent status
 * bar (the app's own screens set it; off until then).
 */
public final class XMFunSDKManager {

    public static final XMFunSDKManager instance = new XMFunSDKManager();

    public boolean statusBarEnabled;

    private XMFunSDKManager() {
    }

    public static XMFunSDKManager getInstance() {
        return instance;
    }

    public boolean isStatusBarEnabled() {
        return statusBarEnabled;
    }

    public void setStatusBarEnabled(boolean enabled) {
        this.statusBarEnabled = enabled;
    }
}
