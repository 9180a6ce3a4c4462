package app.media;

/**
 * What a player knows of the stream it shows: the device and channel, the SDK play handle and
 * user id (seq), and the play, sound, record and lens flags the player keeps while it plays.
 */
public class PlayerInfo {

    public String deviceId;
    public int channel;
    /** Index of the window that shows this stream. */
    public int index;
    /** 0 main (HD) stream, 1 extra (SD) stream. */
    public int streamType;
    /** SDK play handle; 0 while nothing plays. */
    public int lPlayHandle;
    /** SDK user id that gets this stream's messages. */
    public int seq;
    /** Id of the player that owns this info. */
    public int playerId;
    /** 1 paused, 0 playing. */
    public int isPaused;
    public boolean isSetSound;
    public boolean startRecord;
    public String recordPath;
    public float scale = 1.0f;
    public float pipScale;
    public int lensType = -1;
    public boolean isVRSoft;
    public boolean isFish180;
    public boolean isFish360;
    private int status;

    public PlayerInfo() {
    }

    public PlayerInfo(String deviceId, int channel, int index, int streamType) {
        this.deviceId = deviceId;
        this.channel = channel;
        this.index = index;
        this.streamType = streamType;
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }
}
