/*
 * An abstract base whose only member makes onCleared public; the override adds nothing beyond the
 * super call.
 */
package app.alarm.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Base of the app's view models.
 */
public abstract class BaseViewModel extends ViewModel {

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
