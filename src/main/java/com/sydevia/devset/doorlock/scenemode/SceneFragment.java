/*
 * Settings screen for one door-lock scene, picked by the "type" argument: 0 is titled with
 * Channel_Mode and 1 with Scene_Ignore_Mode. newInstance stores the type in the arguments, and
 * onCreate reads it before onCreateContentView sets the title. The title's back button goes
 * through the activity's onBackPressed, which calls handleBackPress. When changed is true, a
 * dialog asks to save before the fragment is popped. The right icon calls doSave, and taps on a
 * time item's right part are forwarded to that item's own click.
 */
package com.sydevia.devset.doorlock.scenemode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.dialog.DialogHelper;

public class SceneFragment extends BaseFragment implements View.OnClickListener {
    public View rootView;
    public ListSelectItem validTimeItem, invalidTimeItem;
    /**
     * 0 or 1; any other value leaves the layout's default title.
     */
    public int sceneType;
    /**
     * Read by handleBackPress; reset to false in onCreate.
     */
    public boolean changed = false;

    public ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem v, View view) {
            v.performClick();
        }
    };

    /**
     * The type goes in the arguments bundle, so a fragment recreated by the framework keeps it.
     */
    public static SceneFragment newInstance(int type) {
        SceneFragment fragment = new SceneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.doorlock_scene_fra, container, false);
        initViews(rootView);
        return rootView;
    }

    public final void initViews(View view) {
        XTitleBar titleBar = view.findViewById(R.id.dev_set_title);
        switch (sceneType) {
            case 0:
                titleBar.setTitleText(FunSDK.TS("Channel_Mode"));
                break;
            case 1:
                titleBar.setTitleText(FunSDK.TS("Scene_Ignore_Mode"));
                break;
        }

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Routed through the activity, so the unsaved-change check runs here just as it
                // does for the hardware back key.
                mActivity.onBackPressed();
            }
        });

        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                doSave();
            }
        });

        validTimeItem = view.findViewById(R.id.valid_time);
        invalidTimeItem = view.findViewById(R.id.invalid_time);

        validTimeItem.setOnClickListener(this);
        invalidTimeItem.setOnClickListener(this);

        validTimeItem.setOnRightClick(rightClickListener);
        invalidTimeItem.setOnRightClick(rightClickListener);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, so the fragment must be built with newInstance.
        sceneType = getArguments().getInt("type");
        changed = false;
    }

    /**
     * Asks to save unsaved changes before leaving.
     *
     * @return true if the back press was consumed
     */
    public boolean handleBackPress() {
        if (changed) {
            // OK pops the back stack at once; no cancel action is given, so cancelling leaves the
            // fragment in place.
            DialogHelper.showOkCancelDialog(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStackImmediate();
                }
            }, null);
            // Returning true consumes the press, so the activity does not pop while the dialog is
            // open.
            return true;
        }
        return false;
    }

    public final void doSave() {

    }
}
