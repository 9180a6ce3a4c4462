/*
 * Supplies one shared function object that turns a LayoutInflater into an
 * ActivityForgetPasswordBinding by calling the binding's generated inflate method, for code that
 * expects a one-argument Kotlin function.
 */
package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import app.ui.binding.ActivityForgetPasswordBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BindingInflater extends Lambda<ActivityForgetPasswordBinding> implements Function1<LayoutInflater, ActivityForgetPasswordBinding> {
/**
 * It holds no state, so a single shared instance serves every caller.
 */
public static final BindingInflater INSTANCE = new BindingInflater();

@Override
public final ActivityForgetPasswordBinding invoke(LayoutInflater layoutInflater) {
    return ActivityForgetPasswordBinding.inflate(layoutInflater);
}

public BindingInflater() {
    // Arity 1: invoke takes the one LayoutInflater that
    // ActivityForgetPasswordBinding.inflate needs.
    super(1);
}
}
