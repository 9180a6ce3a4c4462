/*
 * Shows flip and mirror switches for a channel's picture. The caller sets the device's state with
 * setState and shows it with refresh, which silences the listeners so the values are not sent back
 * to the device. A tap updates the held flag and passes the new value to the matching listener.
 * Both switches use one listener type.
 */
package app.module.monitor.function.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.mobile.lite.R;

import app.base.BaseActivity;

/**
 * Two switches for the picture of a channel: flipped upside down, and mirrored left to right.
 * The switches show the state last given with setState; a tap reports the new value to its
 * listener, which sends it to the device.
 */
public class FlipMirrorDialog extends Dialog {

    /**
     * The mirror switch also reports through onFlipChanged.
     */
    public interface DialogListener {
        void onFlipChanged(boolean checked);
    }

    private final CompoundButton flipSwitch;
    private final CompoundButton mirrorSwitch;
    private DialogListener flipListener;
    private DialogListener mirrorListener;
    /**
     * Either the last value from setState or the last tap, whichever came later.
     */
    private boolean flipOn;
    private boolean mirrorOn;

    public FlipMirrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_flip_mirror);
        BaseActivity.translateViewTexts((ViewGroup) findViewById(R.id.layout_flip_mirror));
        flipSwitch = findViewById(R.id.sw_flip);
        mirrorSwitch = findViewById(R.id.sw_mirror);
        flipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recorded before the listener runs, so isFlipOn reflects the tap even if the
                // listener reads it.
                flipOn = isChecked;
                if (flipListener != null) {
                    flipListener.onFlipChanged(isChecked);
                }
            }
        });
        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mirrorOn = isChecked;
                if (mirrorListener != null) {
                    mirrorListener.onFlipChanged(isChecked);
                }
            }
        });
    }

    public void setFlipListener(DialogListener listener) {
        flipListener = listener;
    }

    public void setMirrorListener(DialogListener listener) {
        mirrorListener = listener;
    }

    /** The device's state; shown on the next refresh. */
    public void setState(boolean flip, boolean mirror) {
        // Only the flags change here; the switches move on refresh.
        flipOn = flip;
        mirrorOn = mirror;
    }

    public boolean isFlipOn() {
        return flipOn;
    }

    public boolean isMirrorOn() {
        return mirrorOn;
    }

    /** Puts the switches to the state without reporting it back, and shows the dialog. */
    public void refresh() {
        // setChecked fires the change handlers, so the listeners are detached around it and
        // restored afterwards. Without this, showing the device's state would send it straight
        // back as a change.
        DialogListener flip = flipListener;
        DialogListener mirror = mirrorListener;
        flipListener = null;
        mirrorListener = null;
        flipSwitch.setChecked(flipOn);
        mirrorSwitch.setChecked(mirrorOn);
        flipListener = flip;
        mirrorListener = mirror;
        // When the dialog is already showing, refresh only updates the switches.
        if (!isShowing()) {
            show();
        }
    }
}
