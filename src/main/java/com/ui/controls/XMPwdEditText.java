/*
 * Adds an eye ImageView after the inherited field; tapping it flips passwordVisible and switches
 * the input type between hidden and visible password, keeping the cursor in place. A text watcher
 * calls checkMatch after each edit, which compares this row with paired and sets or clears the
 * error flag on both. bindWith pairs in one direction only, so both rows need it for edits in
 * either one to be checked.
 */
package com.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A password row: the field hides its text until the eye beside it is tapped. Two rows can be
 * paired (new password and its confirmation): while both hold text, a difference flags both as
 * wrong, and the flag clears once they match.
 */
public class XMPwdEditText extends XMEditText {

    public final ImageView eyeView;
    public boolean passwordVisible;
    public XMPwdEditText paired;

    public XMPwdEditText(Context context) {
        this(context, null);
    }

    public XMPwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before the eye exists, so the field starts hidden because passwordVisible is false.
        applyPasswordVisible();
        eyeView = new ImageView(context);
        eyeView.setImageResource(android.R.drawable.ic_menu_view);
        eyeView.setOnClickListener(v -> {
            passwordVisible = !passwordVisible;
            // Marks the eye as selected while the text is shown.
            eyeView.setSelected(passwordVisible);
            applyPasswordVisible();
        });
        addView(eyeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkMatch();
            }
        });
    }

    private void applyPasswordVisible() {
        // setInputType can move the cursor, so its position is saved and put back, clamped to the
        // text length.
        int start = editView.getSelectionStart();
        editView.setInputType(InputType.TYPE_CLASS_TEXT | (passwordVisible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (start >= 0) {
            editView.setSelection(Math.min(start, editView.getText().length()));
        }
    }

    /** Pairs this row with other for the match check (call it on both rows). */
    public void bindWith(XMPwdEditText other) {
        this.paired = other;
    }

    public void setMatchEditText(XMPwdEditText other) {
        bindWith(other);
    }

    public void setPairedEditText(XMPwdEditText other) {
        bindWith(other);
    }

    public void checkMatch() {
        if (paired == null) {
            return;
        }
        String mine = getEditText();
        String theirs = paired.getEditText();
        // An empty side never counts as a mismatch: "abc" against "" clears the flag, while "abc"
        // against "abd" sets it.
        boolean mismatch = !mine.isEmpty() && !theirs.isEmpty() && !mine.equals(theirs);
        setErrorVisible(mismatch);
        // The paired row's flag is set here too, so the row edited last decides the state of both.
        paired.setErrorVisible(mismatch);
    }
}
