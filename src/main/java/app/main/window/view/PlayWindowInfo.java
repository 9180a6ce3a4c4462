package app.main.window.view;

import app.media.PlayerInfo;

/**
 * The stream info a live view window is bound to (VideoWndCtrl.getChannelInfo), with the name
 * shown for its channel (the device's name once the device list knows it).
 */
public class PlayWindowInfo extends PlayerInfo {
    public String deviceName;

    public PlayWindowInfo(String deviceId, int channel, int index, int streamType) {
        super(deviceId, channel, index, streamType);
    }
}
