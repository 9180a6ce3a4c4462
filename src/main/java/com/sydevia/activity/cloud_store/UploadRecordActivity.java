/*
 * An upload record screen with two pages, a file-transfer list and an uploaded list, held in a
 * ViewPager2 whose swiping is turned off so that only the two tab labels change pages. Each page
 * change selects the matching tab and indicator and sets the title, and showing the uploaded page
 * resets that list. The title bar's right icon opens the more-settings screen and its left button
 * closes this one.
 */
package com.sydevia.activity.cloud_store;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lib.FunSDK;
import com.sydevia.activity.cloud_store.fragment.UploadFragment;
import com.sydevia.activity.cloud_store.fragment.UploadedFragment;
import com.sydevia.activity.cloud_store.viewmodel.UploadRecordViewModel;

import app.base.ui.BaseBindingActivity;

import app.ui.binding.UploadRecordBinding;

import java.util.ArrayList;

public final class UploadRecordActivity extends BaseBindingActivity<UploadRecordBinding, UploadRecordViewModel> {

    /**
     * The pager adapter reads this list: index 0 is the transfer page and index 1 the uploaded
     * page, matching the tab handlers and onPageSelected.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();

    public UploadRecordActivity() {
        super(UploadRecordBindingInflater.INSTANCE, UploadRecordViewModel.class);
    }

    public static final void showFileTransferTab(UploadRecordActivity this$0, View view) {
        ViewPager2 viewPager2 = this$0.getBinding().viewPager;
        viewPager2.setCurrentItem(0, true);
    }

    public static final void showUploadedTab(UploadRecordActivity this$0, View view) {
        ViewPager2 viewPager2 = this$0.getBinding().viewPager;
        viewPager2.setCurrentItem(1, true);
    }

    public static final void openMoreSettings(UploadRecordActivity this$0) {
        Intent action = new Intent(this$0, CloudMoreSettingActivity.class);
        this$0.startActivity(action);
    }

    public static final void finishActivity(UploadRecordActivity this$0, View view) {
        this$0.finish();
    }

    @Override
    public void initView() {
        UploadRecordBinding binding = getBinding();
        binding.xTitleBar.setRightIvClick(() -> {
            openMoreSettings(this);
        });
        binding.xTitleBar.getLeftBtn().setOnClickListener(given0 -> {
            finishActivity(this, given0);
        });
        // The pager is built after the title bar handlers. setupViewPager appends to fragments, so
        // it expects the list to be empty when it runs.
        setupViewPager();
    }

    public final ArrayList<Fragment> getFragments() {
        return this.fragments;
    }

    /**
     * Returns the UploadedFragment the fragment manager currently holds, which need not be the
     * list entry the adapter was given; the fallback list entry is returned only when the manager
     * holds none.
     */
    private Fragment findUploadedFragment(Fragment fallback) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UploadedFragment) {
                return fragment;
            }
        }
        return fallback;
    }

    public final void setupViewPager() {
        this.fragments.add(new UploadFragment());
        this.fragments.add(new UploadedFragment());
        // The adapter reads the list on every call, so the item count here is 2 and
        // createFragment(1) returns the UploadedFragment.
        getBinding().viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return UploadRecordActivity.this.getFragments().size();
            }

            @Override
            public Fragment createFragment(int position) {
                Object obj = UploadRecordActivity.this.getFragments().get(position);
                return (Fragment) obj;
            }
        });
        // With user input off, swipes do nothing; pages move only through setCurrentItem, called
        // from the tab clicks.
        getBinding().viewPager.setUserInputEnabled(false);
        getBinding().viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    getBinding().tvUploading.setSelected(true);
                    getBinding().ivIndexLeft.setSelected(true);
                    getBinding().tvUploaded.setSelected(false);
                    getBinding().ivIndexRight.setSelected(false);
                    getBinding().xTitleBar.setTitleText(FunSDK.TS("TR_CLOUD_Cloud_Disk_File_Transfer"));
                } else if (position == 1) {
                    getBinding().tvUploading.setSelected(false);
                    getBinding().ivIndexLeft.setSelected(false);
                    getBinding().tvUploaded.setSelected(true);
                    getBinding().ivIndexRight.setSelected(true);
                    getBinding().xTitleBar.setTitleText(FunSDK.TS("TR_CLOUD_Cloud_Disk_Upload_Record"));
                    // The guard makes the cast sound: reset runs only when index 1 really holds an
                    // UploadedFragment, so the lookup returns an UploadedFragment whichever way it
                    // resolves.
                    if (getFragments().size() > 1 && getFragments().get(1) instanceof UploadedFragment) {
                        Fragment obj = findUploadedFragment(getFragments().get(1));
                        ((UploadedFragment)obj).reset();
                    }
                }
            }
        });
        getBinding().tvUploading.setOnClickListener(given0 -> {
            showFileTransferTab(this, given0);
        });
        getBinding().tvUploaded.setOnClickListener(given0 -> {
            showUploadedTab(this, given0);
        });
    }
}
