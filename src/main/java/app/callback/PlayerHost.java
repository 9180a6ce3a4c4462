package app.callback;

/**
 * The screen a player plays in. A player asks its host for what only the screen has, through
 * the further interfaces the host implements (e.g. ChannelCallback for the parameters of the
 * password dialog), so this type itself declares nothing.
 */
public interface PlayerHost {
}
