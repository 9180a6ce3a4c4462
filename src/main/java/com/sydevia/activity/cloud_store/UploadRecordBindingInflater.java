/*
 * A single shared factory that the upload record activity passes to its base class; its
 * one-argument invoke inflates UploadRecordBinding from the given LayoutInflater.
 */
package com.sydevia.activity.cloud_store;

import android.view.LayoutInflater;

import app.ui.binding.UploadRecordBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UploadRecordBindingInflater extends Lambda<UploadRecordBinding> implements Function1<LayoutInflater, UploadRecordBinding> {
    public static final UploadRecordBindingInflater INSTANCE = new UploadRecordBindingInflater();

    public UploadRecordBindingInflater() {
        super(1);
    }

    @Override
    public final UploadRecordBinding invoke(LayoutInflater p0) {
        return UploadRecordBinding.inflate(p0);
    }
}
