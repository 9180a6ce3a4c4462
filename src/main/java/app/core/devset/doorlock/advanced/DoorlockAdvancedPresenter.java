/*
 * Contract of the door lock's advanced settings screen: getConfig fills the view, and setConfig
 * saves the edited settings.
 */
package app.core.devset.doorlock.advanced;

/** Reads and writes the door lock's advanced settings. */
public interface DoorlockAdvancedPresenter {
    void getConfig(String devId, int channel);

    void setConfig(String devId, int channel, DoorlockAdvancedSettings settings);
}
