package app.media.file.data.bean;

/**
 * Kind of a recording by its length: a short clip recorded for an alarm, or a long
 * (continuous) recording.
 */
public enum RecordLenType {
    RECORD_LEN_SHORT,
    RECORD_LEN_LONG
}
