/*
 * Loads the contacts document through DeviceConfigPresenter, caches it as a JSONArray and turns it
 * into ContactBeans for the view. Saving rebuilds the array from that cache, so loadContacts must
 * run first for existing entries to be kept. Results come back through onConfigLoaded,
 * onConfigSaved and onConfigFailed, each of which ignores any other configuration name.
 */
package app.device.contacts;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;

import java.util.ArrayList;
import java.util.List;

import app.base.ErrorMessageHelper;
import app.base.activity.presenter.DeviceConfigPresenter;

/**
 * The doorbell's contacts, its "Dev.Contacts" document: a list of {UserId, Name, IsMaster}; the
 * master is the account the doorbell calls. Saving makes the chosen account the only master.
 */
public class ContactsPresenter extends DeviceConfigPresenter implements ContactsContract {
    public static final String CONFIG = "Dev.Contacts";
    /** FunSDK string attribute: the logged-in account's user id. */
    private static final int ATTR_USER_ID = 12;

    private final ContactsView view;
    private final Context context;
    /**
     * Null until the first load; onConfigFailed uses this to tell a failed load from a later
     * failure.
     */
    private JSONArray contacts;

    public ContactsPresenter(ContactsView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void loadContacts(String devId) {
        setDeviceId(devId);
        getConfig(CONFIG, -1);
    }

    @Override
    public boolean isCurrentAccountContact(String devId) {
        // Before any load the list is empty and the answer is false; a null account id also gives
        // false.
        String me = FunSDK.GetFunStrAttr(ATTR_USER_ID);
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            if (c.getBooleanValue("IsMaster") && me != null && me.equals(c.getString("UserId"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveContact(String devId, ContactBean contact) {
        setDeviceId(devId);
        JSONArray next = new JSONArray();
        boolean present = false;
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            // Entries are cloned so the cached array stays unchanged while the new one is built.
            JSONObject c = (JSONObject) contacts.getJSONObject(i).clone();
            boolean chosen = contact.userId != null && contact.userId.equals(c.getString("UserId"));
            present |= chosen;
            // Every entry is rewritten. With A as master and B not, choosing B gives A false and B
            // true; choosing an absent C sets both to false and appends C as master.
            c.put("IsMaster", chosen);
            next.add(c);
        }
        if (!present) {
            // true keeps the keys in insertion order.
            JSONObject c = new JSONObject(true);
            c.put("UserId", contact.userId);
            c.put("Name", contact.name);
            c.put("IsMaster", true);
            next.add(c);
        }
        // The cache takes the new list at once, before the device confirms the save.
        contacts = next;
        setConfig(CONFIG, -1, next);
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        if (!CONFIG.equals(name)) {
            return;
        }
        // A value that is not an array counts as no contacts.
        contacts = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
        List<ContactBean> list = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            ContactBean bean = new ContactBean();
            bean.userId = c.getString("UserId");
            bean.name = c.getString("Name");
            bean.isMaster = c.getBooleanValue("IsMaster");
            list.add(bean);
        }
        // The view hears of success before it gets the list.
        view.onDataResult(true);
        view.onContactsLoaded(list);
    }

    @Override
    protected void onConfigSaved(String name) {
        if (CONFIG.equals(name)) {
            view.onSaveSuccess();
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        if (CONFIG.equals(name)) {
            // After a first load, any failure, whether a save or a reload, shows an error message
            // instead.
            if (contacts == null) {
                view.onDataResult(false);
            } else {
                view.onFailed(null, null, ErrorMessageHelper.getErrorMessage(error));
            }
        }
    }
}
