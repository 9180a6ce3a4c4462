/*
 * The subclass supplies a binding inflate function and a view model class through the constructor.
 * onCreateContentView inflates the binding and fetches the view model from the host activity's
 * store, so fragments asking for the same class get one instance. onViewCreated then calls
 * initView, by which point binding and viewModel are both set.
 */
package com.sydevia.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.mobile.base.BaseFragment;

import kotlin.jvm.functions.Function3;

/**
 * Fragment built from a view binding, sharing the view model of its host activity (so the pages
 * of one screen see the same data). The subclass sets up its views in initView.
 */
public abstract class BaseVMFragment<B extends ViewBinding, VM extends ViewModel> extends BaseFragment {

    /**
     * Called with attachToParent false, because the fragment manager attaches the returned root
     * itself.
     */
    public final Function3<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ? extends B> inflater;
    public final Class<VM> viewModelClass;
    public B binding;
    public VM viewModel;

    public BaseVMFragment(Function3<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ? extends B> inflater, Class<VM> viewModelClass) {
        this.inflater = inflater;
        this.viewModelClass = viewModelClass;
    }

    public abstract void initView();

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        binding = inflater.invoke(layoutInflater, container, false);
        // requireActivity throws if the fragment is not attached; at this point in the lifecycle
        // it is attached.
        viewModel = new ViewModelProvider(requireActivity()).get(viewModelClass);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    public B getBinding() {
        return binding;
    }

    public VM getViewModel() {
        return viewModel;
    }
}
