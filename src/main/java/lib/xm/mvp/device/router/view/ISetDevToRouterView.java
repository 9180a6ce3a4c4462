/*
 * Two callbacks SetDevToRouterPresenter needs from its screen: a Context to work in and one report
 * of how the Wi-Fi setup ended.
 */
package lib.xm.mvp.device.router.view;

import android.content.Context;

import lib.config.result.ConfigResult;

/** The "Wi-Fi by QR code" screen of the SDK sample, as SetDevToRouterPresenter drives it. */
public interface ISetDevToRouterView {
    Context getContext();

    /** A device joined the Wi-Fi (success), or why none did. */
    void onSetDevToRouterResult(boolean success, ConfigResult error);
}
