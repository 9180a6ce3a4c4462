package app.callback;

/**
 * Receives a number as it changes, e.g. the seconds a recording has run.
 */
public interface IntCallback {
    void onValue(int value);
}
