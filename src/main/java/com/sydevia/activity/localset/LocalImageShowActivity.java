/*
 * Collects picture paths from the intent and finishes at once when none remain. Otherwise it shows
 * them in a ViewPager2 whose adapter creates one full-size ImageView per path. The start position
 * is clamped into the list. A page-change callback keeps the "n/total" label in showIndex in step
 * with the page shown.
 */
package com.sydevia.activity.localset;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.lib.MsgContent;
import com.mobile.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;

/**
 * Shows pictures full screen: either one picture ("iamgePath", a local path; "isUrl" when it was
 * just fetched from the cloud disk) or a list of local pictures ("imageList") opened at
 * "position", swiped through one by one.
 */
public class LocalImageShowActivity extends BaseActivity {

    /**
     * Paths in display order; the adapter reads them by position, so the list is filled before the
     * adapter is set.
     */
    private final List<String> images = new ArrayList<>();
    private TextView indexView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_image_show);
        ArrayList<String> list = getIntent().getStringArrayListExtra("imageList");
        // A present image list wins over the single path even when the list is empty, and in that
        // case the screen finishes.
        if (list != null) {
            images.addAll(list);
        } else {
            String path = getIntent().getStringExtra("iamgePath");
            if (!TextUtils.isEmpty(path)) {
                images.add(path);
            }
        }
        if (images.isEmpty()) {
            finish();
            return;
        }
        // Clamped into range: position 7 with three pictures becomes 2, and -1 becomes 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), images.size() - 1));
        indexView = findViewById(R.id.image_index);
        ViewPager2 pager = findViewById(R.id.image_pager);
        pager.setAdapter(new ImageAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int page) {
                showIndex(page);
            }
        });
        // Jumps to the start page without animation. showIndex is also called directly, so the
        // label is right even if no page change is reported for the start page.
        pager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int page) {
        if (indexView != null) {
            // Five pictures on page index 1 read "2/5"; a single picture leaves the label empty.
            indexView.setText(images.size() > 1 ? (page + 1) + "/" + images.size() : "");
        }
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each path is loaded as a local File, and Glide ties the load to the item view.
            Glide.with(holder.itemView).load(new File(images.get(position))).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
