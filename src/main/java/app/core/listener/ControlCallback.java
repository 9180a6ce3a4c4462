/*
 * Single callback, with no arguments, for a replaced video view.
 */
package app.core.listener;

/** Told when a player has replaced its video view (e.g. after a fisheye mode change). */
public interface ControlCallback {
    void onViewChanged();
}
