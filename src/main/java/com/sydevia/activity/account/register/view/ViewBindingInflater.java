package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import com.xm.csee.databinding.ActivityInputVfCodeBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin function object that inflates this screen's binding. Its single INSTANCE is handed to the
 * base activity.
 */
public final class ViewBindingInflater extends FunctionReferenceImpl
        implements Function1<LayoutInflater, ActivityInputVfCodeBinding> {
    public static final ViewBindingInflater INSTANCE = new ViewBindingInflater();

    @Override
    public final ActivityInputVfCodeBinding invoke(LayoutInflater inflater) {
        return ActivityInputVfCodeBinding.inflate(inflater);
    }

    /**
     * Arity 1, owner class, name and JVM signature describe the referenced inflate method, and
     * they must match what invoke calls.
     */
    public ViewBindingInflater() {
        super(1, ActivityInputVfCodeBinding.class, "inflate",
                "inflate(Landroid/view/LayoutInflater;)Lcom/xm/csee/databinding/ActivityInputVfCodeBinding;",
                0);
    }
}
