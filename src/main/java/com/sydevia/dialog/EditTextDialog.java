/*
 * Builds a rounded white card in code: title, optional content, a single-line EditText, an example
 * line, a tip line and cancel and confirm buttons. The setters store into fields; those for input
 * text, tip, tip colour and confirm state also update the live views when they exist, so they work
 * both before showing and while the dialog is open. Edits are mirrored into inputText and
 * forwarded to the OnTextChangedListener; confirm dismisses and then hands the text to
 * EditTextCallback and OnConfirmListener. onStart makes the window transparent and 85% of the
 * screen wide.
 */
package com.sydevia.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

import app.common.widget.SimpleTextWatcher;

/**
 * The dialog that asks one line of text (a name, a code ...): a title, an optional explaining
 * text, the input field with its hint and an example, a tip under it, and cancel / confirm.
 * Confirm hands the text to the callback and to the confirm listener.
 */
public class EditTextDialog extends DialogFragment {

    /** Told the text when the user confirms. */
    public interface EditTextCallback {
        void onTextEntered(String text);
    }

    /** Told the text when the user confirms. */
    public interface OnConfirmListener {
        void onConfirm(String text);
    }

    /** Told each time the text changes. */
    public interface OnTextChangedListener {
        void afterTextChanged(Editable s);
    }

    private String titleText;
    private String contentText;
    private String hintText;
    private String exampleText;
    private String tipText;
    private String inputText = "";
    /**
     * 0 or less means no length filter is installed.
     */
    private int maxLength;
    /**
     * Boxed so that null means keep the TextView's default colour; confirmColor works the same way
     * for the confirm button.
     */
    private Integer tipColor;
    /**
     * Read when the confirm button is built and updated live by setConfirmButtonState.
     */
    private boolean confirmEnabled = true;
    private Integer confirmColor;
    private EditTextCallback editTextCallback;
    private OnConfirmListener confirmListener;
    private OnTextChangedListener textWatcher;

    /**
     * These three are null before onCreateView and after onDestroyView; every setter checks them
     * before touching a view.
     */
    private TextView tipView;
    private EditText editText;
    private Button confirmButton;

    public void setTitleText(String title) {
        titleText = title;
    }

    public void setContentText(String content) {
        contentText = content;
    }

    public void setHintText(String hint) {
        hintText = hint;
    }

    /** The text the field starts with. */
    public void setDefaultText(String text) {
        setInputText(text);
    }

    public void setInputText(String text) {
        // Null becomes the empty string, so inputText is never null and inputText.length() always
        // has a value.
        inputText = text == null ? "" : text;
        if (editText != null) {
            editText.setText(inputText);
            // Puts the caret at the end of the new text.
            editText.setSelection(inputText.length());
        }
    }

    public String getInputText() {
        // While the view exists the live field wins; otherwise the last stored or typed text is
        // returned.
        return editText != null ? editText.getText().toString() : inputText;
    }

    public void setExampleText(String example) {
        exampleText = example;
    }

    public void setTipText(String tip) {
        tipText = tip;
        if (tipView != null) {
            tipView.setText(tip);
            // An empty or null tip hides the line instead of leaving a blank gap.
            tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        }
    }

    /** The colour of the tip (e.g. red while the text is refused). */
    public void setTextColor(int color) {
        tipColor = color;
        if (tipView != null) {
            tipView.setTextColor(color);
        }
    }

    public void setConfirmButtonState(boolean enabled, int color) {
        confirmEnabled = enabled;
        confirmColor = color;
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
            confirmButton.setTextColor(color);
        }
    }

    /** What DialogHelper passes as the input limit: the most characters the text may have. */
    public void setInputType(int limit) {
        // Stores the same maxLength as setMaxLength; either value takes effect only when the view
        // is next built.
        maxLength = limit;
    }

    public void setMaxLength(int length) {
        maxLength = length;
    }

    public void setEditTextCallback(EditTextCallback callback) {
        editTextCallback = callback;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public void setTextWatcher(OnTextChangedListener watcher) {
        textWatcher = watcher;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Sizes are in dp scaled by the density: with a density of 2, pad is 40 px and the corner
        // radius 20 px.
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (20 * d);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * d);
        root.setBackground(bg);

        root.addView(text(titleText, 17, Gravity.CENTER));
        root.addView(text(contentText, 14, Gravity.START));
        editText = new EditText(requireContext());
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // With no hint the example is used as the hint; the example line below then stays hidden,
        // so the example appears only once.
        editText.setHint(!TextUtils.isEmpty(hintText) ? hintText : exampleText);
        // The filter is installed before setText, so a longer start text is cut to maxLength.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setText(inputText);
        editText.setSelection(editText.getText().length());
        // The watcher is added after setText, so the starting text does not reach textWatcher.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }

            @Override
            public void onTextChanged(String text) {
                // Keeps inputText equal to the typed text, so getInputText still returns it once
                // onDestroyView has cleared editText.
                inputText = text;
            }
        });
        root.addView(editText);
        // The example line shows only when both an example and a hint are set; otherwise text()
        // gets null and hides it.
        root.addView(text(exampleText != null && !TextUtils.isEmpty(hintText) ? exampleText : null, 12, Gravity.START));
        tipView = text(tipText, 12, Gravity.START);
        if (tipColor != null) {
            tipView.setTextColor(tipColor);
        }
        root.addView(tipView);

        LinearLayout buttons = new LinearLayout(requireContext());
        Button cancel = new Button(requireContext());
        cancel.setText(FunSDK.TS("cancel"));
        cancel.setOnClickListener(v -> dismiss());
        confirmButton = new Button(requireContext());
        confirmButton.setText(FunSDK.TS("confirm"));
        confirmButton.setEnabled(confirmEnabled);
        if (confirmColor != null) {
            confirmButton.setTextColor(confirmColor);
        }
        confirmButton.setOnClickListener(v -> {
            // Both listeners get the same string, the callback first and the confirm listener
            // second, after dismiss is requested.
            String text = editText.getText().toString();
            dismiss();
            if (editTextCallback != null) {
                editTextCallback.onTextEntered(text);
            }
            if (confirmListener != null) {
                confirmListener.onConfirm(text);
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    private TextView text(String value, int sizeSp, int gravity) {
        TextView tv = new TextView(requireContext());
        tv.setText(value);
        tv.setTextSize(sizeSp);
        tv.setGravity(gravity);
        // Empty or null values give a GONE view, so optional lines take no space.
        tv.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        return tv;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 85% of the screen width: on a 1080 px wide screen the dialog is 918 px. The
                // transparent window lets the rounded corners of the card show.
                window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.85F),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the views with the view makes the setters store values only until the view is
        // built again.
        tipView = null;
        editText = null;
        confirmButton = null;
        super.onDestroyView();
    }
}
