package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import app.ui.binding.ActivityRegisterBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference that inflates the register screen binding.
 */
public final class BindingInflater extends FunctionReferenceImpl implements Function1<LayoutInflater, ActivityRegisterBinding> {
    public static final BindingInflater INSTANCE = new BindingInflater();

    /**
     * Arity 1, the owner class, the name "inflate" and its JVM signature describe the referenced
     * function. invoke below calls ActivityRegisterBinding.inflate directly.
     */
    public BindingInflater() {
        super(1, ActivityRegisterBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/xm/csee/databinding/ActivityRegisterBinding;", 0);
    }

    @Override
    public final ActivityRegisterBinding invoke(LayoutInflater p0) {
        return ActivityRegisterBinding.inflate(p0);
    }
}
