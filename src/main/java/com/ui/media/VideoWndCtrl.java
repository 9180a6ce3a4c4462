package com.ui.media;

/**
 * Holds the play windows (PlayVideoWnd) of a player and passes each call to the window at the given index.
 */
public class VideoWndCtrl extends android.widget.FrameLayout {
}
