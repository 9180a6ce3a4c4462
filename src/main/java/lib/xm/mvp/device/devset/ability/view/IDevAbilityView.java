package lib.xm.mvp.device.devset.ability.view;

import android.app.Activity;

/** The ability list screen of the SDK sample, as XMDevAbilityPresenter drives it. */
public interface IDevAbilityView {
    /** The abilities were read (success) or could not be. */
    void onUpdateView(boolean success);

    Activity getActivity();
}
