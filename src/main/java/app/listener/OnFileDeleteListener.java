/*
 * Callback with a type and the row position when a row's delete button is pressed.
 */
package app.listener;

/**
 * Told when the delete button of a row of a file list is pressed.
 */
public interface OnFileDeleteListener {
    void onDelete(int type, int position);
}
