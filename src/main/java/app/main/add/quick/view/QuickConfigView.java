/*
 * Screen callbacks for QR configuration: brightness while the code is shown, a retry request and
 * whether the device came online.
 */
package app.main.add.quick.view;

/**
 * The quick-config screen as the QR config (QrConfigManager, ShowQRCodeDlg) drives it.
 */
public interface QuickConfigView {
    /** The user asks to search again after the time ran out. */
    void onRetryRequested();

    /** While the QR code is shown the screen is at full brightness, so the camera can read it. */
    void setMaxBrightness();

    /**
     * Undoes setMaxBrightness once the QR code is no longer shown.
     */
    void restoreBrightness();

    /** Whether the device that read the QR code came onto the network. */
    void onQrCodeConfigResult(boolean connected);
}
