/*
 * Base of the sample presenters: it keeps the device id, the last lifecycle event and the SDK user
 * id, and filters SDK replies by lifecycle. getUserId registers the presenter with FunSDK lazily,
 * and dispatchEvent(DESTROY) unregisters it. OnFunSDKResult passes replies to onSdkResult only
 * until DESTROY arrives. Subclasses supply the model and override onSdkResult.
 */
package lib.ui.mvp.base;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * Presenter of the SDK sample screens: it works on one device (deviceId) through its model, and
 * answers device SDK replies in onSdkResult. The screen passes its lifecycle in through
 * dispatchEvent; on DESTROY the presenter stops listening to the SDK.
 */
public abstract class BasePresenter<M> implements IFunSDKResult {

    public enum Lifecycle {
        CREATE, START, STOP, DESTROY
    }

    public String deviceId;
    public Lifecycle lifecycle;
    /**
     * 0 means not registered; getUserId and dispatchEvent both keep to that.
     */
    public int userId;

    public abstract M getModel();

    public String getDeviceId() {
        return deviceId;
    }

    public void setDevId(String devId) {
        this.deviceId = devId;
    }

    /** The id under which this presenter gets SDK replies (registered on first use). */
    public int getUserId() {
        if (userId == 0) {
            userId = FunSDK.GetId(userId, this);
        }
        return userId;
    }

    public void dispatchEvent(Lifecycle event) {
        lifecycle = event;
        if (event == Lifecycle.DESTROY && userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    /** Whether the screen has not been destroyed yet. */
    public boolean isActive() {
        // A lifecycle that is still null, before any event, counts as active.
        return lifecycle != Lifecycle.DESTROY;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (isActive()) {
            onSdkResult(msg, msgContent);
        }
        // Always returns 0, whether or not the reply was passed on.
        return 0;
    }

    /**
     * An SDK reply to a request made with getUserId(), while the screen is still there. Only
     * presenters that send requests get replies; they override this.
     */
    public void onSdkResult(Message msg, MsgContent msgContent) {
        FunSDK.Log("unhandled SDK reply " + msg.what + " for " + getClass().getSimpleName());
    }
}
