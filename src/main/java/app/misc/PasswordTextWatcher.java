/*
 * Strips white space from an edited text one character per callback. It relies on the watcher
 * being called again after each deletion, until no white space is left.
 */
package app.misc;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps white space out of a password field: spaces, tabs and line breaks typed or pasted into
 * the field are removed as they arrive.
 */
public class PasswordTextWatcher implements TextWatcher {

    public final EditText editText;

    public PasswordTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Scans from the end, so the index found is still valid when its character is deleted. For
        // "a b c", the space at index 3 goes first, and the nested call then removes the one at
        // index 1.
        for (int i = s.length() - 1; i >= 0; i--) {
            if (Character.isWhitespace(s.charAt(i))) {
                // Editing s again calls this watcher with the shorter text, which has no more.
                s.delete(i, i + 1);
                // Returning keeps this outer call from scanning on through text that the nested
                // calls have already changed.
                return;
            }
        }
    }
}
