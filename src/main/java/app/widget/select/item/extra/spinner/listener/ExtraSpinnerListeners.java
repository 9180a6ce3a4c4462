/*
 * Holds the callback interface for a setting row's choice list, called with the chosen entry's
 * position, its text and its value of type T.
 */
package app.widget.select.item.extra.spinner.listener;

/** The listeners of the choice list (ExtraSpinner) of a setting row. */
public final class ExtraSpinnerListeners {
    private ExtraSpinnerListeners() {
    }

    /** Told when the user picks an entry: its place in the list, its text and its value. */
    public interface OnExtraSpinnerItemListener<T> {
        void onItemSelected(int position, String name, T value);
    }
}
