/*
 * Singleton three-argument function that UploadedFragment passes to its base class to create its
 * view binding from an inflater, an optional parent and an attach flag.
 */
package com.sydevia.activity.cloud_store.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui.binding.FragmentUploadedRecordBinding;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class UploadedFragmentInflater extends Lambda<FragmentUploadedRecordBinding> implements Function3<LayoutInflater, ViewGroup, Boolean, FragmentUploadedRecordBinding> {
    public static final UploadedFragmentInflater INSTANCE = new UploadedFragmentInflater();

    public UploadedFragmentInflater() {
        super(3);
    }

    @Override
    public FragmentUploadedRecordBinding invoke(LayoutInflater p1, ViewGroup p2, Boolean p3) {
        return inflate(p1, p2, p3);
    }

    public final FragmentUploadedRecordBinding inflate(LayoutInflater p1, ViewGroup p2, boolean p3) {
        Intrinsics.checkNotNullParameter(p1, "p0");
        return FragmentUploadedRecordBinding.inflate(p1, p2, p3);
    }
}
