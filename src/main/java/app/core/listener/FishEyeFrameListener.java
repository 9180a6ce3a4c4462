/*
 * One-method callback pairing a player's info with the fisheye frame it received.
 */
package app.core.listener;

import com.lib.sdk.struct.SDK_FishEyeFrame;

import app.media.PlayerInfo;

/** Told when a player receives the fisheye / lens parameters of its stream. */
public interface FishEyeFrameListener {
    void onFishEyeFrame(PlayerInfo info, SDK_FishEyeFrame frame);
}
