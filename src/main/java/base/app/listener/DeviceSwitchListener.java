package base.app.listener;

/**
 * Marks the playback screens (device card and cloud, landscape and portrait) as the screens a
 * record list or player hands back to when the device shown is switched; the switch itself
 * reaches them through their own listeners, so this adds no call of its own.
 */
public interface DeviceSwitchListener {
}
