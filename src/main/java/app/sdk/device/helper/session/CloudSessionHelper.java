package app.sdk.device.helper.session;

/**
 * Session of a device player.
 */
public class CloudSessionHelper {
}
