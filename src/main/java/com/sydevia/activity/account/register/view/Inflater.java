package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import app.ui.binding.ActivityRegisterPhoneCodeBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Reference to the binding's inflate method, handed to the base activity. */
public final class Inflater extends Lambda<ActivityRegisterPhoneCodeBinding> implements Function1<LayoutInflater, ActivityRegisterPhoneCodeBinding> {
    /**
     * Holds no state, so one shared instance serves every activity created.
     */
    public static final Inflater INSTANCE = new Inflater();

    public Inflater() {
        // Arity 1: invoke takes one argument and calls the
        // binding's inflate directly.
        super(1);
    }

    @Override
    public final ActivityRegisterPhoneCodeBinding invoke(LayoutInflater layoutInflater) {
        return ActivityRegisterPhoneCodeBinding.inflate(layoutInflater);
    }

}
