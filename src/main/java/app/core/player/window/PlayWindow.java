package app.core.player.window;

/**
 * Player of one device channel shown in one window of the live view.
 */
public class PlayWindow extends app.playback.AbstractVideoPlayer<app.media.PlayerInfo> {
}
