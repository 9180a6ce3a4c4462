package com.sydevia.activity.cloud_store;

import android.view.LayoutInflater;

import j.x.b.l_2;
import j.x.c.j_2;

import app.ui.binding.CloudMoreSettingBinding;

/**
 * The binding factory handed to the base activity. The descriptor string names the inflate method
 * and must match it.
 */
public final class BindingInflater extends j_2 implements l_2<LayoutInflater, CloudMoreSettingBinding> {
    public static final BindingInflater INSTANCE = new BindingInflater();

    public BindingInflater() {
        super(1, CloudMoreSettingBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/xm/csee/databinding/ActivityCloudMoreSettingBinding;", 0);
    }

    @Override
    public final CloudMoreSettingBinding invoke(LayoutInflater p0) {
        return CloudMoreSettingBinding.inflate(p0);
    }
}
