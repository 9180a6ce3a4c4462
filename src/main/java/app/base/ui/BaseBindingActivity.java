/*
 * Base screen that runs a fixed setup in onActivityCreated. It inflates the binding through the
 * supplied function and makes its root the content, obtains the view model from a
 * ViewModelProvider scoped to this activity, applies the optional full-screen and swipe-back
 * hooks, and calls initView last. Subclasses override the boolean hooks to switch features on,
 * while onResultCode and OnFunSDKResult are empty defaults.
 */
package app.base.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.lib.MsgContent;

import app.base.BaseActivity;
import app.misc.StatusBarUtils;
import kotlin.jvm.functions.Function1;

/**
 * Screen built from a view binding and backed by a view model. The subclass passes the binding's
 * inflate function and the view model class to the constructor, and sets up its views in
 * initView, when getBinding() and getViewModel() are ready.
 */
public abstract class BaseBindingActivity<B extends ViewBinding, VM extends ViewModel> extends BaseActivity {

    public final Function1<? super LayoutInflater, ? extends B> inflater;
    public final Class<VM> viewModelClass;
    public B binding;
    public VM viewModel;

    public BaseBindingActivity(Function1<? super LayoutInflater, ? extends B> inflater, Class<VM> viewModelClass) {
        this.inflater = inflater;
        this.viewModelClass = viewModelClass;
    }

    /** Sets up the views; called once the binding and the view model exist. */
    public abstract void initView();

    /** Whether the screen has a view model; without one getViewModel() stays null. */
    public boolean hasViewModel() {
        return viewModelClass != null;
    }

    /** Whether the content is laid out under a translucent status bar. */
    public boolean isFullScreen() {
        return false;
    }

    /** Whether a quick swipe to the right over the screen closes it. */
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must come first, because every later step and initView read binding.
        binding = inflater.invoke(getLayoutInflater());
        setContentView(binding.getRoot());
        if (hasViewModel()) {
            // The provider hands back the same instance across configuration changes of this
            // activity, so state kept in the view model outlives a rotation.
            viewModel = new ViewModelProvider(this).get(viewModelClass);
        }
        if (isFullScreen()) {
            StatusBarUtils.setTranslucent(this);
        }
        if (enableSwipeBack()) {
            // Touches on the root view go to this activity as the listener.
            binding.getRoot().setOnTouchListener(this);
        }
        initView();
    }

    public B getBinding() {
        return binding;
    }

    public VM getViewModel() {
        return viewModel;
    }

    @Override
    public void onResultCode(int viewId) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Returns 0 without handling anything; subclasses that receive SDK results override it.
        return 0;
    }
}
