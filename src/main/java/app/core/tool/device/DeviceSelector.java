/*
 * Keeps the set of selected device serials and calls the listener only when a serial actually
 * enters or leaves the set. Repeated selects or deselects of the same serial stay silent, and a
 * null serial is ignored.
 */
package app.core.tool.device;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices the user selected in the list (e.g. for their messages); tells the listener about
 * each change.
 */
public class DeviceSelector {

    public interface OnSelectListener {
        void onDeviceSelected(String sn, boolean selected);
    }

    private final OnSelectListener listener;
    /**
     * A concurrent key set, so several threads can check and change the selection without extra
     * locking.
     */
    private final Set<String> selected = ConcurrentHashMap.newKeySet();

    public DeviceSelector(OnSelectListener listener) {
        this.listener = listener;
    }

    public boolean isSelected(String sn) {
        return sn != null && selected.contains(sn);
    }

    public void setSelected(String sn, boolean select) {
        if (sn == null) {
            return;
        }
        // add and remove return whether membership changed. For example, selecting "A" twice gives
        // true and then false, so the listener hears about it only once.
        boolean changed = select ? selected.add(sn) : selected.remove(sn);
        if (changed && listener != null) {
            listener.onDeviceSelected(sn, select);
        }
    }
}
