package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import com.xm.csee.databinding.ActivityRegsiterEmailLinkBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin function object that BaseActivity calls to create the view binding. It acts as a
 * reference to ActivityRegsiterEmailLinkBinding.inflate.
 */
public final class EmailLinkInflater extends FunctionReferenceImpl implements Function1<LayoutInflater, ActivityRegsiterEmailLinkBinding> {

    public static final EmailLinkInflater INSTANCE = new EmailLinkInflater();

    public EmailLinkInflater() {
        // Arity 1, name and JVM signature describe the referenced method and must match inflate's
        // real signature.
        super(1, ActivityRegsiterEmailLinkBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/xm/csee/databinding/ActivityRegsiterEmailLinkBinding;", 0);
    }

    @Override
    public final ActivityRegsiterEmailLinkBinding invoke(LayoutInflater p1) {
        return ActivityRegsiterEmailLinkBinding.inflate(p1);
    }

}
