/*
 * Contract a presenter uses to fill the button screen with both presses' switches and option
 * arrays, and to report a finished save.
 */
package app.xworld.devset.idr.keymanager;

/**
 * The doorbell's button screen: short press (snap) and long press (record), each a master switch
 * with four options (hint tone, record, snap, and message for short press / AP for long press).
 */
public interface KeyManagerView {
    void showSaveSuccess();

    void setKeyConfig(boolean snapNoteOn, boolean[] snapArray, boolean recordNoteOn, boolean[] recordArray);

    void requestConfig(boolean refresh);
}
