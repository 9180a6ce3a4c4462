package app.alarm.push;

/**
 * Channel control of the device shown.
 */
public class ChannelManager {
}
