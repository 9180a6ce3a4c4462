package app.core.listener;

/** Told when the play state of a player's device / channel changes. */
public interface OnDeviceEventListener {
    /**
     * @param devId   the device (or the file) the player shows
     * @param type    the kind of player: 7 single-lens player, 6 play window, -1 other
     * @param channel the channel
     * @param state   the new play state
     */
    void onDeviceEvent(String devId, int type, int channel, int state);
}
