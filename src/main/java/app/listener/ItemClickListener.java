/*
 * Callback for a tap on a list row, given the view and the row's position.
 */
package app.listener;

import android.view.View;

/** Told which row of a list was clicked, and which view of it. */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
