/*
 * openMedia prepares the MediaPlayer synchronously, fills in the duration, size and start time,
 * sets prepared, and then posts the media result to the main thread. Nothing plays until
 * setStateStopped, which starts the player and the tick loop. The loop reports the play time each
 * second and stops by itself once the player is no longer playing. prepared and released are
 * volatile because openMedia may run on another thread than the main-thread calls that read them.
 * Most calls check these flags first, because MediaPlayer throws IllegalStateException in the
 * wrong state. stopPlay and failures leave the player needing openMedia again (after reset);
 * releasePlayer is final. The video surface is attached through bindSurface and the SurfaceHolder
 * callbacks, and only once the surface is valid.
 */
package app.playback.local;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lib.FunSDK;
import com.lib.MsgContent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.dialog.DialogHelper;
import app.listener.OnFishEyeListener;
import app.media.PlayerInfo;
import app.playback.AbstractVideoPlayer;

/**
 * Player of one media file of the phone (a photo album video, a recording of the app's video
 * folder) or of a remote file URL (an HLS .m3u8 stream too), played with Android's MediaPlayer
 * on the surface of the player's window.
 * <p>
 * States go to the status listener as the other players report them: 0 playing, 1 paused,
 * 4 stopped (also at the end of the file), 17 the media could not be played. Times are in
 * seconds: getDuration, getCurrentTime, seekTo; while playing, the fisheye listener is told each
 * second the moment shown, as getStartTime + the position, split into date {"yyyy", "MM", "dd"}
 * and time {"HH", "mm", "ss"}. The data callback is told when the picture size is known
 * (getScaleValue then gives its width / height).
 */
public class LocalPlayer extends AbstractVideoPlayer<PlayerInfo> implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /** Time between two reports of the play time. */
    private static final long TICK_MS = 1000;

    /**
     * A single MediaPlayer serves the object's whole life: reset makes it reusable, and release
     * ends it.
     */
    private final MediaPlayer mediaPlayer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnFishEyeListener fishEyeListener;
    private SurfaceView surfaceView;
    private SurfaceHolder displayHolder;
    private String path;
    /**
     * prepared is true only between a successful prepare and the next stop, reset, failure or
     * release.
     */
    private volatile boolean prepared;
    /**
     * released never returns to false.
     */
    private volatile boolean released;
    /** Duration in milliseconds, 0 while unknown (or for a live stream). */
    private volatile int durationMs;
    /** Last known position in milliseconds. */
    private volatile int positionMs;
    /** Epoch seconds of the file's first frame. */
    private volatile long startTime;
    /**
     * videoWidth and videoHeight stay 0 until the size is known; getScaleValue answers 0 in that
     * case.
     */
    private volatile int videoWidth;
    private volatile int videoHeight;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            reportPlayTime();
            // The tick reposts itself only while playing, so a pause, the end of the file or a
            // stop ends the loop even without stopTicks.
            if (isPlaying()) {
                mainHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    /** Builds the player and its window; call on the main thread. */
    public LocalPlayer(Context context, int count) {
        super(context, count);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        bindSurface();
    }

    /** Told each second the moment being played. */
    public void setFishEyeListener(OnFishEyeListener listener) {
        this.fishEyeListener = listener;
    }

    /**
     * Opens path (a local file, or a URL when remoteSource) and waits until it can play; may run
     * on any thread. Playback starts with setStateStopped. When the media cannot be opened, the
     * window shows the stopped state and a message says so.
     */
    public void openMedia(String path, boolean remoteSource, boolean isM3u8) {
        this.path = path;
        PlayerInfo playerInfo = new PlayerInfo(path, 0, 0, 0);
        // 1: paused, until setStateStopped starts it.
        playerInfo.isPaused = 1;
        // info is replaced on every open, so a sound flag set for the previous media does not
        // carry over.
        info = playerInfo;
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the media is ready or fails; for a remote
            // source that includes the network wait.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // reset returns the player to its idle state, where a later setDataSource is
                // accepted again.
                mediaPlayer.reset();
            } catch (IllegalStateException ignored) {
                // already released
            }
            // The failure is reported on the main thread because onPlayFailed updates the window
            // and may show a dialog.
            mainHandler.post(this::onPlayFailed);
            return;
        }
        // releasePlayer may have run on the main thread while prepare was blocking; in that case
        // nothing more is done.
        if (released) {
            return;
        }
        // getDuration gives -1 when no duration is available, such as for a live stream; the clamp
        // turns that into 0.
        durationMs = Math.max(0, mediaPlayer.getDuration());
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        // The sound stays off until turnSoundOn, as with the other players.
        mediaPlayer.setVolume(0f, 0f);
        long now = System.currentTimeMillis() / 1000;
        File file = new File(path);
        // File.lastModified returns 0 for a missing file, which falls through to now. For example,
        // lastModified 1000030000 ms with a 30000 ms duration gives 1000030 - 30 = 1000000
        // seconds.
        if (!remoteSource && !isM3u8 && file.lastModified() > 0) {
            // A recording was written up to its last frame, so it started one duration earlier.
            startTime = file.lastModified() / 1000 - durationMs / 1000;
        } else {
            startTime = now;
        }
        // prepared is set only after every field above is filled, so a thread that sees it true
        // also sees the values.
        prepared = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyMediaResult();
            }
        });
    }

    /** Duration in seconds (0 while unknown). */
    public int getDuration() {
        // Integer division drops the rest: 90500 ms gives 90.
        return durationMs / 1000;
    }

    /** Position in seconds. */
    public int getCurrentTime() {
        if (prepared && !released) {
            // The position is read from the player only while prepared. Otherwise the last stored
            // value is returned, such as the end after completion; reset sets it back to 0.
            positionMs = mediaPlayer.getCurrentPosition();
        }
        return positionMs / 1000;
    }

    /** Epoch seconds of the file's start: the time of the first frame. */
    public long getStartTime() {
        return startTime;
    }

    /** The picture's width / height, 0 while the size is unknown. */
    @Override
    public float getScaleValue() {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return 0f;
        }
        // For example, 1920 x 1080 gives about 1.78.
        return videoWidth * 1.0f / videoHeight;
    }

    /**
     * Sizes the picture to the box width x height the caller gives for it: the largest area of
     * that box with the given width / height ratio, centred in the window. mode is the SDK
     * player's fit mode, which a MediaPlayer surface has no use for.
     */
    @Override
    public void setViewTransform(float ratio, int mode, int width, int height) {
        if (surfaceView == null || width <= 0 || height <= 0) {
            return;
        }
        int w = width;
        int h = height;
        // For example, a 1000 x 500 box at ratio 1.5 has 2.0 > 1.5, so w becomes 750 and h stays
        // 500. A 600 x 600 box at ratio 1.5 keeps w at 600 and sets h to 400. A ratio of 0 or
        // below fills the whole box.
        if (ratio > 0) {
            if (width * 1.0f / height > ratio) {
                w = (int) (height * ratio);
            } else {
                h = (int) (width / ratio);
            }
        }
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Existing layout params are reused so their other settings stay; new FrameLayout params
        // are made only when the view has none.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(w, h);
        }
        lp.width = w;
        lp.height = h;
        surfaceView.setLayoutParams(lp);
    }

    /** Goes to the given second of the media. */
    public void seekTo(int second) {
        if (!prepared || released) {
            return;
        }
        // With a known duration, the target is kept within 0..duration: second 125 of a 120000 ms
        // media goes to 120000.
        int ms = second * 1000;
        if (durationMs > 0) {
            ms = Math.max(0, Math.min(ms, durationMs));
        }
        mediaPlayer.seekTo(ms);
        positionMs = ms;
        // The time is reported at once so the listener shows the new moment even while paused,
        // when no tick runs.
        reportPlayTime();
    }

    /** Starts (or goes on with) the media from the stopped or paused state. */
    public void setStateStopped() {
        if (!prepared || released) {
            return;
        }
        // The surface is bound again in case the window built a new surface view since the media
        // was opened.
        bindSurface();
        // Calling this on a media that already plays only refreshes the state and the ticks. After
        // the end of the file, start plays again from the beginning.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        info.isPaused = 0;
        setPlayState(0);
        // Any queued tick is removed first, so only one loop ever runs.
        startTicks();
    }

    /** Pauses what plays, or plays what is paused or stopped; false while nothing is open. */
    @Override
    public boolean togglePause() {
        if (!prepared || released || info == null) {
            return false;
        }
        if (mediaPlayer.isPlaying()) {
            pausePlay();
        } else {
            // After stopPlay, prepared is false and the method has already answered false above.
            // After the end of the file, this branch plays the media again from the start.
            setStateStopped();
        }
        return true;
    }

    @Override
    public void pausePlay() {
        if (!prepared || released || info == null) {
            return;
        }
        // Only what plays is paused: a finished or stopped media keeps its state.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            positionMs = mediaPlayer.getCurrentPosition();
            stopTicks();
            info.isPaused = 1;
            setPlayState(1);
        }
    }

    @Override
    public void resumePlay() {
        setStateStopped();
    }

    @Override
    public boolean turnSoundOn() {
        if (info == null) {
            return false;
        }
        // openMedia mutes the player and replaces info, so the sound has to be turned on again
        // after each open. Before prepare, only the flag is set.
        info.isSetSound = true;
        if (prepared && !released) {
            mediaPlayer.setVolume(1f, 1f);
        }
        notifyStatus(9);
        return true;
    }

    /** Stops the media; it must be opened again to play. */
    @Override
    public void stopPlay() {
        stopTicks();
        if (prepared && !released) {
            // stop leaves MediaPlayer in a state where start is not allowed without a new prepare.
            // prepared is set false so that setStateStopped, seekTo and togglePause do nothing
            // until the media is reopened.
            mediaPlayer.stop();
        }
        prepared = false;
        if (info != null) {
            info.isPaused = 1;
        }
        setPlayState(4);
    }

    /** Empties the player: openMedia may then open another media. */
    public void reset() {
        stopTicks();
        prepared = false;
        if (!released) {
            // After release, MediaPlayer.reset would throw IllegalStateException. Path, start time
            // and info are kept until the next open.
            mediaPlayer.reset();
        }
        durationMs = 0;
        positionMs = 0;
        videoWidth = 0;
        videoHeight = 0;
    }

    /** Frees the media player and the window's surface; the player cannot be used after. */
    @Override
    public void releasePlayer() {
        if (released) {
            return;
        }
        stopTicks();
        // released is set before the player is freed, so surface callbacks and openMedia on
        // another thread stop touching it.
        released = true;
        prepared = false;
        if (displayHolder != null) {
            // The holder callback is removed so later surface events no longer reach this player.
            displayHolder.removeCallback(this);
            displayHolder = null;
        }
        mediaPlayer.release();
        if (info != null) {
            info.isSetSound = false;
        }
        videoWnd.releaseSurface(0);
        surfaceView = null;
    }

    public boolean isPlaying() {
        // The flags are checked first because isPlaying on a released MediaPlayer throws
        // IllegalStateException.
        return prepared && !released && mediaPlayer.isPlaying();
    }

    /** Shows the video on the window's surface (kept when the window builds a new one). */
    private void bindSurface() {
        SurfaceView view = videoWnd.obtainSurfaceView(0);
        // The same view is a no-op, so repeated calls never register the callback twice.
        if (view == null || view == surfaceView) {
            return;
        }
        if (displayHolder != null) {
            displayHolder.removeCallback(this);
        }
        surfaceView = view;
        displayHolder = view.getHolder();
        displayHolder.addCallback(this);
        // The display is set only when the surface is already valid; otherwise surfaceCreated
        // attaches it later.
        if (displayHolder.getSurface() != null && displayHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(displayHolder);
        }
    }

    private void startTicks() {
        // The queued tick is removed first, so at most one tick is ever pending.
        mainHandler.removeCallbacks(tick);
        mainHandler.post(tick);
    }

    private void stopTicks() {
        mainHandler.removeCallbacks(tick);
    }

    private void reportPlayTime() {
        if (fishEyeListener == null || info == null) {
            return;
        }
        int second = getCurrentTime();
        // For example, startTime 1000000 and second 30 give 1000030000 ms. It is formatted in the
        // device's default time zone and split into three date strings and three time strings.
        Date shown = new Date((startTime + second) * 1000L);
        // Locale.US keeps the digits ASCII, as the listener parses them.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(shown);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(shown);
        fishEyeListener.onPlayTimeChanged(date.split("-"), time.split(":"));
    }

    private void notifyMediaResult() {
        if (dataCallback == null || released) {
            return;
        }
        MsgContent content = new MsgContent();
        content.str = path;
        // arg3 carries the duration in whole seconds, 0 while it is unknown.
        content.arg3 = getDuration();
        dataCallback.onMediaResult(content);
    }

    /** The media cannot be played: stopped, with the video data error message. */
    private void onPlayFailed() {
        if (released) {
            return;
        }
        stopTicks();
        // With prepared false, seeking, toggling and starting do nothing until the media is opened
        // again.
        prepared = false;
        setPlayState(4);
        notifyStatus(17);
        if (context != null) {
            DialogHelper.showMessage(context, FunSDK.TS("TR_Video_Data_Error"), null);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTicks();
        // The final report therefore shows the moment at the end of the media.
        positionMs = durationMs;
        reportPlayTime();
        if (info != null) {
            info.isPaused = 1;
        }
        setPlayState(4);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Handled here, so no completion follows; reset (or release) is what the player accepts
        // next.
        onPlayFailed();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Sizes of 0 (no video or not yet known) and repeats of the current size are ignored, so
        // the callback is told only of a real change.
        if (width <= 0 || height <= 0 || (width == videoWidth && height == videoHeight)) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        // The same path and duration are sent again; receivers read the new ratio from
        // getScaleValue.
        notifyMediaResult();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        attachDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        attachDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!released) {
            // The player is detached from the surface that is going away; surfaceCreated or
            // bindSurface attaches it again later.
            mediaPlayer.setDisplay(null);
        }
    }

    private void attachDisplay(SurfaceHolder holder) {
        // Only the holder currently bound is accepted, and never after release.
        if (!released && holder == displayHolder) {
            mediaPlayer.setDisplay(holder);
        }
    }
}
