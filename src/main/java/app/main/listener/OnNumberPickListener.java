/*
 * Single callback with the two confirmed numbers and the switch state.
 */
package app.main.listener;

/**
 * Told when the user confirms the two numbers (and the switch) of a NumberPickDialog.
 */
public interface OnNumberPickListener {
    void onNumberPicked(int first, int second, boolean flag);
}
