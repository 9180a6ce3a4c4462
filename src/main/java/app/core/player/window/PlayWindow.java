package app.core.player.window;

import android.content.Context;

import com.lib.FunSDK;

import app.media.PlayerInfo;
import app.playback.AbstractVideoPlayer;

/**
 * Player of one device's live stream shown in one window of the live view. startPlay opens the
 * stream through the SDK (or takes over a play handle already open for the device); the SDK's
 * answers come back to AbstractVideoPlayer.OnFunSDKResult through the user id this window
 * registers.
 */
public class PlayWindow extends AbstractVideoPlayer<PlayerInfo> {

    private final String devId;
    private final int devType;
    private final int windowIndex;
    /** A play handle opened before this window (0: none); startPlay takes it over once. */
    private int reviewHandle;
    private int streamType;
    private final int userId;

    public PlayWindow(Context context, int count, String devId, int devType, int index) {
        this(context, count, devId, devType, index, 0);
    }

    public PlayWindow(Context context, int count, String devId, int devType, int index, int reviewHandle) {
        super(context, count);
        this.devId = devId;
        this.devType = devType;
        this.windowIndex = index;
        this.reviewHandle = reviewHandle;
        this.userId = FunSDK.GetId(0, this);
    }

    public String getDevId() {
        return devId;
    }

    public int getDevType() {
        return devType;
    }

    public int getUserId() {
        return userId;
    }

    public int getStreamType() {
        return streamType;
    }

    /** Stream played by the next startPlay: 0 main (HD), 1 extra (SD). */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /** The user entered the device's login after a refused one: the stream is opened again. */
    @Override
    public void onSettingsChanged(int index) {
        isExitDialog = false;
        startPlay();
    }

    /**
     * Opens the live stream of the device's channel 0 in this window (or binds the handle handed
     * over at construction). The window shows state 4 until the SDK answers.
     */
    public void startPlay() {
        if (info != null && info.lPlayHandle != 0) {
            stopPlay();
        }
        PlayerInfo playerInfo = new PlayerInfo(devId, info != null ? info.channel : 0, windowIndex, streamType);
        playerInfo.seq = userId;
        playerInfo.playerId = userId;
        super.startPlay(playerInfo);
        isExitDialog = false;
        if (reviewHandle != 0) {
            playerInfo.lPlayHandle = reviewHandle;
            reviewHandle = 0;
            FunSDK.SetIntAttr(playerInfo.lPlayHandle, 10014, userId);
            FunSDK.MediaSetPlayView(playerInfo.lPlayHandle, videoWnd.d(0), userId);
        } else {
            playerInfo.lPlayHandle = FunSDK.MediaRealPlay(userId, devId, playerInfo.channel, streamType, videoWnd.d(0), userId);
        }
        playerInfo.isPaused = 0;
        if (playerInfo.lPlayHandle == 0) {
            setPlayState(1);
        }
    }
}
