/*
 * Builds and drives the on-screen menus that switch a fisheye video player between installation
 * and display modes: a 360 menu with install and mode buttons, and a 180 menu with its own mode
 * buttons. The layout is inflated once in the two-argument constructor, and each button reports to
 * onButtonClick or onClick. Those handlers push the chosen mode into the shared
 * AbstractVideoPlayer and mark the selection by clearing a button group to 0 and setting the
 * chosen button to 1. setFishShow picks which menu to show from per-device preferences, and
 * shouldExpandMenu decides whether it opens expanded or collapsed. The installMode field filters
 * which tagged mode buttons are visible through updateChildVisibility.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.media.PlayVideoWnd;
import com.xmgl.vrsoft.VRSoftGLView;

import app.base.util.SharedPrefsHelper;
import app.playback.AbstractVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class SwitchFishEyeView extends LinearLayout implements
        ButtonCheck.OnButtonClickListener, View.OnClickListener, VRSoftGLView.OnVRSoftListener {
    public Context context;
    public View rootView;
    public AbstractVideoPlayer player;
    public LinearLayout otherModeLayout, controls180Layout, fish180Layout,
            leftControlsLayout, modeLayout;
    public ImageView fish180OpenImg, fish180CloseImg, fishInstallImg,
            fishInstallCloseImg;
    public ScaleAnimation showAnimation, hideAnimation;
    public ButtonCheck installLeftBtn, installTopBtn, modeBallBtn,
            modeRectangleBtn, modeHatBtn, modeBowlBtn, modeCylinderBtn,
            mode4rBtn, mode2rBtn, modeO5rBtn, modeL2rBtn, modeBowlRightBtn,
            fish180BallBtn, fish180RectangleBtn, fish180CylinderBtn,
            fish1804rBtn, fish1803rBtn;
    public RelativeLayout switchPanel;
    /**
     * Stamped again only on the first call of shouldExpandMenu; later calls measure their
     * one-second window from that stamp.
     */
    public long lastExpandTime = SystemClock.uptimeMillis();
    /**
     * Set to true by showFish and showFish180 and read by toggleSwitch, which does nothing while
     * it is false.
     */
    public boolean menuShown = false;           // if menu is visible
    public boolean firstOpen = true;            // first time the menu expands on open

    /**
     * Read by hideFish180Menu: when true and the 180 controls are showing, hiding puts the player
     * back into display mode 5 first.
     */
    public boolean fish180Expanded = false;     // fish180 limited to the rectangle mode

    /**
     * Tags of the mode buttons that stay visible in each install state. setVisible uses
     * allFishTags for install mode 0, fishTagsWithMode for install mode 1 in 360 mode and
     * fishTags180 for install mode 1 otherwise, comparing each view's String tag parsed as an int.
     */
    public final static ArrayList<Integer> allFishTags = new ArrayList<>(7);
    public final static ArrayList<Integer> fishTags180 = new ArrayList<>(2);
    public final static ArrayList<Integer> fishTagsWithMode = new ArrayList<>(5);

    public AbstractVideoPlayer getPlayer() {
        return player;
    }

    static {
        allFishTags.add(0);
        allFishTags.add(8);
        allFishTags.add(9);
        allFishTags.add(2);
        allFishTags.add(3);
        allFishTags.add(7);
        allFishTags.add(6);

        fishTags180.add(0);
        fishTags180.add(5);
        fishTags180.add(8);
        fishTags180.add(2);
        fishTags180.add(6);

        fishTagsWithMode.add(0);
        fishTagsWithMode.add(5);
        fishTagsWithMode.add(8);
        fishTagsWithMode.add(2);
        fishTagsWithMode.add(6);
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    /**
     * Shows or removes one tagged view by looking its tag up in the list for the current install
     * state. For example, a view tagged "9" is VISIBLE while installMode is 0, since allFishTags
     * holds 9, but GONE while installMode is 1, since neither other list holds it. Any installMode
     * other than 0 or 1, such as the initial -1, leaves listTags null and hides every tagged view.
     * The tag must be a String holding an integer, or the cast or parseInt throws.
     */
    private void setVisible(View v) {
        List<Integer> listTags = null;
        if (installMode == 0) {
            listTags = allFishTags;
        } else if (installMode == 1) {
            if (is360Mode)
                listTags = fishTagsWithMode;
            else
                listTags = fishTags180;
        }

        boolean visible = false;
        if (listTags != null) {
            for (Integer it : listTags) {
                if (Integer.parseInt((String) v.getTag()) == it) {
                    visible = true;
                    break;
                }
            }
        }

        if (visible) {
            v.setVisibility(VISIBLE);
        } else {
            v.setVisibility(GONE);
        }
    }

    /**
     * hide the fish180 panel
     */
    @Override
    public void onVRSoftEvent(int index, int val) {
        // Any VR event, whatever its index and value, collapses the 180 mode panel back to its
        // open icon; showFish180 registers this view as the listener.
        fish180Layout.setVisibility(GONE);
        fish180OpenImg.setVisibility(VISIBLE);
    }

    public void hideFish180Menu() {
        // Checked before the hides below, because afterwards controls180Layout is no longer
        // VISIBLE and the test could not pass.
        if (controls180Layout.getVisibility() == VISIBLE && fish180Expanded)
            player.setDisplayMode(5);
        fish180Layout.setVisibility(GONE);
        controls180Layout.setVisibility(GONE);
        fish180OpenImg.setVisibility(GONE);
    }

    public void setInstallButtonValues(int value) {
        installLeftBtn.setBtnValue(value);
        installTopBtn.setBtnValue(value);
    }

    /**
     * Sets the five 180-menu buttons, and none of the 360 mode or install buttons, to one value;
     * callers pass 0 to clear them before marking a selection.
     */
    public void setAllButtonValues(int value) {
        fish180BallBtn.setBtnValue(value);
        fish180RectangleBtn.setBtnValue(value);
        fish180CylinderBtn.setBtnValue(value);
        fish1804rBtn.setBtnValue(value);
        fish1803rBtn.setBtnValue(value);
    }

    /**
     * Sets all ten 360 mode buttons to one value; both bowl buttons are included, so clearing with
     * 0 unmarks whichever one is shown.
     */
    public void setModeButtonValues(int value) {
        modeBallBtn.setBtnValue(value);
        modeRectangleBtn.setBtnValue(value);
        modeHatBtn.setBtnValue(value);
        modeBowlBtn.setBtnValue(value);
        modeCylinderBtn.setBtnValue(value);
        mode4rBtn.setBtnValue(value);
        mode2rBtn.setBtnValue(value);
        modeL2rBtn.setBtnValue(value);
        modeO5rBtn.setBtnValue(value);
        modeBowlRightBtn.setBtnValue(value);
    }

    /**
     * Removes the whole install and mode menu with GONE, including the collapsed icon and the
     * wall-close view, whereas hideFishInstall only folds the switch panel to INVISIBLE and keeps
     * the open icon.
     */
    public void hideFishInstallPanel() {
        leftControlsLayout.setVisibility(GONE);
        fishInstallImg.setVisibility(GONE);
        fishInstallCloseImg.setVisibility(GONE);
        rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(GONE);
        switchPanel.setVisibility(GONE);
        switchPanel.startAnimation(hideAnimation);
    }

    /**
     * change fish180 menu display mode
     */
    public void setFish180Expanded(boolean expand) {
        this.fish180Expanded = expand;
        setAllButtonValues(0);
        // Expanded mode forces the rectangle view (display mode 5), marks its button and hides the
        // other modes, so the 180 menu offers only that mode. Collapsed shows the other modes
        // again without changing the player's mode. Either way, showFish180 re-evaluates expansion
        // and registers the listeners.
        if (expand) {
            if (player != null)
                player.setDisplayMode(5);
            setFish180ModeSel(5);
            otherModeLayout.setVisibility(GONE);
        } else {
            otherModeLayout.setVisibility(VISIBLE);
        }
        showFish180();
    }

    /**
     * refresh selection
     */
    public void refreshSelection() {
        // Rebuilds both selections from the player's current state before showing the menu;
        // setFishInstallSel also re-filters the mode buttons if the player's install mode differs
        // from installMode.
        setModeButtonValues(0);
        setFishModeSel(player.getDisplayMode());

        setInstallButtonValues(0);
        setFishInstallSel(player.getInstallMode());

        showFish();
    }

    /**
     * Returns true when the manifest flag allows expansion and either this is the first call or
     * the first call was less than one second ago. For example, with the first call at 5000 ms, a
     * call at 5600 ms returns true and one at 6200 ms returns false, because lastExpandTime is not
     * moved forward after the first call. When the flag reads false, every call returns false and
     * firstOpen stays true.
     */
    public boolean shouldExpandMenu() {
        // stays enabled when the application info can't be read
        boolean expand = true;
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when the key is absent, so a missing entry disables
            // expansion.
            expand = appInfo.metaData.getBoolean("EXPAND_FISHEYE_MENU_WHENOPEN");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (expand) {
            if (firstOpen) {
                firstOpen = false;
                lastExpandTime = SystemClock.uptimeMillis();
                return true;
            } else {
                long now = SystemClock.uptimeMillis();
                if (lastExpandTime + 1000L > now)
                    return true;
            }
        }
        return false;
    }

    /**
     * shows the fish180 menu
     */
    public void showFish180() {
        // Besides showing the 180 menu, hooks this view up as the player's VR event listener and
        // gesture listener, so VR events collapse the mode panel and a fling can leave rectangle
        // mode.
        setFish180Visible();
        menuShown = true;
        if (player != null) {
            player.setOnVRSoftListener(this);
            player.setViewGestureListener(gestureListener);
        }
    }

    /**
     * shows the install & mode menu
     */
    public void showFish() {
        // Unlike showFish180, registers no listeners with the player.
        setFishVisible();
        menuShown = true;
    }

    @Override
    public boolean onButtonClick(ButtonCheck v, final boolean isCheck) {
        // Each handled button first clears its whole group, then tells the player the new mode;
        // isCheck is not read. Returns true for the ids below and false for any other id.
        switch (v.getId()) {
            // install
            case R.id.fish_install_left:
                // Switching installation resets the view to display mode 0 and marks the ball
                // button. Only a real change of installMode re-filters the mode buttons.
                // modeBowlBtn is hidden after the filter runs, so this overrides whatever the
                // filter decided for it.
                setInstallButtonValues(0);
                setModeButtonValues(0);
                player.setInstallMode(1);
                player.setDisplayMode(0);
                modeBallBtn.setBtnValue(1);
                if (installMode != 1) {
                    installMode = 1;
                    updateChildVisibility(modeLayout);
                    modeBowlBtn.setVisibility(GONE);
                }
                break;
            // Mirrors the left case with install mode 0, hiding modeBowlRightBtn instead of
            // modeBowlBtn after the filter runs.
            case R.id.fish_install_top:
                setInstallButtonValues(0);
                setModeButtonValues(0);
                player.setInstallMode(0);
                player.setDisplayMode(0);
                modeBallBtn.setBtnValue(1);
                if (installMode != 0) {
                    installMode = 0;
                    updateChildVisibility(modeLayout);
                    modeBowlRightBtn.setVisibility(GONE);
                }
                break;
            // mode
            case R.id.fish_mode_ball:
                setModeButtonValues(0);
                player.setDisplayMode(0);
                break;
            case R.id.fish_mode_hat:
                setModeButtonValues(0);
                player.setDisplayMode(1);
                break;
            case R.id.fish_mode_bowl:
                setModeButtonValues(0);
                player.setDisplayMode(2);
                break;
            case R.id.fish_mode_bowl_right:
                setModeButtonValues(0);
                player.setDisplayMode(2);
                break;
            case R.id.fish_mode_cylinder:
                setModeButtonValues(0);
                player.setDisplayMode(3);
                break;
            case R.id.fish_mode_rectangle:
                setModeButtonValues(0);
                player.setDisplayMode(5);
                break;
            case R.id.fish_mode_4r:
                setModeButtonValues(0);
                player.setDisplayMode(7);
                break;
            case R.id.fish_mode_2r:
                setModeButtonValues(0);
                player.setDisplayMode(6);
                break;
            case R.id.fish_mode_O5R:
                setModeButtonValues(0);
                player.setDisplayMode(8);
                break;
            case R.id.fish_mode_l2R:
                setModeButtonValues(0);
                player.setDisplayMode(9);
                break;
            // fish 180
            case R.id.fish180_ball:
                setAllButtonValues(0);
                player.setDisplayMode(0);
                break;
            case R.id.fish180_rectangle:
                setAllButtonValues(0);
                player.setDisplayMode(5);
                break;
            case R.id.fish180_cylinder:
                setAllButtonValues(0);
                player.setDisplayMode(3);
                break;
            case R.id.fish180_4r:
                setAllButtonValues(0);
                player.setDisplayMode(7);
                break;
            case R.id.fish180_3r:
                setAllButtonValues(0);
                player.setDisplayMode(10);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Marks the 180 button matching a display mode without clearing the others, so callers clear
     * first with setAllButtonValues(0). Any mode outside 0, 3, 5, 7 and 10 leaves nothing marked.
     */
    public void setFish180ModeSel(int displayMode) {
        // update selection
        switch (displayMode) {
            case 0:
                fish180BallBtn.setBtnValue(1);
                break;
            case 5:
                fish180RectangleBtn.setBtnValue(1);
                break;//矩形
            case 3:
                fish180CylinderBtn.setBtnValue(1);
                break;//长条
            case 7:
                fish1804rBtn.setBtnValue(1);
                break;
            case 10:
                fish1803rBtn.setBtnValue(1);
                break;
            default:
                break;
        }
    }

    /**
     * Expanded shows the mode panel; collapsed shows only the controls strip with the open icon.
     * controls180Layout is VISIBLE in both cases, which hideFish180Menu and the fling handler
     * test.
     */
    public void setFish180Visible() {
        if (shouldExpandMenu()) {
            fish180Layout.setVisibility(VISIBLE);
            controls180Layout.setVisibility(VISIBLE);
            fish180OpenImg.setVisibility(GONE);
        } else {
            fish180Layout.setVisibility(GONE);
            controls180Layout.setVisibility(VISIBLE);
            fish180OpenImg.setVisibility(VISIBLE);
        }
    }

    /**
     * Marks the install button for the given mode (0 top, 1 left) and keeps installMode in step
     * with it, re-filtering the mode buttons only when the value changes. Values other than 0 and
     * 1 change nothing, and callers clear the install buttons first.
     */
    public void setFishInstallSel(int mode) {
        switch (mode) {
            case 0:
                installTopBtn.setBtnValue(1);
                rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
                if (installMode != 0) {
                    installMode = 0;
                    updateChildVisibility(modeLayout);
                    modeBowlRightBtn.setVisibility(GONE);
                }
                break;
            case 1:
                installLeftBtn.setBtnValue(1);
                rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
                if (installMode != 1) {
                    installMode = 1;
                    updateChildVisibility(modeLayout);
                    // In 360 mode, the left installation hides both install buttons and the left
                    // bowl button, so no install choice is offered. Otherwise both install buttons
                    // are shown again and the right-hand bowl button is dropped.
                    if (is360Mode) {
                        installTopBtn.setVisibility(GONE);
                        modeBowlBtn.setVisibility(GONE);
                        installLeftBtn.setVisibility(GONE);
                    } else {
                        installTopBtn.setVisibility(VISIBLE);
                        modeBowlRightBtn.setVisibility(GONE);
                        installLeftBtn.setVisibility(VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts at -1, so the first selection of either install mode counts as a change and runs the
     * filter; while it is -1, setVisible hides every tagged mode button.
     */
    public int installMode = -1;

    /**
     * Same pattern as setFish180ModeSel for the 360 buttons. Mode 2 marks both bowl buttons
     * because the install cases hide one or the other. Any mode not listed, such as 4 or 10, marks
     * nothing.
     */
    public void setFishModeSel(int displayMode) {
        // update selection
        switch (displayMode) {
            case 0:
                modeBallBtn.setBtnValue(1);
                break; // 球形
            case 1:
                modeHatBtn.setBtnValue(1);
                break; // 帽型
            case 2:
                modeBowlBtn.setBtnValue(1);
                modeBowlRightBtn.setBtnValue(1);
                break; // 碗型
            case 3:
                modeCylinderBtn.setBtnValue(1);
                break; // 柱形
            case 5:
                modeRectangleBtn.setBtnValue(1);
                break; // 矩形
            case 7:
                mode4rBtn.setBtnValue(1);
                break; // 4R
            case 6:
                mode2rBtn.setBtnValue(1);
                break; // 2R
            case 8:
                modeO5rBtn.setBtnValue(1);
                break; // O5R
            case 9:
                modeL2rBtn.setBtnValue(1);
                break; // l2R
            default:
                break;
        }
    }

    /**
     * Walks the layout tree. An untagged ViewGroup is searched further, a tagged ViewGroup is
     * shown or hidden as one unit by setVisible without looking inside, and an untagged leaf view
     * is never touched. A null layout is ignored.
     */
    public final void updateChildVisibility(ViewGroup layout) {
        if (layout == null)
            return;

        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (child.getTag() == null) {
                    updateChildVisibility((ViewGroup) child);
                } else {
                    setVisible(child);
                }
            } else {
                if (child.getTag() != null) {
                    setVisible(child);
                }
            }
        }
    }

    /**
     * Leaves player, context and every view field null; only the two-argument constructor inflates
     * the menus that the other methods use.
     */
    public SwitchFishEyeView(Context context) {
        super(context);
    }

    /**
     * Set by setFishShow from the device's network type. It changes the tag list used in install
     * mode 1, the buttons shown by setFishInstallSel and the install mode forced when the switch
     * panel opens.
     */
    public boolean is360Mode = false;

    /**
     * Chooses which menu to show from two preference flags keyed by the device id and channel
     * number joined as text. The 360 flag wins when both are set, and with neither set nothing is
     * shown and menuShown stays false. 360 mode is turned on only when DataCenter reports net type
     * 21 for the device, and the player is given the same value.
     */
    public void setFishShow(String devId, int chnId) {
        if (SharedPrefsHelper.getInstance(context).getBoolean("is_fish_sw_360" + devId + chnId, false)) {
            if (DataCenter.getInstance().getDeviceNetType(devId) == 21) {
                is360Mode = true;
                player.set360Mode(true);
            } else {
                is360Mode = false;
                player.set360Mode(false);
            }
            showFish();
        } else if (SharedPrefsHelper.getInstance(context).getBoolean("is_fish_sw_180" + devId + chnId, false)) {
            showFish180();
        }
    }

    /**
     * Collapsed hides the switch panel with INVISIBLE rather than GONE, so it keeps its space
     * while toggleSwitch and hideFishInstall still see it as not VISIBLE.
     */
    public void setFishVisible() {
        if (shouldExpandMenu()) {
            fishInstallImg.setVisibility(GONE);
            fishInstallCloseImg.setVisibility(VISIBLE);
            switchPanel.setVisibility(VISIBLE);
            leftControlsLayout.setVisibility(VISIBLE);
            rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
        } else {
            leftControlsLayout.setVisibility(VISIBLE);
            fishInstallImg.setVisibility(VISIBLE);
            fishInstallCloseImg.setVisibility(GONE);
            rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
            switchPanel.setVisibility(INVISIBLE);
        }
    }

    /**
     * context must be set before initViews, which reads it to inflate the layout.
     */
    public SwitchFishEyeView(Context context, AbstractVideoPlayer player) {
        super(context);
        this.player = player;
        this.context = context;
        initViews();
    }

    /**
     * Inflates with a null parent and then adds the result as a child of this layout, so layout
     * parameters come from addView rather than the XML root. Every view is looked up once here and
     * kept in a field for the other methods.
     */
    private void initViews() {
        rootView = ((LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.switchfisheye, null);

        otherModeLayout = (LinearLayout) rootView
                .findViewById(R.id.fish180_other_mode);

        controls180Layout = (LinearLayout) rootView
                .findViewById(R.id.fish_controls180);
        /*
         * init fish180 menu
         */
        fish180Layout = rootView.findViewById(R.id.fish180_ll);
        fish180OpenImg = rootView.findViewById(R.id.fish180_open);
        fish180CloseImg = rootView.findViewById(R.id.fish180_close);
        fish180BallBtn = (ButtonCheck) rootView
                .findViewById(R.id.fish180_ball);
        fish180RectangleBtn = (ButtonCheck) rootView
                .findViewById(R.id.fish180_rectangle);
        fish180CylinderBtn = (ButtonCheck) rootView
                .findViewById(R.id.fish180_cylinder);
        fish1804rBtn = rootView.findViewById(R.id.fish180_4r);
        fish1803rBtn = rootView.findViewById(R.id.fish180_3r);

        fish180OpenImg.setOnClickListener(this);
        fish180CloseImg.setOnClickListener(this);
        fish180BallBtn.setOnButtonClick(this);
        fish180RectangleBtn.setOnButtonClick(this);
        fish180CylinderBtn.setOnButtonClick(this);
        fish1804rBtn.setOnButtonClick(this);
        fish1803rBtn.setOnButtonClick(this);

        /*
         * init fish install & mode menu
         */

        leftControlsLayout = (LinearLayout) rootView
                .findViewById(R.id.fish_controls_left);
        // The 360 controls are looked up inside leftControlsLayout, so these ids must sit under
        // fish_controls_left in the layout.
        switchPanel = (RelativeLayout) leftControlsLayout
                .findViewById(R.id.fish_switch);
        fishInstallImg = (ImageView) leftControlsLayout
                .findViewById(R.id.fish_install);
        fishInstallCloseImg = (ImageView) leftControlsLayout
                .findViewById(R.id.fish_install_close);

        installLeftBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_install_left);
        installTopBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_install_top);

        modeBallBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_ball);
        modeRectangleBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_rectangle);
        modeHatBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_hat);
        modeBowlBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_bowl);
        modeCylinderBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_cylinder);
        mode4rBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_4r);
        mode2rBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_2r);

        modeO5rBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_O5R);

        modeL2rBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_l2R);

        modeLayout = (LinearLayout) leftControlsLayout
                .findViewById(R.id.fish_mode_ll);
        modeBowlRightBtn = (ButtonCheck) leftControlsLayout
                .findViewById(R.id.fish_mode_bowl_right);

        fishInstallImg.setOnClickListener(this);
        fishInstallCloseImg.setOnClickListener(this);
        installLeftBtn.setOnButtonClick(this);
        installTopBtn.setOnButtonClick(this);
        modeBallBtn.setOnButtonClick(this);
        modeRectangleBtn.setOnButtonClick(this);
        modeHatBtn.setOnButtonClick(this);
        modeBowlBtn.setOnButtonClick(this);
        modeCylinderBtn.setOnButtonClick(this);
        mode4rBtn.setOnButtonClick(this);
        mode2rBtn.setOnButtonClick(this);
        modeO5rBtn.setOnButtonClick(this);
        modeL2rBtn.setOnButtonClick(this);
        modeBowlRightBtn.setOnButtonClick(this);

        addView(rootView);
        // Both animations scale only horizontally, from the left edge since no pivot is given,
        // over 120 ms.
        showAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
        hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f);
        showAnimation.setDuration(120);
        hideAnimation.setDuration(120);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fish180_open:
                // Reopening the 180 panel resyncs its selection from the player, since the mode
                // may have changed while it was collapsed, for example by a fling.
                fish180Layout.setVisibility(VISIBLE);
                fish180OpenImg.setVisibility(GONE);
                setAllButtonValues(0);
                setFish180ModeSel(player.getDisplayMode());
                break;
            case R.id.fish180_close:
                fish180Layout.setVisibility(GONE);
                fish180OpenImg.setVisibility(VISIBLE);
                break;
            case R.id.fish_install:
                fishInstallImg.setVisibility(GONE);
                fishInstallCloseImg.setVisibility(VISIBLE);
                switchPanel.setVisibility(VISIBLE);
                setModeButtonValues(0);
                // In 360 mode, the player is forced to install mode 1 before it is read back, so
                // setFishInstallSel selects the left installation then.
                if (is360Mode)
                    player.setInstallMode(1);
                setFishModeSel(player.getDisplayMode());
                setInstallButtonValues(0);
                setFishInstallSel(player.getInstallMode());
                switchPanel.startAnimation(showAnimation);
                break;
            case R.id.fish_install_close:
                fishInstallImg.setVisibility(VISIBLE);
                fishInstallCloseImg.setVisibility(GONE);
                switchPanel.setVisibility(INVISIBLE);
                switchPanel.startAnimation(hideAnimation);
                break;
            default:
                break;
        }
    }

    /**
     * Every callback returns false, so no gesture is consumed here.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A single-finger fling while the 180 controls are showing moves the player from
            // rectangle mode (5) to ball mode (0); any other display mode is left alone.
            if (e2.getPointerCount() == 1
                    && controls180Layout.getVisibility() == VISIBLE
                    && player.getDisplayMode() == 5) {
                player.setDisplayMode(0);
            }
            return false;
        }
    };

    public void setPlayerCallback(
            final PlayVideoWnd.WndContentState playViewState, final OnClickListener l) {

        // Only forwards the state and click listener to the player.
        player.setPlayTouchClicks(playViewState, l);
    }

    /** Opens the shown menu's switch panel, or closes it when open (nothing while no menu shows). */
    public void toggleSwitch() {
        if (!menuShown) {
            return;
        }
        // Reopening goes through setFishVisible, so the panel expands only when shouldExpandMenu
        // returns true at that moment; otherwise the collapsed state is shown again.
        if (switchPanel.getVisibility() == VISIBLE) {
            hideFishInstall();
        } else {
            setFishVisible();
        }
    }

    public void hideFishInstall() {
        // Does nothing when the panel is already hidden, so the hide animation does not replay.
        if (switchPanel.getVisibility() == VISIBLE) {
            switchPanel.setVisibility(INVISIBLE);
            fishInstallCloseImg.setVisibility(GONE);
            fishInstallImg.setVisibility(VISIBLE);
            switchPanel.startAnimation(hideAnimation);
        }
    }
}
