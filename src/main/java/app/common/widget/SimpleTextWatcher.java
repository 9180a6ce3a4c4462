/*
 * Adapts TextWatcher to one abstract callback: the two in-progress hooks stay empty, and
 * afterTextChanged forwards the finished text as a String.
 */
package app.common.widget;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that hands over only the new text, once each change is done. */
public abstract class SimpleTextWatcher implements TextWatcher {

    /** The whole text after a change. */
    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // only the finished change is reported, from afterTextChanged
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // only the finished change is reported, from afterTextChanged
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable arrives as the empty string, so subclasses never receive null.
        onTextChanged(s == null ? "" : s.toString());
    }
}
