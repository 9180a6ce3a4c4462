package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import app.generated.ui.binding.ActivityRegisterPhoneCodeBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** Reference to the binding's inflate method, handed to the base activity. */
public final class Inflater extends FunctionReferenceImpl implements Function1<LayoutInflater, ActivityRegisterPhoneCodeBinding> {
    /**
     * Holds no state, so one shared instance serves every activity created.
     */
    public static final Inflater INSTANCE = new Inflater();

    public Inflater() {
        // Arity 1 and the inflate signature only describe the reference; invoke calls the
        // binding's inflate directly.
        super(1, ActivityRegisterPhoneCodeBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/xm/csee/databinding/ActivityRegisterPhoneCodeBinding;", 0);
    }

    @Override
    public final ActivityRegisterPhoneCodeBinding invoke(LayoutInflater layoutInflater) {
        return ActivityRegisterPhoneCodeBinding.inflate(layoutInflater);
    }

}
