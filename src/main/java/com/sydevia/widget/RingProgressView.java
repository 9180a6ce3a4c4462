package com.sydevia.widget;

/**
 * Ring showing a progress.
 */
public class RingProgressView extends android.view.View {
}
