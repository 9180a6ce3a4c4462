/*
 * Adds nothing of its own: the constructor hands the binding inflater function and the view-model
 * class unchanged to BaseBindingActivity, so subclasses get that base's behaviour under this name.
 */
package app.core.base;

import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.viewbinding.ViewBinding;

import app.base.ui.BaseBindingActivity;
import kotlin.jvm.functions.Function1;

/**
 * Binding and view-model screen of the account screens (register, e-mail link, forgotten
 * password): the same base as BaseBindingActivity, under the name these screens use.
 */
public abstract class BaseActivity<B extends ViewBinding, VM extends ViewModel> extends BaseBindingActivity<B, VM> {

    public BaseActivity(Function1<? super LayoutInflater, ? extends B> inflater, Class<VM> viewModelClass) {
        super(inflater, viewModelClass);
    }
}
