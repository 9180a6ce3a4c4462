package app.core.feature.monitor.talk;

import android.content.Context;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.playback.AbstractVideoPlayer;

/**
 * The voice talk of a live player's device channel: opens and closes it through the SDK and
 * reports the talk status (17 opened, 18 failed, 19 closed) to its listener.
 */
public class TalkHandler implements AbstractVideoPlayer.PlayerCallback, IFunSDKResult {
    public static final int STATUS_OPENED = 17;
    public static final int STATUS_FAILED = 18;
    public static final int STATUS_CLOSED = 19;

    public interface OnTalkStatusListener {
        void onTalkStatus(int status);
    }

    private final Context context;
    private final AbstractVideoPlayer<?> player;
    private int userId;
    private int talkHandle;
    private boolean duplex;
    private OnTalkStatusListener listener;

    public TalkHandler(Context context, AbstractVideoPlayer<?> player) {
        this.context = context;
        this.player = player;
        this.userId = FunSDK.GetId(0, this);
    }

    public void setListener(OnTalkStatusListener listener) {
        this.listener = listener;
    }

    /** Opens the talk; duplex: both ways at once (else the phone speaks, the device listens). */
    public boolean startTalk(boolean duplex) {
        if (talkHandle != 0) {
            return true;
        }
        this.duplex = duplex;
        // Registers again after a release at the screen's stop, so the talk's results still arrive.
        userId = FunSDK.GetId(userId, this);
        talkHandle = FunSDK.DevStarTalk(userId, player.getDeviceId(), duplex, player.getChannel(), 0);
        if (talkHandle == 0) {
            report(STATUS_FAILED);
        }
        return talkHandle != 0;
    }

    public void stopTalk() {
        if (talkHandle != 0) {
            FunSDK.DevStopTalk(talkHandle);
            talkHandle = 0;
            report(STATUS_CLOSED);
        }
    }

    public boolean isTalking() {
        return talkHandle != 0;
    }

    public boolean isDuplex() {
        return duplex;
    }

    private void report(int status) {
        if (listener != null) {
            listener.onTalkStatus(status);
        }
    }

    /** The player is done with this handler: the SDK no longer hands it talk results. */
    public void release() {
        FunSDK.UnRegUser(userId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.DEV_START_TALK) {
            if (msg.arg1 < 0) {
                talkHandle = 0;
                report(STATUS_FAILED);
            } else {
                report(STATUS_OPENED);
            }
        }
        return 0;
    }
}
