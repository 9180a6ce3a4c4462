/*
 * Reuses the doorbell settings menu and takes out the key, call reservation and contacts rows from
 * the map the parent builds.
 */
package com.sydevia.devset.peephole;

import android.content.Context;

import com.sydevia.devset.idr.IDRMainSetActivity;

import java.util.Map;

/**
 * Settings menu of a peephole viewer: the doorbell menu without the rows a peephole has no use
 * for (no call button: key, call reservation and contacts).
 */
public class PeepholeMainSetActivity extends IDRMainSetActivity {

    /**
     * Builds the intent with the parent's helper, passing sdState and sleepOnExit on unchanged.
     */
    public static void start(Context context, int sdState, boolean sleepOnExit) {
        context.startActivity(intent(context, PeepholeMainSetActivity.class, sdState, sleepOnExit));
    }

    @Override
    protected Map<String, Class<?>> menuItems() {
        // Removing a key the parent did not add leaves the map as it is.
        Map<String, Class<?>> items = super.menuItems();
        items.remove("TR_Key_Manager");
        items.remove("TR_Call_Reservation");
        items.remove("TR_Contacts");
        return items;
    }
}
