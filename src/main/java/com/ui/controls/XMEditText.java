/*
 * Builds a horizontal row holding one single-line EditText that fills the width, and copies
 * android:hint and android:inputType from the row's attributes onto it. The hint and the field's
 * first text colours are kept, so setHintVisible and setErrorVisible can bring them back.
 * errorVisible records the current flag for isErrorVisible. XMPwdEditText extends this class and
 * uses editView and getEditText directly.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text field row: an EditText (getEditView) read and written as a String, which can be made
 * read-only, lose its hint, and be flagged as wrong (red text). The row's android:hint and
 * android:inputType go to the field.
 */
public class XMEditText extends LinearLayout {

    public final EditText editView;
    public final CharSequence hint;
    public final ColorStateList normalColors;
    public boolean errorVisible;

    public XMEditText(Context context) {
        this(context, null);
    }

    public XMEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        editView = new EditText(context);
        editView.setSingleLine(true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        hint = a.getText(0);
        // Without an inputType attribute, the field takes plain text.
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();
        editView.setHint(hint);
        editView.setInputType(inputType);
        // Read before any error colour is applied; this is what setErrorVisible(false) puts back.
        normalColors = editView.getTextColors();
        addView(editView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public EditText getEditView() {
        return editView;
    }

    /** The text typed, never null. */
    public String getEditText() {
        return editView.getText() == null ? "" : editView.getText().toString();
    }

    public void setEditText(String text) {
        editView.setText(text);
        // Moves the cursor to the end of the new text; a null text leaves the selection as it is.
        if (text != null) {
            editView.setSelection(editView.getText().length());
        }
    }

    public void setEditable(boolean editable) {
        // Focus is switched together with the enabled state, so a read-only field cannot take
        // focus; passing true turns both focus modes back on.
        editView.setEnabled(editable);
        editView.setFocusable(editable);
        editView.setFocusableInTouchMode(editable);
    }

    public void setHintVisible(boolean visible) {
        // Null hides the hint; the hint read in the constructor is restored later.
        editView.setHint(visible ? hint : null);
    }

    /** Shows the text in red while the input is flagged as wrong. */
    public void setErrorVisible(boolean visible) {
        errorVisible = visible;
        if (visible) {
            editView.setTextColor(Color.RED);
        } else {
            editView.setTextColor(normalColors);
        }
    }

    /**
     * Behaves exactly like setErrorVisible.
     */
    public void setErrorState(boolean error) {
        setErrorVisible(error);
    }

    public boolean isErrorVisible() {
        return errorVisible;
    }
}
