/*
 * Overrides setVisibility to notify the one registered listener after the change has been applied.
 */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener when its visibility is set, so that a title bar can
 * re-centre its title when its right-hand area appears.
 */
public class CanListenerLinearLayout extends LinearLayout {
    public interface OnVisibleListener {
        void onVisibleChanged(int visibility);
    }

    private OnVisibleListener visibleListener;

    public CanListenerLinearLayout(Context context) {
        super(context);
    }

    public CanListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibleListener(OnVisibleListener listener) {
        visibleListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener runs after the superclass call, so it sees the new visibility already in
        // effect. It is told on every call, even when the value does not change.
        super.setVisibility(visibility);
        // With no listener set, the view behaves like a plain LinearLayout.
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(visibility);
        }
    }
}
