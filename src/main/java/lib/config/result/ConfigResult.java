/*
 * Carries the outcome of a failed device configuration as an immutable pair; the fields are public
 * and final, and the getters return the same values.
 */
package lib.config.result;

/** Why a device configuration did not succeed: the SDK error code (or TIMEOUT) and a text. */
public class ConfigResult {

    /** No device answered within the time allowed. */
    public static final int TIMEOUT = -1;

    public final int errorCode;
    public final String message;

    public ConfigResult(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
