package com.sydevia.activity.cloud_store;

import android.view.LayoutInflater;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.ui.binding.CloudMoreSettingBinding;

/**
 * The binding factory handed to the base activity. Arity 1: invoke takes the one LayoutInflater
 * that inflate needs.
 */
public final class BindingInflater extends Lambda<CloudMoreSettingBinding> implements Function1<LayoutInflater, CloudMoreSettingBinding> {
    public static final BindingInflater INSTANCE = new BindingInflater();

    public BindingInflater() {
        super(1);
    }

    @Override
    public final CloudMoreSettingBinding invoke(LayoutInflater p0) {
        return CloudMoreSettingBinding.inflate(p0);
    }
}
