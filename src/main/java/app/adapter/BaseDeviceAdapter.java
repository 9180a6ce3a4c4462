/*
 * Holds the state that device-list adapters share: the device list, the views and listeners their
 * rows use, and per-device sets for ticked rows and last action results. Every mutator stores its
 * value and then calls notifyDataSetChanged, so rows pick up changes when they are bound again
 * rather than being patched one by one. Highlighting has two steps: locate stores a position and
 * redraws, and highlight resets that position to -1 before it starts the fade. The stored position
 * therefore lasts only until the first highlight call after locate.
 */
package app.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.widget.MyListView;

import java.util.List;

import app.core.listener.OnDeviceOperationListener;
import app.core.panel.control.PanelListener;
import app.core.state.device.DeviceStateManager;
import app.core.state.device.IotStateManager;
import app.core.tool.device.DeviceActionHelper;
import app.core.tool.device.DeviceSelector;
import app.devicelist.share.ChannelWakeController;

/**
 * What the home device lists (normal and reorder) share: the devices shown, the list view, the
 * listener of row actions, the device state helpers, and bringing one row to the user's eye.
 */
public abstract class BaseDeviceAdapter extends BaseAdapter {

    /**
     * This is the length of the fade in highlight, during which the background alpha falls from
     * 0x60 to 0.
     */
    private static final long HIGHLIGHT_MS = 1500;

    public Activity activity;
    public List<SDBDeviceInfo> deviceInfos;
    public MyListView listView;
    public OnDeviceOperationListener actionListener;
    public PanelListener panelListener;
    /**
     * Both state managers are created with the adapter, so they start non-null, unlike the fields
     * that setters fill.
     */
    public DeviceStateManager stateManager = new DeviceStateManager();
    public IotStateManager iotStateManager = new IotStateManager();
    public ChannelWakeController wakeController;
    /** Row to highlight at its next bind; -1 none. */
    public int highlightPosition = -1;
    public DeviceSelector deviceSelector;
    public DeviceActionHelper actionHelper;
    /** Devices ticked in the list. */
    public final java.util.Set<String> checked = new java.util.HashSet<>();
    /** Last result of an action per device (e.g. IoT security mode). */
    public final java.util.Map<String, Integer> functionStates = new java.util.HashMap<>();

    public void setDeviceSelector(DeviceSelector selector) {
        this.deviceSelector = selector;
    }

    public void setDeviceActionHelper(DeviceActionHelper helper) {
        this.actionHelper = helper;
    }

    /** A device was (un)selected: its row is drawn again. */
    public void updateSelected(String sn, boolean selected) {
        // sn and selected are not read; the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * A null sn returns without a redraw. The set keeps each serial at most once, so ticking the
     * same device twice leaves one entry.
     */
    public void updateChecked(String sn, boolean isChecked) {
        if (sn == null) {
            return;
        }
        if (isChecked) {
            checked.add(sn);
        } else {
            checked.remove(sn);
        }
        notifyDataSetChanged();
    }

    /** A doorbell woke or fell asleep: its row is drawn again. */
    public void refreshDoorbellState(String sn) {
        notifyDataSetChanged();
    }

    /** An action on devId finished with status: kept and the row drawn again. */
    public void updateFunctionState(String devId, int status) {
        // A null devId is not stored, but the list is still redrawn. A later status for the same
        // devId replaces the earlier one.
        if (devId != null) {
            functionStates.put(devId, status);
        }
        notifyDataSetChanged();
    }

    public void setOnDeviceListener(OnDeviceOperationListener listener) {
        this.actionListener = listener;
    }

    public void setChannelWakeController(ChannelWakeController controller) {
        this.wakeController = controller;
    }

    public void setData(List<SDBDeviceInfo> devices) {
        // The list is kept by reference, so later changes to it show at the next redraw.
        this.deviceInfos = devices;
        notifyDataSetChanged();
    }

    /** Marks the row at position to be highlighted when it is next drawn (after scrolling to it). */
    public void locate(int position) {
        highlightPosition = position;
        notifyDataSetChanged();
    }

    /** Flashes the row's background once, then forgets the highlight. */
    public void highlight(View view) {
        highlightPosition = -1;
        // Alpha is 0x60 times the animated value. At 0.5 that gives (int)(96 * 0.5) = 48. The last
        // frame, at 0, leaves a fully transparent background.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(HIGHLIGHT_MS);
        animator.addUpdateListener(a -> view.setBackgroundColor(
                Color.argb((int) (0x60 * (float) a.getAnimatedValue()), 0x00, 0xA0, 0xE9)));
        animator.start();
    }
}
