/*
 * Pairs each success constant with its numeric code, which getCode reads back.
 */
package com.xm.base.code;

/**
 * The "code" values of the app's web services that mean success.
 */
public enum SuccessCode {
    OK(200),
    SUCCESS(2000);

    private final int code;

    SuccessCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
