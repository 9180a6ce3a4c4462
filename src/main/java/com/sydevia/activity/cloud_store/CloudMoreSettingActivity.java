/*
 * A settings screen with one sync switch whose state belongs to the view model. initView asks the
 * view model to load the state, copies each LiveData value onto the switch's selected flag, and
 * passes clicks back to it. The switch is never toggled locally, so it changes only when the view
 * model posts a new value.
 */
package com.sydevia.activity.cloud_store;

import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;

import com.lib.FunSDK;
import com.sydevia.activity.cloud_store.viewmodel.CloudMoreSettingViewModel;

import androidx.lifecycle.Observer;

import app.base.ui.BaseBindingActivity;

import app.ui.binding.CloudMoreSettingBinding;

public final class CloudMoreSettingActivity extends BaseBindingActivity<CloudMoreSettingBinding, CloudMoreSettingViewModel> {

    public CloudMoreSettingActivity() {
        super(BindingInflater.INSTANCE, CloudMoreSettingViewModel.class);
    }

    public static final void finishActivity(CloudMoreSettingActivity this$0) {
        this$0.finish();
    }

    public static final void updateSwitchState(CloudMoreSettingActivity this$0, Boolean it) {
        ImageView imageView = this$0.getBinding().ivSwitch;
        imageView.setSelected(it.booleanValue());
    }

    public static final void onSwitchClicked(CloudMoreSettingActivity this$0, View view) {
        CloudMoreSettingViewModel viewModel = this$0.getViewModel();
        if (viewModel != null) {
            // Sends the selected state as it is shown at click time, before any change.
            viewModel.requestModifySwitch(this$0, view.isSelected());
        }
    }

    @Override
    public void initView() {
        CloudMoreSettingBinding binding = getBinding();
        binding.xTitleBar.setTitleText(FunSDK.TS("TR_CLOUD_Cloud_Disk_More_Settings"));
        binding.xTitleBar.setTitleColor(-16777216);
        binding.xTitleBar.setLeftClick(() -> {
            finishActivity(this);
        });
        CloudMoreSettingViewModel viewModel = getViewModel();
        if (viewModel != null) {
            // Loading starts before the observer is attached; LiveData hands its latest value to
            // an observer when it becomes active, so a value set in between is not lost.
            viewModel.loadSyncState(this);
        }
        CloudMoreSettingViewModel stateViewModel = getViewModel();
        if (stateViewModel != null) {
            LiveData observable = stateViewModel.getSyncState();
            if (observable != null) {
                observable.observe(this, (Observer<Boolean>) given0 -> {
                    updateSwitchState(this, given0);
                });
            }
        }
        binding.ivSwitch.setOnClickListener(given0 -> {
            onSwitchClicked(this, given0);
        });
    }
}
