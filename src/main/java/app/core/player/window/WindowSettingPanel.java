/*
 * Builds the PTZ and zoom controls of one channel inside a caller-given container and turns button
 * presses into callbacks on ControlListener. show always starts with hide, so only one set of
 * controls exists at a time. Opening and closing the panel are reported to StateListener, and the
 * auto button is hidden while the panel is open. The chosen speed is kept here: the dialog's
 * answer comes back through updateChannelState, which clamps it and relabels the speed button.
 * show must set the container before any button is built.
 */
package app.core.player.window;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lib.FunSDK;

/**
 * The controls of one play window's camera, shown in a panel of the live view: PTZ arrows, zoom
 * in / out while pressed, and the PTZ speed (picked in a number dialog through the control
 * listener). The listeners hear the presses and when the panel opens or closes.
 */
public class WindowSettingPanel {
    /** PTZ directions as PtzController numbers them; zoom keys 8 (out) and 9 (in). */
    private static final int[] DIRECTIONS = {PtzController.UP, PtzController.DOWN, PtzController.LEFT, PtzController.RIGHT};
    /**
     * Same order as DIRECTIONS; index i of one names index i of the other.
     */
    private static final String[] DIRECTION_TEXTS = {"TR_PTZ_Up", "TR_PTZ_Down", "TR_PTZ_Left", "TR_PTZ_Right"};
    private static final int ZOOM_OUT = 8;
    private static final int ZOOM_IN = 9;
    /**
     * Upper bound of the speed picker and of the clamp in updateChannelState.
     */
    private static final int MAX_SPEED = 8;

    public interface ControlListener {
        void onPtzControl(int command, boolean stop);

        void onZoomKey(int direction, boolean pressed);

        /** Asks for two numbers from unit to pos (and a switch, isSpeed) in a number dialog. */
        void showNumberPickDialog(int unit, int pos, boolean isSpeed);

        void setAutoButtonVisible(boolean isVisible);
    }

    public interface StateListener {
        void onPanelStateChanged(ViewGroup panelContainer, boolean isShow);

        void refreshBottomButtons();
    }

    private final PlayWindow window;
    private ControlListener controlListener;
    private StateListener stateListener;
    private ViewGroup container;
    private LinearLayout content;
    private Button speedButton;
    private int channel;
    /**
     * Starting speed until the user picks one; it is not reset by show or hide.
     */
    private int speed = 4;

    public WindowSettingPanel(PlayWindow window) {
        this.window = window;
    }

    public void setControlListener(ControlListener listener) {
        this.controlListener = listener;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public int getSpeed() {
        return speed;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isShowing() {
        // Open means content exists and is still attached to a parent, so a container that removed
        // the view itself also counts as closed.
        return content != null && content.getParent() != null;
    }

    /** Puts the controls for channel into container (anchor: unused position hint, may be null). */
    public void show(ViewGroup container, View anchor, int channel) {
        // Removes the previous controls and reports the panel closed before the new ones are
        // built, so listeners always see a close before the next open.
        hide();
        this.container = container;
        this.channel = channel;
        content = new LinearLayout(container.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout arrows = new LinearLayout(container.getContext());
        for (int i = 0; i < DIRECTIONS.length; i++) {
            final int direction = DIRECTIONS[i];
            arrows.addView(pressButton(FunSDK.TS(DIRECTION_TEXTS[i]), pressed -> {
                if (controlListener != null) {
                    // A press starts the move and the release sends the same direction with stop
                    // true; ACTION_CANCEL also stops, so a drag off the button does not leave the
                    // camera moving.
                    controlListener.onPtzControl(direction, !pressed);
                }
            }));
        }
        content.addView(arrows);
        LinearLayout zoom = new LinearLayout(container.getContext());
        zoom.addView(pressButton(FunSDK.TS("Zoom") + "-", pressed -> {
            if (controlListener != null) {
                controlListener.onZoomKey(ZOOM_OUT, pressed);
            }
        }));
        zoom.addView(pressButton(FunSDK.TS("Zoom") + "+", pressed -> {
            if (controlListener != null) {
                controlListener.onZoomKey(ZOOM_IN, pressed);
            }
        }));
        content.addView(zoom);
        speedButton = new Button(container.getContext());
        speedButton.setOnClickListener(v -> {
            if (controlListener != null) {
                // Asks for a value from 1 to MAX_SPEED; the picked number returns through
                // updateChannelState.
                controlListener.showNumberPickDialog(1, MAX_SPEED, true);
            }
        });
        showSpeed();
        content.addView(speedButton);
        container.addView(content);
        if (controlListener != null) {
            // The auto button is hidden only while the panel is open; hide shows it again.
            controlListener.setAutoButtonVisible(false);
        }
        if (stateListener != null) {
            stateListener.onPanelStateChanged(container, true);
        }
    }

    public void hide() {
        if (!isShowing()) {
            return;
        }
        // Does nothing when the panel is already closed, so listeners are not told twice.
        container.removeView(content);
        content = null;
        if (controlListener != null) {
            controlListener.setAutoButtonVisible(true);
        }
        if (stateListener != null) {
            stateListener.onPanelStateChanged(container, false);
            stateListener.refreshBottomButtons();
        }
    }

    /** The numbers picked in the dialog: the first is the new PTZ speed (1 .. 8). */
    public void updateChannelState(int first, int second, boolean flag) {
        // Only first is used and it is clamped: 12 becomes 8, 0 or -3 become 1, and 5 stays 5.
        speed = Math.max(1, Math.min(MAX_SPEED, first));
        showSpeed();
    }

    private void showSpeed() {
        // Before the first show the button does not exist yet, so only the field changes.
        if (speedButton != null) {
            speedButton.setText(FunSDK.TS("TR_PTZ_Speed") + " " + speed);
        }
    }

    private interface PressAction {
        void onPress(boolean pressed);
    }

    @SuppressLint("ClickableViewAccessibility")
    private Button pressButton(String text, PressAction action) {
        // Uses container's context, so this is only called from show after the container is set.
        Button button = new Button(container.getContext());
        button.setText(text);
        button.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                action.onPress(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                action.onPress(false);
            }
            // The touch is not consumed, so the button's normal pressed look and click handling
            // still run.
            return false;
        });
        return button;
    }
}
