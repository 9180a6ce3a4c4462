/*
 * Acts as a ViewPager adapter whose pages are ready-made MultiWinLayout views with four channel
 * windows each, so page p holds channels p*4 to p*4+3. When a page is instantiated, and when
 * refresh runs, each window is bound. Channels at or beyond visibleCount are covered; the others
 * load a per-device, per-channel JPEG thumbnail in the background and get a state badge from
 * ChannelWakeController. Window selections are forwarded to the WindowSelectListener with the page
 * index. Until setStatusProvider is called, instantiateItem skips binding and refresh returns at
 * once.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.sydevia.widget.MultiWinLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.devicelist.share.ChannelWakeController;

import lib.media.image.decode.ThumbnailDecoder;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 多窗口分页适配器
 *
 */
public class MultiWinPagerAdapter extends PagerAdapter {
    public String deviceSn;
    public List<MultiWinLayout> windows;
    /**
     * Channels numbered at or above this count are shown as unavailable.
     */
    public int visibleCount;
    /**
     * Supplies each channel's state; while it is null, no window is bound.
     */
    public ChannelWakeController statusProvider;

    public MultiWinPagerAdapter(String deviceSn, List<MultiWinLayout> windows, int visibleCount) {
        this.deviceSn = deviceSn;
        this.windows = windows;
        this.visibleCount = visibleCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the list keeps it, so instantiateItem can add it again later.
        container.removeView(windows.get(position));
    }

    @Override
    public int getCount() {
        return windows != null ? windows.size() : 0;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public List<MultiWinLayout> getWindows() {
        return windows;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page's tag must be a CharSequence or null, or this cast fails.
        return (CharSequence) windows.get(position).getTag();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        //需要单独删除
        View view = windows.get(position);
        // A view can have only one parent, so it is detached from any earlier container before
        // addView.
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                Log.e("lmy","instantiateItem remove view");
            }
        }
        container.addView(view);
        if (statusProvider != null) {
            // For example, page 2 binds channels 8, 9, 10 and 11.
            for (int i = 0; i < 4; i++) { // 每页布局有 4 个通道可选择
                int ch = (position * 4 + i);
                View curView = windows.get(position).getChildWindow(i);
                bindWindow(curView, deviceSn, ch, statusProvider.getChannelState(deviceSn, ch));
            }
        }

        // A new listener is set each time the page is instantiated, capturing this position. Only
        // window selection is forwarded, while onWindowScale returns true and the other callbacks
        // return false.
        windows.get(position).setOnMultiWndListener(new MultiWinLayout.OnMultiWndListener() {
            @Override
            public boolean onWindowTouch(View v, MotionEvent event, boolean zoomed) {
                return false;
            }

            @Override
            public void onWindowSelected(int curChannel) {
                if (selectListener != null) {
                    selectListener.onWindowSelected(position, curChannel);
                }
            }

            @Override
            public void onWindowTouchEvent(View v, MotionEvent event) {}

            @Override
            public boolean onWindowSlide(int changeState, boolean isSelected) {
                return false;
            }

            @Override
            public void onWindowModeChanged(int time, boolean single) {

            }

            @Override
            public boolean onWindowLongPress(int position, View view) {
                return false;
            }

            @Override
            public boolean onWindowScale(int position, float offset) {
                return true;
            }
        });

        return view;
    }

    /** Binds the channel windows of every page again (states and thumbnails may have changed). */
    public void refresh() {
        if (windows == null || statusProvider == null) {
            return;
        }
        // Rebinds all pages, including those not currently attached, because the views stay in the
        // list.
        for (int page = 0; page < windows.size(); page++) {
            for (int i = 0; i < 4; i++) {
                int ch = page * 4 + i;
                bindWindow(windows.get(page).getChildWindow(i), deviceSn, ch, statusProvider.getChannelState(deviceSn, ch));
            }
        }
    }

    public void setStatusProvider(ChannelWakeController statusProvider) {
        this.statusProvider = statusProvider;
    }

    public WindowSelectListener selectListener;

    public interface WindowSelectListener {
        boolean onWindowSelected(int page, int channel);
    }

    public void setSelectListener(WindowSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Returns early for an empty device id or a null view. Any exception is caught and printed,
     * which can leave a window partly bound.
     */
    public final void bindWindow(View view, String devId, int channel, int state) {
        if (StringUtils.isStringNULL(devId)) {
            return;
        }
        if (null == view) {
            return;
        }

        try {
            ButtonCheck btnState = view.findViewById(R.id.btn_chn_state);
            View cover = view.findViewById(R.id.view_cover);
            ImageView ivChnThumb = view.findViewById(R.id.iv_chn_thumb);

            // With visibleCount 6, for example, channels 6 and 7 on page 1 are covered and shown
            // without a badge.
            if (channel >= visibleCount) {
                btnState.setVisibility(View.GONE);
                cover.setVisibility(View.VISIBLE);
                ivChnThumb.setImageResource(R.drawable.monitor_bg);
                return;
            }
            btnState.setVisibility(View.VISIBLE);


            if (ivChnThumb != null) {
                // The path has the form thumbnailPath/<devId>_<channel>.jpg, for example
                // "..._3.jpg" for channel 3.
                String filePath =  MyApplication.thumbnailPath + File.separator + devId + "_" + channel + ".jpg";
                // Each bind starts its own task, so decoding runs off the UI thread.
                new ThumbnailLoadTask(view.getContext(), ivChnThumb, null, filePath)
                        .executeOnExecutor(Executors.newCachedThreadPool());
            }

          // When the passed state is 0 and FunSDK.GetDevState(devId, 3) is positive, a fresh state
          // is fetched from the controller.
          if (state == 0 && FunSDK.GetDevState(devId, 3) > 0) {
                state = statusProvider.fetchChannelState(devId, channel);
            }
            if (null != btnState) {
                // State 4 is online and the only state that hides the cover; 1 means no config, 8
                // means sleep, and 2, 3, 5 and 7 show their own failure texts. State 6 and any
                // unknown value show offline.
                switch (state) {
                    case 1:
                        btnState.setNormalBg(R.drawable.ic_chn_state_no_config);
                        btnState.setBottomText(FunSDK.TS("TR_No_Config"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        btnState.setNormalBg(R.drawable.ic_chn_state_no_login);
                        btnState.setBottomText(FunSDK.TS("TR_Channel_Failed_2"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        btnState.setNormalBg(R.drawable.ic_chn_state_no_login);
                        btnState.setBottomText(FunSDK.TS("TR_Channel_Failed_3"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        btnState.setNormalBg(R.drawable.ic_chn_state_online);
                        btnState.setBottomText(FunSDK.TS("TR_Online"));
                        cover.setVisibility(View.GONE);
                        break;
                    case 5:
                        btnState.setNormalBg(R.drawable.ic_chn_state_no_login);
                        btnState.setBottomText(FunSDK.TS("TR_Channel_Failed_5"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        btnState.setNormalBg(R.drawable.ic_chn_state_offline);
                        btnState.setBottomText(FunSDK.TS("TR_Offline"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        btnState.setNormalBg(R.drawable.ic_chn_state_no_login);
                        btnState.setBottomText(FunSDK.TS("TR_Channel_Failed_7"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        btnState.setNormalBg(R.drawable.ic_chn_state_sleep);
                        btnState.setBottomText(FunSDK.TS("TR_Sleep"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                    default:
                        btnState.setNormalBg(R.drawable.ic_chn_state_offline);
                        btnState.setBottomText(FunSDK.TS("TR_Offline"));
                        cover.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one thumbnail on a worker thread and shows it only if the ImageView has not been
     * rebound to another file meanwhile.
     */
    public class ThumbnailLoadTask extends AsyncTask<Void, Integer, Integer> {
        public Bitmap        thumbnailBitmap = null;
        public ImageView     imageView;
        public String        filePath;
        public String        basePath;

        public ThumbnailLoadTask(final Context context,
                                 ImageView imageView,
                                 TextView stateTv,
                                 final String filePath) {
            this.imageView = imageView;
            this.filePath = filePath;
            // The path is tagged on the view so that onPostExecute can detect a stale result.
            this.imageView.setTag(filePath);
            this.basePath = MyApplication.basePath;
        }


        @Override
        public Integer doInBackground(Void... params) {
            // Decodes the file under basePath at a 352x288 size off the UI thread; the returned
            // code is not used.
            thumbnailBitmap = ThumbnailDecoder.decodeThumbnail(basePath, filePath, 352, 288);
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            String curTag = (String) imageView.getTag();
            // The result is dropped when the view's tag now holds another path, which happens once
            // the window has been rebound to a different channel or device.
            if (curTag != null && filePath.equals(curTag)) {
                Bitmap oldBmp = (Bitmap) imageView.getTag(R.id.state_tv);

                if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                    imageView.setImageBitmap(thumbnailBitmap);
                    // On success, the file's modified time is stored under R.id.imageview and the
                    // bitmap under R.id.state_tv.
                    long newTimestamp = new File(filePath).lastModified();

                    imageView.setTag(R.id.imageview, newTimestamp);
                    imageView.setTag(R.id.state_tv, thumbnailBitmap);
                } else {
                    // On failure, the stored bitmap tag is cleared and the placeholder is shown.
                    imageView.setTag(R.id.state_tv, null);
                    imageView.setImageResource(R.drawable.monitor_bg);
                }
            } else {
                if (thumbnailBitmap != null) {
                    thumbnailBitmap = null;
                }
            }
        }

    }
}
