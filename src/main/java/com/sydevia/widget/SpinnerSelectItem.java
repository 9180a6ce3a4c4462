/*
 * Builds a settings row in code: a title and a hidden tip on the left, and on the right an
 * optional text and a Spinner. The title comes from android:text in the layout attributes. The tip
 * and the right text start hidden, and callers show them through the public fields or getters.
 * Selection and enabled state are passed through to the Spinner.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Settings row: a title (android:text of the layout) with a tip line under it, and on the right
 * a choice list (Spinner) or, in its place, a text.
 */
public class SpinnerSelectItem extends LinearLayout {

    public TextView titleView;
    public TextView tipView;
    public TextView rightTextView;
    public Spinner spinner;

    public SpinnerSelectItem(Context context) {
        this(context, null);
    }

    public SpinnerSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Groups title and tip in a vertical column so the tip sits under the title.
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        tipView = new TextView(context);
        // Hidden until a caller fills and shows it.
        tipView.setVisibility(View.GONE);
        texts.addView(titleView);
        texts.addView(tipView);
        // Zero width with weight 1 makes the text column take the leftover width, pushing the
        // right text and spinner to the edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightTextView = new TextView(context);
        // Starts GONE while the spinner starts visible; callers swap their visibility to show the
        // text in the spinner's place.
        rightTextView.setVisibility(View.GONE);
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        spinner = new Spinner(context);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Reads only android:text, as index 0 of a one-element array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            // Recycling releases the TypedArray after the one value is read.
            a.recycle();
        }
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public TextView getTip() {
        return tipView;
    }

    public TextView getTvRight() {
        return rightTextView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the row does not disable its children, so the spinner is switched explicitly.
        spinner.setEnabled(enabled);
    }
}
