/*
 * Shows and edits a device's key-press settings: a long-press switch and a short-press switch,
 * each with four toggle rows shown only while its switch is on. initLayout inflates the layout and
 * binds every view in initViews. requestConfig asks the presenter for the current config, and
 * setKeyConfig loads switches, rows and panel visibility from it. Any tap on a switch or a row
 * calls saveSettings, which reads the whole current screen state and hands it to the presenter's
 * saveKeyConfig. For that reason all views must be bound before any callback runs; showSaveSuccess
 * then shows a short toast.
 */
package com.sydevia.devset.idr.keymanager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.main.devset.base.BaseActivity;
import app.xworld.devset.idr.keymanager.KeyManagerPresenter;
import app.xworld.devset.idr.keymanager.KeyManagerView;

public class KeyManagerActivity extends BaseActivity<KeyManagerPresenter> implements KeyManagerView {
    public ButtonCheck longPressSwitch;
    public ButtonCheck shortPressSwitch;

    /**
     * Row order is hint tone, record, snap, ap, and this order must match the long-press boolean
     * array built in saveSettings and read in setKeyConfig.
     */
    public ListSelectItem[] longPressItems;
    /**
     * Same order as the long-press rows, except that index 3 is the msg row instead of ap.
     */
    public ListSelectItem[] shortPressItems;

    public ViewGroup longPressLayout;
    public ViewGroup shortPressLayout;

    @Override
    public KeyManagerPresenter createPresenter() {
        return new KeyManagerPresenter(this);
    }

    public final void initViews() {
        longPressSwitch = findViewById(R.id.long_press);
        shortPressSwitch = findViewById(R.id.short_press);

        // Both arrays hold exactly four rows because saveSettings reads indices 0 to 3 directly.
        // setKeyConfig also indexes its incoming arrays up to these lengths, so a config array
        // shorter than four would throw.
        longPressItems = new ListSelectItem[4];
        longPressItems[0] = findViewById(R.id.long_press_hintTone);
        longPressItems[1] = findViewById(R.id.long_press_record);
        longPressItems[2] = findViewById(R.id.long_press_snap);
        longPressItems[3] = findViewById(R.id.long_press_ap);

        shortPressItems = new ListSelectItem[4];
        shortPressItems[0] = findViewById(R.id.short_press_hintTone);
        shortPressItems[1] = findViewById(R.id.short_press_record);
        shortPressItems[2] = findViewById(R.id.short_press_snap);
        shortPressItems[3] = findViewById(R.id.short_press_msg);

        longPressLayout = findViewById(R.id.long_press_rl);
        shortPressLayout= findViewById(R.id.short_press_rl);

        XTitleBar titleBar = findViewById(R.id.key_manager_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        longPressSwitch.setOnButtonClick(new ButtonCheck.OnButtonClickListener(){

            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean b) {
                // b is the state before the tap. When b is true the switch is turning off, so the
                // panel is hidden on a white background; when b is false it is turning on, so the
                // panel is shown on a transparent one.
                if (b) {
                    setViewVisibility(R.id.long_press_ll,View.GONE);
                    longPressLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }else {
                    setViewVisibility(R.id.long_press_ll,View.VISIBLE);
                    longPressLayout.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                }
                // b is the state before the tap: the new state is set before saving it.
                buttonCheck.setChecked(!b);
                saveSettings();
                return false;
            }
        });


        for(int i = 0;i < longPressItems.length;i++) {
            // Each row saves the full configuration immediately, not just its own value.
            longPressItems[i].setOnRightClick((listSelectItem, flag) -> saveSettings());
        }

        shortPressSwitch.setOnButtonClick(new ButtonCheck.OnButtonClickListener(){

            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean b) {
                if (b) {
                    setViewVisibility(R.id.short_press_ll,View.GONE);
                    shortPressLayout.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    setViewVisibility(R.id.short_press_ll,View.VISIBLE);
                    shortPressLayout.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                }

                // As with the long-press switch, the new state must be set before saveSettings
                // reads isChecked.
                buttonCheck.setChecked(!b);
                saveSettings();
                return false;
            }
        });

        for(int i = 0;i < shortPressItems.length;i++) {
            shortPressItems[i].setOnRightClick((listSelectItem, flag) -> saveSettings());
        }
    }

    public final void saveSettings(){
        // Arguments go short-press switch, short-press rows, long-press switch, long-press rows; a
        // row counts as on only when its right value is exactly 1.
        presenter.saveKeyConfig(getDevId(),-1,
                shortPressSwitch.isChecked(),new boolean[]{shortPressItems[0].getRightValue()==1,
                        shortPressItems[1].getRightValue()==1,
                        shortPressItems[2].getRightValue()==1,
                        shortPressItems[3].getRightValue()==1},
                longPressSwitch.isChecked(),new boolean[]{longPressItems[0].getRightValue()==1,
                        longPressItems[1].getRightValue()==1,
                        longPressItems[2].getRightValue()==1,
                        longPressItems[3].getRightValue()==1}
        );
    }


    @Override
    public void initLayout(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState);
        setContentView(R.layout.idrset_keymanager_act);
        initViews();
    }

    @Override
    public void showSaveSuccess() {
        Toast.makeText(this,FunSDK.TS("Save_Success"),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setKeyConfig(boolean snapNoteOn, boolean[] snapArray, boolean recordNoteOn, boolean[] recordArray) {
        // Only visibility changes for the short-press panel here, while the long-press branch
        // below also sets the background.
        if (snapNoteOn) {
            setViewVisibility(R.id.short_press_ll,View.VISIBLE);
        } else {
            setViewVisibility(R.id.short_press_ll,View.GONE);
        }

        // Matches the click listener's mapping once its pre-tap argument is inverted: on means
        // visible with a transparent background, and off means hidden on white.
        if (recordNoteOn) {
            setViewVisibility(R.id.long_press_ll,View.VISIBLE);
            longPressLayout.setBackgroundColor(getResources().getColor(R.color.white_transparent));
        }else {
            setViewVisibility(R.id.long_press_ll,View.GONE);
            longPressLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        longPressSwitch.setChecked(recordNoteOn);
        shortPressSwitch.setChecked(snapNoteOn);

        // snapArray fills the short-press rows and recordArray the long-press rows, as 1 for true
        // and 0 for false.
        for (int i = 0; i < shortPressItems.length; i++) {
            shortPressItems[i].setRightImage(snapArray[i]?1:0);
        }

        for (int i = 0; i < longPressItems.length; i++) {
            longPressItems[i].setRightImage(recordArray[i]?1:0);
        }
    }

    @Override
    public void requestConfig(boolean refresh) {
        // The refresh flag is ignored; the same request is sent every time.
        presenter.getConfig(getDevId(),0);
    }
}
