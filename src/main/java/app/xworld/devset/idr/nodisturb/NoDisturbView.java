/*
 * Display contract the do-not-disturb presenter fills after a load: one switch state per option,
 * whether the breath-lamp and call rows show, and the quiet period. showSaveSuccess follows a
 * save.
 */
package app.xworld.devset.idr.nodisturb;

/**
 * The doorbell's do-not-disturb screen as its presenter reports to it.
 */
public interface NoDisturbView {
    void setManagerChecked(boolean checked);

    void setBreathLampVisible(boolean visible);

    void setBreathLampChecked(boolean checked);

    void setCallVisible(boolean visible);

    void setCallChecked(boolean checked);

    void setPushChecked(boolean checked);

    void setDeepSleepChecked(boolean checked);

    /** The quiet period, "yyyy-MM-dd HH:mm:ss" each. */
    void showTimeRange(String begin, String end);

    void showSaveSuccess();

    void requestConfig(boolean refresh);
}
