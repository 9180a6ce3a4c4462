/*
 * Maps each upload state to the int code stored for it. The codes follow declaration order, 0 to
 * 3, and getValue and code return the same number.
 */
package com.app.state;

/**
 * State of a local-to-cloud upload record, as stored in the state column of LocalUploadRecord.
 */
public enum UploadState {
    STATE_UPLOAD(0),
    STATE_STOP(1),
    STATE_ERROR(2),
    STATE_FINISH(3);

    private final int value;

    UploadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Same as getValue; the upload manager reads the stored code under this name.
     */
    public int code() {
        return value;
    }
}
