package base.app.listener;

/**
 * The playback screen as its record list (PlayBackByFileFragment) drives it: the list asks it to
 * play from a time and reads what the player allows.
 */
public interface DateSelectListener {
    /** Play from time (seconds); from tells which part asked (the list's class ...). */
    void onReturnFromActivity(Class<?> from, int time);

    /** Whether records found by a search may start playback. */
    boolean isPlayBackEnabled();

    /** Whether a search result may move playback to the last record. */
    boolean canSwipeSeek();

    /** Whether a search result may move playback to the first record's start. */
    boolean canSeekTime();

    /** Whether the play speed is changed from normal. */
    boolean isSpeedAdjusted();

    /** Lets the player take taps again (true) or holds it while a record starts (false). */
    void setPlayerEnabled(boolean enabled);
}
