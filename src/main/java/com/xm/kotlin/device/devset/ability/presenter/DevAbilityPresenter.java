/*
 * The constructor wraps the DevAbilityView in an IDevAbilityView that passes onUpdateView on as
 * refresh and hands back the same activity. loadAbilities sets the device id from the intent the
 * first time, then starts the read. The result arrives later through the wrapped view's refresh,
 * after which getCount gives the number of abilities read.
 */
package com.xm.kotlin.device.devset.ability.presenter;

import android.app.Activity;

import com.xm.kotlin.device.devset.ability.contract.DevAbilityView;

import lib.xm.mvp.device.devset.ability.presenter.XMDevAbilityPresenter;
import lib.xm.mvp.device.devset.ability.view.IDevAbilityView;

/**
 * The ability list of the second copy of the SDK sample: the same reading of the device's
 * "SystemFunction" as XMDevAbilityPresenter, for the device whose id came in the "devId" extra.
 */
public class DevAbilityPresenter extends XMDevAbilityPresenter {

    public DevAbilityPresenter(DevAbilityView view) {
        super(new IDevAbilityView() {
            @Override
            public void onUpdateView(boolean success) {
                view.refresh(success);
            }

            @Override
            public Activity getActivity() {
                return view.getActivity();
            }
        });
    }

    public void loadAbilities() {
        // The id is taken from the "devId" extra only while none is set; later calls reuse it,
        // even if the intent changes.
        if (deviceId == null) {
            setDevId(view.getActivity().getIntent().getStringExtra("devId"));
        }
        getDevAbility();
    }

    public int getCount() {
        return getAbilityCount();
    }
}
