/*
 * Gathers the codes a low-power device's state listener receives: five card states from -2 to 2
 * and three charge states, 0, 1 and 3, passed as plain ints beside the battery bar and percent.
 */
package app.device.idr.session;

/**
 * The state reports of a low-power (doorbell / door-lock) device that a live view follows: its
 * storage card and its battery, as read by CloudSessionHelper.setStatusListener.
 */
public final class DeviceStateMonitor {
    /** No card state known yet: the SD text is hidden. */
    public static final int SD_UNKNOWN = -2;
    /** Card pulled out. */
    public static final int SD_PULLED_OUT = -1;
    /** No card. */
    public static final int SD_NONE = 0;
    /** A card is there: its storage info can be asked. */
    public static final int SD_PRESENT = 1;
    /** The card state is being read. */
    public static final int SD_LOADING = 2;
    /** Charge state: discharging. */
    public static final int CHARGE_NONE = 0;
    /** Charge state: charging. */
    public static final int CHARGE_ON = 1;
    /** Charge state: unknown, the battery view is left as it is. */
    public static final int CHARGE_UNKNOWN = 3;

    /**
     * Private and empty: the class only holds constants and the listener type, so it is never
     * instantiated.
     */
    private DeviceStateMonitor() {
    }

    /**
     * Nothing checks that a reported code is one of the constants above.
     */
    public interface OnStateListener {
        /**
         * sdState: one of the SD_ values; chargeState: CHARGE_ values; extra: the battery level
         * bar (0-7, -1 unknown); percent: the battery percent.
         */
        void onStateChanged(int sdState, int chargeState, int extra, int percent);
    }
}
