package app.main.light;

/**
 * Told by a light control when it needs the screen's number picker (the light's schedule): the
 * screen shows it with these values and hands the picked ones back to setLightSchedule.
 */
public interface OnLightDialogListener {
    /** value: first value shown; maxValue: the largest value; enable: the schedule switch. */
    void onShowNumberPick(int value, int maxValue, boolean enable);
}
