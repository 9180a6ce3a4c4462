/*
 * Wraps ActivityInputVfCodeBinding.inflate as a one-argument Kotlin function shared through
 * INSTANCE, which InputVFCodeActivity hands to its base class constructor.
 */
package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import app.ui.binding.ActivityInputVfCodeBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ViewBindingInflater extends Lambda<ActivityInputVfCodeBinding>
        implements Function1<LayoutInflater, ActivityInputVfCodeBinding> {
    /**
     * Holds no state, so one instance serves every activity that needs this binding.
     */
    public static final ViewBindingInflater INSTANCE = new ViewBindingInflater();

    @Override
    public final ActivityInputVfCodeBinding invoke(LayoutInflater inflater) {
        return ActivityInputVfCodeBinding.inflate(inflater);
    }

    /**
     * Arity 1: invoke takes the one LayoutInflater that the binding's inflate method needs.
     */
    public ViewBindingInflater() {
        super(1);
    }
}
