/*
 * Long-press counterpart of the row click callback; returning true consumes the press.
 */
package app.listener;

import android.view.View;

/** Told which row of a list was long-pressed; true when the press was used. */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
