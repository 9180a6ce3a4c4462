/*
 * Wraps ActivityRegisterBinding.inflate as a Kotlin one-argument function from LayoutInflater to
 * the binding, so code that takes a Function1 can use it. It holds no state, so the shared
 * INSTANCE can serve every caller.
 */
package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import app.ui.binding.ActivityRegisterBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Function object that inflates the register screen binding.
 */
public final class RegisterBindingInflater extends Lambda<ActivityRegisterBinding> implements Function1<LayoutInflater, ActivityRegisterBinding> {
    public static final RegisterBindingInflater INSTANCE = new RegisterBindingInflater();

    /**
     * Arity 1: invoke takes one argument. invoke below calls ActivityRegisterBinding.inflate
     * directly.
     */
    public RegisterBindingInflater() {
        super(1);
    }

    @Override
    public final ActivityRegisterBinding invoke(LayoutInflater p0) {
        return ActivityRegisterBinding.inflate(p0);
    }
}
