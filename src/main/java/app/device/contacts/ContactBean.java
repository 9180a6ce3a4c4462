/*
 * Filled from one document entry; userId and name are null when absent.
 */
package app.device.contacts;

/**
 * An account a doorbell can call: its id, name, and whether it is the doorbell's contact (master).
 */
public class ContactBean {
    public String userId;
    public String name;
    public boolean isMaster;
}
