/*
 * A single callback that passes true when the drawing has a step left to undo and false when it
 * has none, for example to enable an undo button.
 */
package app.ui.widget.draw.geometry.listener;

/** Told by a DrawGeometry view whether there is a change of the drawing left to take back. */
public interface OnRevokeStateListener {
    void onRevokeStateChanged(boolean enable);
}
