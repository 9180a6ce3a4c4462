package com.sydevia.widget;

/**
 * Arrow drawn over the live view.
 */
public class ArrowView extends android.view.View {
}
