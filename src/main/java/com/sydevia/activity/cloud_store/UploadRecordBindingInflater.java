package com.sydevia.activity.cloud_store;

import android.view.LayoutInflater;

import app.ui.binding.UploadRecordBinding;

import j.x.b.l_2;
import j.x.c.j_2;

public final class UploadRecordBindingInflater extends j_2 implements l_2<LayoutInflater, UploadRecordBinding> {
    public static final UploadRecordBindingInflater INSTANCE = new UploadRecordBindingInflater();

    public UploadRecordBindingInflater() {
        super(1, UploadRecordBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/xm/csee/databinding/ActivityUploadRecordBinding;", 0);
    }

    @Override
    public final UploadRecordBinding invoke(LayoutInflater p0) {
        return UploadRecordBinding.inflate(p0);
    }
}
