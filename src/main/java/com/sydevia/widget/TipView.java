package com.sydevia.widget;

/**
 * Tip strip shown over the live view.
 */
public class TipView extends android.widget.LinearLayout {
}
