/*
 * Holds one fixed code-and-message pair; both are set once in the constructor and only read
 * afterwards.
 */
package com.xm.base.code;

/**
 * An error code of the app's web services with the message shown for it; classes list their
 * codes as public fields of this type (see ErrorCodeManager.parseErrorCode).
 */
public class BusinessCode {
    private final int code;
    private final String message;

    public BusinessCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
