/*
 * Turns a keypad layout into a number entry for presets. The digit keys insert at the cursor of a
 * field that accepts no typing, and a watcher keeps the number within 1..255. Back and clear edit
 * the field, and the two action buttons hand the number to the presenter. bind must run once
 * before any click, with a root that holds every view it looks up. dialog is never assigned here,
 * so cancel closes something only when a caller has set it.
 */
package app.core.devset.preset.popup;

import android.app.Dialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;

import app.base.BaseActivity;
import app.core.devset.preset.contract.PresetPresenter;

/**
 * "More presets" popup of the preset grid: a keypad to type a preset number (1 to 255), then go
 * to that preset or save the camera's position under it. The number may lie beyond the presets
 * the grid shows.
 */
public class MorePresetView {
    public static final int MAX_PRESET_ID = 255;

    public View rootView;
    public Dialog dialog;
    public EditText presetInput;
    public PresetPresenter presenter;
    /**
     * Index i holds the button for digit i; the same index is stored as its tag.
     */
    public BtnColorBK[] keyButtons = new BtnColorBK[10];

    public void bind(View root, PresetPresenter presetPresenter) {
        rootView = root;
        presenter = presetPresenter;
        BaseActivity.translateViewTexts((ViewGroup) root);
        int[] keyIds = {R.id.btn_keypad_0, R.id.btn_keypad_1, R.id.btn_keypad_2, R.id.btn_keypad_3,
                R.id.btn_keypad_4, R.id.btn_keypad_5, R.id.btn_keypad_6, R.id.btn_keypad_7,
                R.id.btn_keypad_8, R.id.btn_keypad_9};
        for (int i = 0; i < keyButtons.length; i++) {
            keyButtons[i] = rootView.findViewById(keyIds[i]);
            // The click handler reads this tag back as the digit to insert, so one listener body
            // serves all ten keys.
            keyButtons[i].setTag(i);
            keyButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSelectionEnd gives -1 when the field has no cursor; clamping to 0 makes
                    // the digit go in front.
                    int at = Math.max(0, presetInput.getSelectionEnd());
                    presetInput.getEditableText().insert(at, String.valueOf(v.getTag()));
                }
            });
        }
        // Assigned after the key listeners are set, which is fine because they only read it when
        // clicked.
        presetInput = rootView.findViewById(R.id.et_preset_input);
        // Digits come only from the keypad.
        presetInput.setInputType(InputType.TYPE_NULL);
        presetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A digit that takes the number out of 1..255 (or a lone 0) is taken back.
                if (s.length() > 0) {
                    // Only digits can reach the field, so the parse cannot fail; every step is
                    // checked, so the value never grows past 255 before it is trimmed.
                    int number = Integer.parseInt(s.toString());
                    if (number == 0 || number > MAX_PRESET_ID) {
                        int at = presetInput.getSelectionEnd();
                        // The digit just inserted, left of the cursor, is removed. For example,
                        // "25" plus "6" at the end gives at 3, so delete(2, 3) restores "25". The
                        // delete fires this watcher again, and that pass stops because the number
                        // is back in range.
                        s.delete(Math.max(0, at - 1), Math.max(1, at));
                        Toast.makeText(rootView.getContext(), FunSDK.TS("TR_Preset_Range"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        ImageView backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the character left of the cursor; at the start (0) or with no cursor
                // (-1) nothing is deleted.
                int at = presetInput.getSelectionEnd();
                if (at > 0) {
                    presetInput.getEditableText().delete(at - 1, at);
                }
            }
        });
        ImageView clearButton = rootView.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text passes the watcher without a check, since it only parses non-empty
                // text.
                presetInput.setText("");
            }
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        rootView.findViewById(R.id.btn_ctrl_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 stands for nothing typed, so the presenter is only called with a number from 1
                // to 255.
                int presetId = typedPresetId();
                if (presetId > 0) {
                    presenter.turnToPreset(presetId);
                }
            }
        });
        rootView.findViewById(R.id.btn_add_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes through the presenter's addPreset, which names the preset and checks
                // that the camera may move.
                int presetId = typedPresetId();
                if (presetId > 0) {
                    presenter.addPreset(presetId);
                }
            }
        });
    }

    /** The typed number, or 0 (with a tip) when nothing was typed. */
    private int typedPresetId() {
        String text = presetInput.getText().toString();
        if (text.isEmpty()) {
            Toast.makeText(rootView.getContext(), FunSDK.TS("TR_Input_Preset_Empty_Tip"), Toast.LENGTH_LONG).show();
            return 0;
        }
        // The watcher has kept the text to digits with a value of at most 255, so this parse is in
        // range.
        return Integer.parseInt(text);
    }
}
