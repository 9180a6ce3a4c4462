/*
 * Gives widget code the TtCalendar attribute array under a name of its own, pointing to the same
 * array as R.styleable.TtCalendar.
 */
package app.widget.attrs;

import com.mobile.lite.R;

/** The attribute sets (styleables) of the calendar widgets. */
public final class Styles {

    public static final int[] TtCalendar = R.styleable.TtCalendar;

    private Styles() {
    }
}
