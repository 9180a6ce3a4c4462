/*
 * View side of the push editor: the presenter sets its switch through this.
 */
package app.main.devset.doorlock.pushmanager;

/** The push editor of one door-lock user: its push switch. */
public interface PushManagerEditView {
    void setSwitchState(boolean isOn);
}
