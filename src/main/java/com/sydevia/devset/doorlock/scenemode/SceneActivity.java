/*
 * Lists three door-lock scene options. Choosing pass or no-disturb slides a SceneFragment into
 * fragment_content, picked by view id in onOptionSelected. The two fragments are cached in fields
 * with types 0 and 1 and are tagged " pass" and "no_disturb". A back press first goes to the
 * fragment in the container, so it can ask to keep unsaved changes. After a state restore, the
 * cached fragments are found again by tag, and whatever sits in the container is removed.
 */
package com.sydevia.devset.doorlock.scenemode;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import androidx.fragment.app.FragmentTransaction;

import app.main.devset.doorlock.scenemode.ScenePresenter;
import app.main.devset.doorlock.scenemode.ScenePresenterImpl;
import app.main.devset.base.BaseActivity;
import app.module.device.devconfig.BasePresenterView;

public class SceneActivity extends BaseActivity<ScenePresenter> implements BasePresenterView{
    /**
     * Created on first selection and reused afterwards; recovered by tag in
     * onRestoreInstanceState.
     */
    public SceneFragment passFragment;
    public SceneFragment noDisturbFragment;

    public ListSelectItem noneItem;
    public ListSelectItem passItem;
    public ListSelectItem noDisturbItem;

    /**
     * A tap on an item's right part is turned into a click on the whole item, so both parts lead
     * to the same action.
     */
    public ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem v, View view) {
            v.performClick();
        }
    };

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.doorlock_scene_act);

        initViews();
    }

    public final void initViews() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        noneItem = findViewById(R.id.scene_none);
        passItem = findViewById(R.id.scene_pass);
        noDisturbItem = findViewById(R.id.scene_no_disturb);

        // The activity itself is each item's click listener.
        noneItem.setOnClickListener(this);
        passItem.setOnClickListener(this);
        noDisturbItem.setOnClickListener(this);

        noneItem.setOnRightClick(rightClickListener);
        passItem.setOnRightClick(rightClickListener);
        noDisturbItem.setOnRightClick(rightClickListener);
    }

    @Override
    public void onDeviceStatusChanged(boolean isOnline) {
        super.onDeviceStatusChanged(isOnline);
    }

    @Override
    public void onOptionSelected(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The same slide animations are used for entering, exiting and popping.
        ft.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in, R.anim.quick_right_out);
        // Added before the switch, so each committed replace can be undone by a back press.
        ft.addToBackStack(null);

        switch (id) {
            case R.id.scene_none:
                // The transaction is begun but not committed, so the container does not change.
                break;

            case R.id.scene_pass:
                if (passFragment == null) {
                    passFragment = SceneFragment.newInstance(0);
                }
                // The leading space in " pass" must match the tag used in onRestoreInstanceState.
                ft.replace(R.id.fragment_content, passFragment, " pass");
                ft.commit();
                break;

            case R.id.scene_no_disturb:
                if (noDisturbFragment == null) {
                    noDisturbFragment = SceneFragment.newInstance(1);
                }
                ft.replace(R.id.fragment_content, noDisturbFragment, "no_disturb");
                ft.commit();
                break;

            default:
                // Any other id commits the transaction without a replace.
                ft.commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The cast holds because this class only ever puts SceneFragment into fragment_content.
        SceneFragment sceneFragment = (SceneFragment) fm.findFragmentById(R.id.fragment_content);

        // With no visible, attached fragment, back behaves as it does by default.
        if (sceneFragment == null || sceneFragment.isHidden() || !sceneFragment.isAdded()) {
            super.onBackPressed();
        } else {
            // The fragment returns false when it has nothing unsaved, and then the default back
            // handling pops it.
            if (!sceneFragment.handleBackPress()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();

        if (savedInstanceState != null) {
            // Restores the cached references, so later selections reuse the recreated fragments
            // instead of making duplicates.
            passFragment = (SceneFragment) fm.findFragmentByTag(" pass");
            noDisturbFragment = (SceneFragment) fm.findFragmentByTag("no_disturb");
        }

        // Clears the restored container, so the screen comes back showing the option list.
        if (fm.findFragmentById(R.id.fragment_content) != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fm.findFragmentById(R.id.fragment_content));
            ft.commit();
        }
    }

    @Override
    public void onConnectStateChanged(boolean isConn) {

    }

    @Override
    public ScenePresenter createPresenter() {
        return new ScenePresenterImpl();
    }
}
