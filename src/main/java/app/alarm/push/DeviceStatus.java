/*
 * Holds the int codes that play windows and their StatusListener share; it is a holder of
 * constants and is never instantiated.
 */
package app.alarm.push;

/**
 * Codes a play window reports about its device besides the play state.
 */
public final class DeviceStatus {

    /** The voice talk to the device is connected. */
    public static final int TALK_CONNECTED = 17;
    /** The voice talk to the device failed. */
    public static final int TALK_FAILED = 18;
    /** onFileStateChanged fileType of a recording. */
    public static final int FILE_RECORD = 1;
    /** onFileStateChanged state: the file started. */
    public static final int FILE_STARTED = 17;

    private DeviceStatus() {
    }

    /** Told of the talk connection, of the recordings and of the talk pattern of a play window. */
    public interface StatusListener {
        /** TALK_CONNECTED or TALK_FAILED. */
        void onDeviceStatus(int errorId);

        /**
         * state has its own codes: FILE_STARTED and TALK_CONNECTED are both 17, and the callback
         * they arrive through tells them apart.
         */
        void onFileStateChanged(int fileType, int state);

        /** 0 one way (press to talk), 1 both ways. */
        void onTalkPatternChanged(int talkPattern);
    }
}
