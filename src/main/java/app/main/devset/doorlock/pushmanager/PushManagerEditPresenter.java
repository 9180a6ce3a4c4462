/*
 * Editor contract: set the user's push record first, feed switch changes into it, then save to a
 * device.
 */
package app.main.devset.doorlock.pushmanager;

import com.lib.sdk.bean.doorlock.MessagePushAuthBean;

/** Edits whether one door-lock user's openings are pushed. */
public interface PushManagerEditPresenter {
    void setMessagePushAuth(MessagePushAuthBean bean);

    void onSwitchChanged(boolean isOn);

    void save(String devId);
}
