/*
 * Gives settings screens one way to read and write a control's value by view id, choosing the
 * conversion from the view's runtime class. The setters fall through from boolean to int to
 * String. Each returns false when no control on that path accepts the value, and a missing view is
 * ignored rather than raising an error.
 */
package app.main.config;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ui.controls.ListSelectItem;

/**
 * Reads and writes the value shown by a view of an activity, found by id: a switch or check box
 * (Boolean, or 1/0), a seek bar (its progress), a spinner (the value tagged to the selected
 * position, see BaseActivity.initSpinner), a ListSelectItem (its right switch) or a text view.
 */
public class ViewConfigManager {

    public void setEnable(Activity act, int id, boolean enable) {
        View v = act.findViewById(id);
        if (v != null) {
            v.setEnabled(enable);
        }
    }

    public void setVisible(Activity act, int id, boolean visible) {
        View v = act.findViewById(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isVisible(Activity act, int id) {
        View v = act.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * A view that is not a switch gets the value as 1 or 0. So a seek bar gets progress 1 or 0,
     * and a plain text view shows "1" or "0".
     */
    public boolean setValue(Activity act, int id, boolean value) {
        View v = act.findViewById(id);
        if (v instanceof CompoundButton) {
            ((CompoundButton) v).setChecked(value);
            return true;
        }
        return setValue(act, id, value ? 1 : 0);
    }

    public boolean setValue(Activity act, int id, int value) {
        View v = act.findViewById(id);
        if (v instanceof Spinner) {
            Object tag = v.getTag();
            // The tag is the int[] of item values, and the selection moves to the first position
            // holding value. For example, tag {10, 20, 30} with value 20 selects position 1. A
            // value not in the tag, or a spinner without such a tag, returns false and changes
            // nothing.
            if (tag instanceof int[]) {
                int[] values = (int[]) tag;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == value) {
                        ((Spinner) v).setSelection(i);
                        return true;
                    }
                }
            }
            return false;
        } else if (v instanceof SeekBar) {
            ((SeekBar) v).setProgress(value);
            return true;
        } else if (v instanceof CompoundButton) {
            ((CompoundButton) v).setChecked(value != 0);
            return true;
        } else if (v instanceof ListSelectItem) {
            ((ListSelectItem) v).setRightImage(value);
            return true;
        }
        return setValue(act, id, String.valueOf(value));
    }

    public boolean setValue(Activity act, int id, String value) {
        View v = act.findViewById(id);
        // A CompoundButton is a TextView too. It is excluded so that a switch never has its label
        // replaced by a number.
        if (v instanceof TextView && !(v instanceof CompoundButton)) {
            ((TextView) v).setText(value);
            return true;
        }
        return false;
    }

    /** Boolean for a switch, Integer for a spinner, seek bar or ListSelectItem, String for text. */
    public Object getValue(Activity act, int id) {
        View v = act.findViewById(id);
        // Switches are tested before the text branch for the same reason; otherwise a check box
        // would return its label.
        if (v instanceof CompoundButton) {
            return ((CompoundButton) v).isChecked();
        } else if (v instanceof Spinner) {
            Object tag = v.getTag();
            int pos = ((Spinner) v).getSelectedItemPosition();
            // A missing or out-of-range selection (position -1 when nothing is selected) gives
            // null rather than an exception.
            if (tag instanceof int[] && pos >= 0 && pos < ((int[]) tag).length) {
                return ((int[]) tag)[pos];
            }
            return null;
        } else if (v instanceof SeekBar) {
            return ((SeekBar) v).getProgress();
        } else if (v instanceof ListSelectItem) {
            return ((ListSelectItem) v).getRightValue();
        } else if (v instanceof EditText || v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        return null;
    }
}
