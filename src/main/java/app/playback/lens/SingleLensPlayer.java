/*
 * Adds no behaviour of its own: both constructors only pass the context, window count and optional
 * parent view to AbstractVideoPlayer, typed to PlayerInfo.
 */
package app.playback.lens;

import android.content.Context;
import android.view.ViewGroup;

import app.media.PlayerInfo;
import app.playback.AbstractVideoPlayer;

/**
 * Player of one lens of a multi-lens camera in a window of its own. Its events are reported with
 * event type 7, so listeners can tell them from the main window's.
 */
public class SingleLensPlayer extends AbstractVideoPlayer<PlayerInfo> {

    public SingleLensPlayer(Context context, int windowCount, ViewGroup parent) {
        super(context, windowCount, parent);
    }

    public SingleLensPlayer(Context context, int windowCount) {
        super(context, windowCount);
    }
}
