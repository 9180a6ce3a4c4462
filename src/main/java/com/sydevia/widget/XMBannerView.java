/*
 * Turns a list of picture addresses into one image page each and gives them to the base banner
 * view, which shows and turns them. Each page's tap reports its own index to the registered
 * listener.
 */
package com.sydevia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.misc.ImageLoader;

/**
 * The home banner: one picture per banner (loaded from its address), turning by itself; a tap
 * reports the banner's position.
 */
public class XMBannerView extends BaseBannerView {

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    private OnBannerClickListener clickListener;

    public XMBannerView(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null list still produces an empty page list, so setPages runs and replaces any earlier
     * pages.
     */
    public void setImageUrls(List<String> urls) {
        List<View> newPages = new ArrayList<>();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                // Copied into a final local so each lambda keeps its own index. For example, the
                // third address's page reports 2.
                final int position = i;
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImage(getContext(), image, urls.get(i));
                image.setOnClickListener(v -> {
                    // The listener is read at tap time, so a listener set after the pages were
                    // built still gets the taps.
                    if (clickListener != null) {
                        clickListener.onBannerClick(position);
                    }
                });
                newPages.add(image);
            }
        }
        setPages(newPages);
    }
}
