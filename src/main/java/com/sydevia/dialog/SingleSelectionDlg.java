/*
 * Shows items as an AlertDialog single-choice list with selected pre-marked; a tap stores the
 * text, tells the OnSelectListener and closes the list.
 */
package com.sydevia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of texts of which one is chosen; the choice goes to the OnSelectListener.
 */
public class SingleSelectionDlg extends DialogFragment {

    public interface OnSelectListener {
        void onSelect(String s);
    }

    /**
     * Held as given, so changes made to the list before the dialog is built show in it.
     */
    private final List<String> items;
    private String selected;
    private OnSelectListener listener;

    public SingleSelectionDlg() {
        this(new ArrayList<>());
    }

    public SingleSelectionDlg(ArrayList<String> items) {
        this.items = items;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** The text shown as chosen when the list opens. */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] texts = items.toArray(new String[0]);
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(texts, items.indexOf(selected), (dialog, which) -> {
                    // The listener gets the text, not its position, so duplicate texts cannot be
                    // told apart.
                    selected = texts[which];
                    if (listener != null) {
                        listener.onSelect(selected);
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
