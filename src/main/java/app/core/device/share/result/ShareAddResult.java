package app.core.device.share.result;

/**
 * Why adding a device shared by a QR code failed.
 */
public enum ShareAddResult {
    /** The device is the account's own. */
    CAN_NOT_ADD_DEV_FOR_YOURSELF,
    /** The owner no longer shares it. */
    DELETE_FROM_SHARED,
    /** Any other failure (not signed in, service error). */
    FAILED
}
