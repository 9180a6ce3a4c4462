/*
 * Supplies the layout binding for the email-link screen as a one-argument function, so a base
 * activity can inflate it from a LayoutInflater without knowing the binding type; INSTANCE is the
 * shared, stateless instance handed there.
 */
package com.sydevia.activity.account.register.view;

import android.view.LayoutInflater;

import app.ui.binding.ActivityRegsiterEmailLinkBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmailLinkInflater extends Lambda<ActivityRegsiterEmailLinkBinding> implements Function1<LayoutInflater, ActivityRegsiterEmailLinkBinding> {

    public static final EmailLinkInflater INSTANCE = new EmailLinkInflater();

    public EmailLinkInflater() {
        // Arity 1: invoke takes the one LayoutInflater that inflate
        // needs.
        super(1);
    }

    @Override
    public final ActivityRegsiterEmailLinkBinding invoke(LayoutInflater p1) {
        return ActivityRegsiterEmailLinkBinding.inflate(p1);
    }

}
