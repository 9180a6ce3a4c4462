/*
 * Uses the platform's default progress-bar style attribute in indeterminate mode, so it always
 * spins rather than showing a level.
 */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The round "loading" spinner of the players and the upgrade page. */
public class CircularProgressView extends ProgressBar {

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        // Both constructors end here, so every instance gets this style attribute and
        // indeterminate mode.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
