/*
 * Base screen bound to one device that builds a presenter, can track stream statistics and can
 * wait for a device channel to wake. onCreate gives the presenter its device id before the parent
 * onCreate runs. It then starts tracking and, on wake screens, registers with the shared
 * ChannelWakeController and arms the timeout timers. Tracking restarts in onRestart and stops in
 * onStop, and onDestroy undoes the wake registration. In this class channelReady is set true only
 * when no wake is needed, and onChannelStateChanged is empty here.
 */
package app.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import app.base.activity.presenter.ChannelConfig;
import app.devicelist.share.ChannelWakeController;
import app.devicelist.share.StreamTracker;

public abstract class ChannelActivity<T extends ChannelConfig> extends PermissionCheckActivity implements ChannelWakeController.ChannelWakeListener {
    public T presenter;
    public StreamTracker statTracker;
    /**
     * When true, tracking is started with the device's channel count from getChannelCount instead
     * of getChannel().
     */
    public boolean useChannelCount = false;
    public boolean channelReady = false;
    public ChannelWakeController wakeController;


    public abstract T createPresenter();
    public abstract boolean shouldTrackStats();
    public abstract boolean shouldWakeChannel();

    public final int getChannelCount(){
        // Falls back to getChannel() when DataCenter has no device info for getDevId().
        SDBDeviceInfo device = DataCenter.getInstance().findDeviceInfo(getDevId());
        return device  == null ? getChannel() : device.getChnCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // createPresenter may return null, in which case no device id is set; otherwise the
        // presenter holds its id before super.onCreate runs.
        presenter = createPresenter();
        if(presenter != null){
            // The "devId" intent extra takes priority; when StringUtils.isStringNULL reports it
            // missing, getDevId() is used instead.
            String devId = getIntent().getStringExtra("devId");
            if( StringUtils.isStringNULL(devId) ){
                devId = getDevId();
            }
            presenter.setDeviceId(devId);
        }
        super.onCreate(savedInstanceState);
        if(shouldTrackStats()) {
            statTracker = new StreamTracker();
            statTracker.startTracking(getDevId(), useChannelCount ? getChannelCount() : getChannel());
        }

        if (shouldWakeChannel()) {
            getSessionHelper().reset();
            // The controller is a shared instance, so this activity adds itself as a listener here
            // and must remove itself in onDestroy.
            wakeController = ChannelWakeController.getInstance();
            wakeController.addWakeListener(this);
            wakeController.queryDeviceState(getDevId());
            wakeController.registerDevice(getDevId());
            // If channelReady is still false after 15 s, the wake-up is retried once. A second
            // timer then, if channelReady is still false, shows the failure toast and finishes the
            // screen, 30 s after onCreate.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!channelReady){
                        // onDestroy nulls wakeController but does not remove these posted
                        // runnables, so this check covers a timer firing after the screen is gone.
                        if(wakeController != null){
                            wakeController.queryDeviceState(getDevId());
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Second check, 30 s after onCreate; if channelReady is true by
                                // now, the toast and finish are skipped.
                                if(!channelReady){
                                    Toast.makeText(ChannelActivity.this, FunSDK.TS("TR_Chn_Wake_Up_Failed"), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }, 15000);
                    }
                }
            }, 15000);
        } else {
            // Screens that need no wake are ready at once and post no timers.
            channelReady = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop, which runs before onDestroy, has already stopped tracking, so the tracker is
        // only dropped here.
        statTracker = null;
        if (wakeController != null) {
            // Unregistering and removing the listener mirror the registration in onCreate, and
            // nulling wakeController makes a pending first timer skip its retry query.
            wakeController.unregisterDevice(getDevId());
            wakeController.removeWakeListener(this);
            wakeController = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restarts the tracking that onStop stopped; statTracker is non-null only when onCreate
        // created it.
        if(statTracker != null && shouldTrackStats()){
            statTracker.startTracking(getDevId(), useChannelCount ? getChannelCount() : getChannel());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(statTracker != null && shouldTrackStats()){
            statTracker.stopTracking();
        }
    }

    /**
     * Channel state updates are ignored in this class, so nothing here sets channelReady on the
     * wake path.
     */
    @Override
    public void onChannelStateChanged(final String devId, final int chn, int status, boolean websocketOK) {

    }
}
