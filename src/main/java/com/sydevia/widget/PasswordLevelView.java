/*
 * Shows password strength below an input: the layout is inflated into this frame, and updateLevel
 * colours three bars and sets a level label. An empty or null password greys all bars and clears
 * the label. Otherwise PasswordUtils.level picks an index that selects both the colour and the
 * name key passed to FunSDK.TS.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.lite.R;

import app.misc.PasswordUtils;
import app.ui.binding.PasswordLevelBinding;

/**
 * Strength of the password being typed (view_password_level): one, two or three bars lit for a
 * low, middle or high level (PasswordUtils.level), with its name; nothing for an empty password.
 */
public class PasswordLevelView extends FrameLayout {

    public static final int COLOR_OFF = Color.LTGRAY;
    /**
     * Indexed by level: low, middle, high. All lit bars take the colour of the current level, not
     * each bar its own.
     */
    public static final int[] LEVEL_COLORS = {Color.RED, Color.rgb(0xFF, 0xA5, 0x00), Color.rgb(0x2E, 0xA0, 0x43)};
    /**
     * Keys handed to FunSDK.TS for the label text, in the same order as LEVEL_COLORS.
     */
    public static final String[] LEVEL_NAMES = {"Intelligent_level_Low", "Intelligent_level_Middle", "Intelligent_level_Height"};

    public final PasswordLevelBinding binding;
    public final TextView levelText;

    public PasswordLevelView(Context context) {
        this(context, null);
    }

    public PasswordLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = PasswordLevelBinding.inflate(LayoutInflater.from(context), this, true);
        levelText = binding.getRoot().findViewById(R.id.tvPasswordLevel);
        // Starts in the empty state, with all bars grey and no label.
        updateLevel("");
    }

    public void updateLevel(String password) {
        View[] bars = {binding.view1, binding.view2, binding.view3};
        // Cleared first so the empty case leaves no stale label.
        levelText.setText("");
        if (password == null || password.isEmpty()) {
            for (View bar : bars) {
                bar.setBackgroundColor(COLOR_OFF);
            }
            return;
        }
        // The result indexes LEVEL_COLORS and LEVEL_NAMES, so it must be 0, 1 or 2.
        int level = PasswordUtils.level(password);
        for (int i = 0; i < bars.length; i++) {
            // Bars up to and including the level are lit: level 1 lights bars 0 and 1 in orange
            // and leaves bar 2 grey.
            bars[i].setBackgroundColor(i <= level ? LEVEL_COLORS[level] : COLOR_OFF);
        }
        levelText.setText(FunSDK.TS(LEVEL_NAMES[level]));
    }
}
