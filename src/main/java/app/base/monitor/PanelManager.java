/*
 * Tracks shown panels in a list so that release can remove each one from the container. show adds
 * a view to the container only when it has no parent yet.
 */
package app.base.monitor;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Panels laid over the live view: each shown panel is added to the container until release. */
public class PanelManager {
    private final ViewGroup container;
    private final List<View> panels = new ArrayList<>();

    public PanelManager(ViewGroup container) {
        this.container = container;
    }

    public void show(View panel) {
        // addView throws for a view that already has a parent, so a view attached anywhere is not
        // added again.
        if (panel.getParent() == null) {
            container.addView(panel);
        }
        panel.setVisibility(View.VISIBLE);
        // No duplicates, so release removes each panel once.
        if (!panels.contains(panel)) {
            panels.add(panel);
        }
    }

    /** Takes every panel off the container (the screen is closing). */
    public void release() {
        for (View panel : panels) {
            container.removeView(panel);
        }
        // Clearing the list means a later show adds the panel again.
        panels.clear();
    }
}
