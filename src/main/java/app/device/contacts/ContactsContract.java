/*
 * Implemented by ContactsPresenter, which answers isCurrentAccountContact and saveContact from the
 * list that loadContacts last read.
 */
package app.device.contacts;

import app.module.device.devconfig.BasePresenter;

/**
 * Reads the doorbell's contacts and makes one of them its contact (master).
 */
public interface ContactsContract extends BasePresenter {
    /**
     * Results arrive through ContactsView.
     */
    void loadContacts(String devId);

    /** The logged-in account is the doorbell's contact. */
    boolean isCurrentAccountContact(String devId);

    void saveContact(String devId, ContactBean contact);
}
