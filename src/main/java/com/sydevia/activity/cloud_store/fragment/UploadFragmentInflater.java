/*
 * Singleton three-argument function that UploadFragment passes to its base class to create its
 * view binding from an inflater, an optional parent and an attach flag.
 */
package com.sydevia.activity.cloud_store.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui.binding.FragmentUploadRecordBinding;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class UploadFragmentInflater extends Lambda<FragmentUploadRecordBinding> implements Function3<LayoutInflater, ViewGroup, Boolean, FragmentUploadRecordBinding> {
    public static final UploadFragmentInflater INSTANCE = new UploadFragmentInflater();

    public UploadFragmentInflater() {
        super(3);
    }

    @Override
    public FragmentUploadRecordBinding invoke(LayoutInflater p1, ViewGroup p2, Boolean p3) {
        return inflate(p1, p2, p3);
    }

    public final FragmentUploadRecordBinding inflate(LayoutInflater p1, ViewGroup p2, boolean p3) {
        Intrinsics.checkNotNullParameter(p1, "p0");
        return FragmentUploadRecordBinding.inflate(p1, p2, p3);
    }
}
