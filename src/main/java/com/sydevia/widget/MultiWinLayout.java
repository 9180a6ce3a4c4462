package com.sydevia.widget;

/**
 * Layout splitting the live view into several play windows.
 */
public class MultiWinLayout extends android.view.ViewGroup {
}
