/*
 * Lets DevAbilityPresenter report whether the abilities were read, and reach the screen's activity
 * and its intent.
 */
package com.xm.kotlin.device.devset.ability.contract;

import android.app.Activity;

/** The ability list screen (second copy of the SDK sample), as DevAbilityPresenter drives it. */
public interface DevAbilityView {
    /** The abilities were read (true) or could not be. */
    void refresh(boolean success);

    Activity getActivity();
}
