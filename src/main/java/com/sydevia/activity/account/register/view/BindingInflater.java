package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import com.xm.csee.databinding.ActivityForgetPasswordBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Singleton passed to BaseActivity to inflate this screen's binding.
 */
public final class BindingInflater extends FunctionReferenceImpl implements Function1<LayoutInflater, ActivityForgetPasswordBinding> {
public static final BindingInflater INSTANCE = new BindingInflater();

@Override
public final ActivityForgetPasswordBinding invoke(LayoutInflater layoutInflater) {
    return ActivityForgetPasswordBinding.inflate(layoutInflater);
}

public BindingInflater() {
    // Arity 1, owner class, method name and JVM signature of
    // ActivityForgetPasswordBinding.inflate, which invoke calls.
    super(1, ActivityForgetPasswordBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/xm/csee/databinding/ActivityForgetPasswordBinding;", 0);
}
}
