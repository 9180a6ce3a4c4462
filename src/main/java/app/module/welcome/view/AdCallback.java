/*
 * Interface that AdPresenter reports through. The shown presenter calls onAdLoaded, onCountdown
 * and getActivity; getActivity serves both the app key lookup and the resumed-state check.
 */
package app.module.welcome.view;

import android.app.Activity;
import android.graphics.Bitmap;

import app.alarm.push.ad.AdData;

/**
 * What the splash screen is told by its AdPresenter.
 */
public interface AdCallback {
    /** success false means there is no ad to show. */
    void onAdLoaded(boolean success, Bitmap bitmap, String adUrl, String adLinkUrl,
                    AdData.MediaType mediaType, long durationMs, AdData.PlacementType placementType);

    /** Time left of the ad, counted down to 0. */
    void onCountdown(int durationMs);

    void onGuideReady(boolean success);

    void onAdFinished();

    Activity getActivity();
}
