package app.core.ui.monitor.contract;

/** Whether a live-view panel and the screen holding it can take results now. */
public interface PanelStateListener {
    /** The panel is attached and shown. */
    boolean isActive();

    /** The screen holding the panel is in the foreground. */
    boolean isHostActive();
}
