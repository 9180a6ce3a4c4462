/*
 * Paired callbacks: onShowLoading when a wait on the device begins, onDismissLoading when it ends.
 */
package app.main.light;

/** Told while a light control waits for the device (its settings being read or saved). */
public interface OnLightStateListener {
    void onShowLoading();

    void onDismissLoading();
}
