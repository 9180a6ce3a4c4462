/*
 * Plain data holder with public mutable fields and no checks; the constructor only copies its
 * three arguments.
 */
package app.base.play.window;

/** One device channel shown by a play window: the device, its channel number and its name. */
public class PlayChannel {
    public String devId;
    public int channel;
    public String channelName;

    public PlayChannel(String devId, int channel, String channelName) {
        this.devId = devId;
        this.channel = channel;
        this.channelName = channelName;
    }
}
