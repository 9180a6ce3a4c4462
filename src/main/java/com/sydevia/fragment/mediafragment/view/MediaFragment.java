/*
 * Shows the device's local photos and videos on two swipeable grid pages and lets the user select
 * items to delete, share or upload to a cloud disk. onCreateContentView runs initTitleAndViews and
 * then initPhotoAndVideoPages. The second step creates the LocalMediaPresenter, which loads media
 * and calls back into setMediaList, onImageFileAdded and the other view methods. Loaded file paths
 * are hashed and checked against the server, and the answer is kept in the static uploadedFiles
 * set, which EventBus events also update. onResume reloads the media and, at most once per second,
 * refreshes cloud account info that drives the open/expired banner.
 */
package com.sydevia.fragment.mediafragment.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.mobile.base.BasePermissionFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.activity.cloud_store.CloudMoreSettingActivity;
import com.sydevia.activity.cloud_store.UploadRecordActivity;
import com.sydevia.activity.cloud_store.fragment.H5CloudStoreFragment;
import com.sydevia.activity.coin.CoinTaskDialog;
import com.sydevia.activity.coin.CoinWebFragment;
import com.sydevia.base.BaseH5Activity;
import com.sydevia.data.CloudInfo;
import com.sydevia.data.CoinTaskFinishBean;
import com.sydevia.data.MessageEvent;
import com.sydevia.data.eventbusbean.CloudDiskUploadSuccessEvent;
import com.sydevia.data.eventbusbean.CoinTaskCheckEvent;
import com.sydevia.data.h5.TaskEnum;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.IndicatorView;
import com.sydevia.widget.LocalMediaChooseView;

import androidx.lifecycle.MutableLiveData;

import app.main.upload.UploadCallback;
import common.app.widget.VerticalImageSpan;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.main.ui.localmedia.contract.LocalMediaContract;
import app.main.ui.localmedia.contract.LocalMediaView;
import app.localmedia.presenter.LocalMediaPresenter;
import app.main.ui.localmedia.adapter.BaseMediaAdapter;
import app.main.ui.localmedia.adapter.ThumbnailMediaAdapter;
import app.main.ui.localmedia.adapter.CheckableMediaItem;
import app.main.ui.localmedia.adapter.MediaItem;
import app.main.feature.media.pager.MediaPagerAdapter;
import app.base.util.CommonUtils;
import app.misc.LogUtils;

import app.core.net.api.ApiFactory;
import app.core.net.api.ServerConfig;
import app.alarm.push.request.CloudApi;
import app.base.BaseActivity;
import app.dialog.DialogHelper;
import app.misc.ActionLog;
import app.misc.CallbackManager;
import app.misc.FileUtils2;
import app.main.util.NotificationHelper;
import common.app.utils.HashUtils;
import app.misc.ShareHelper;
import app.misc.TipDialogHelper;
import app.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片视频
 */

public class MediaFragment extends BasePermissionFragment implements LocalMediaView, ButtonCheck.OnButtonCheckListener, XTitleBar.RightClickListener {

    /**
     * Created in initPhotoAndVideoPages, so it is null until onCreateContentView has run; onResume
     * and the restore callback check for that.
     */
    private LocalMediaContract mediaPresenter;

    //本地图片和视频的Recycler和adapter
    private RecyclerView photoRecycler, videoRecycler;
    /**
     * The photo adapter backs pager position 0 and the video adapter position 1; getCurrentAdapter
     * and several index checks rely on this order.
     */
    private ThumbnailMediaAdapter photoAdapter, videoAdapter;

    //标题栏
    private XTitleBar titleBar;
    //全选和反选
    private boolean selectAll = true;

    //指示器
    private IndicatorView indicatorView;
    //viewpager
    private ViewPager viewPager;
    //空图片ImageView
    private ImageView photoEmptyView, videoEmptyView;
    //底部编辑布局：删除，取消，全选，分享按钮
    private RelativeLayout editBottomLayout;
    /**
     * Buttons of the bottom edit bar; onButtonClick tells them apart by view id, not by these
     * fields.
     */
    private ButtonCheck deleteButton, cancelButton, selectButton, shareButton;
    /**
     * Shown only when StoragePaths reports that a media path migration is needed; clicking it asks
     * for confirmation and then runs the migration.
     */
    private ListSelectItem restoreItem;
    //选择器
    private LocalMediaChooseView videoChooseView, photoChooseView;
    //最近一次选择的媒体参数，onResume时按此重新加载
    private SelectionHolder pendingSelection;

    /**
     * Singleton from CallbackManager, given the presenter as both its result listener and its
     * status listener.
     */
    private CallbackManager mediaManager;

    /**
     * Read from the argument "INTENT_PARAMS_IS_ACTIVITY"; when true, a back icon finishes the host
     * activity and the pages open already in selection mode.
     */
    private boolean fromActivity; //跳转启动
    /**
     * Set when a share sheet is launched; onStop reads it to decide whether to report the share
     * coin task, then resets it.
     */
    private boolean shareTriggered = false; //是否触发分享


    //展示云盘相关信息
    private TextView cloudOpenText;
    /**
     * Hides the banner and clears showCloudTip so later cloud refreshes keep it hidden.
     */
    private ImageView cloudCloseButton;
    /**
     * Banner whose visibility and selected state are set from each successful cloud info response.
     */
    private ConstraintLayout cloudOpenLayout;
    /**
     * Hidden when the user is not logged in, when the cloud feature is disabled, or when the cloud
     * info request fails; shown again on a successful response.
     */
    private ButtonCheck shareCloudButton;
    private View rootView;
    //开通云提示显示
    private static boolean showCloudTip = true;


    /**
     * Null until the first successful cloud info response; while null the banner text click does
     * nothing.
     */
    private CloudInfo cloudInfo; //云盘信息

    /**
     * Keys from HashUtils.computeHash for files the server reports as uploaded. It is static and shared
     * by all instances. A successful check replaces its contents, an upload-success event adds one
     * key, and message id 3 empties it.
     */
    public static HashSet<String> uploadedFiles = new HashSet<>();

    /**
     * Filled from a network callback with postValue. The observer resets it to null after showing
     * the dialog, and skips null, so a re-delivered value does not show the dialog twice.
     */
    private MutableLiveData<CoinTaskFinishBean> coinTaskLiveData = new MutableLiveData<>();

    /**
     * Wall-clock milliseconds of the last cloud info request; refreshCloudInfo ignores calls made
     * within 1000 ms of it. It is only updated when the cloud feature is enabled.
     */
    private long lastRequestTime = 0;

    /**
     * 媒体选择参数
     */
    private static class SelectionHolder {
        /**
         * Filter map passed back to presenter.filterByDate; type is 2 for a choice made on the
         * photo page and 1 for the video page.
         */
        HashMap<String, String> map;
        long id;
        int type;

        SelectionHolder(long id, HashMap<String, String> map, int type) {
            this.id = id;
            this.map = map;
            this.type = type;
        }
    }


    /**
     * Maps the pager position to its adapter: 0 to photos, 1 to videos. Any other position throws,
     * because the pager is built with exactly those two pages. It needs viewPager to be set up, so
     * it only works after onCreateContentView.
     */
    @Override
    public ThumbnailMediaAdapter getCurrentAdapter() {
        int index = viewPager.getCurrentItem();
        if (index == 0) {
            return photoAdapter;
        } else if (index == 1) {
            return videoAdapter;
        }

        throw new RuntimeException("???当前viewPager index = " + index);
    }

    /**
     * Must run after initTitleAndViews, since it uses the buttons, viewPager, indicatorView,
     * restoreItem and titleBar found there. Both pages are inflated from the same layout and
     * differ only in choose type and adapter.
     */
    private void initPhotoAndVideoPages() {
        mediaPresenter = new LocalMediaPresenter(this);

        // The presenter is also registered as the click handler of the cloud-share and edit
        // buttons.
        shareCloudButton.setOnButtonClick(mediaPresenter);

        deleteButton.setOnButtonClick(mediaPresenter);
        cancelButton.setOnButtonClick(mediaPresenter);
        selectButton.setOnButtonClick(mediaPresenter);
        shareButton.setOnButtonClick(mediaPresenter);

        List<View> pages = new ArrayList<>();
        int widthOfItem = 0;
        //图片页面
        View photoView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);

        photoChooseView = photoView.findViewById(R.id.pic_choose_view);
        // Choosing a filter stores it in pendingSelection, so onResume reapplies the same filter
        // instead of doing a full reload; type 2 marks the photo page.
        photoChooseView.setOnMediaChoosedListener(new LocalMediaChooseView.OnMediaChoosedListener() {
            @Override
            public void onMediaChoosed(long id, HashMap<String, String> map) {
                pendingSelection = new SelectionHolder(id, map, 2);
                mediaPresenter.filterByDate(map, id, 2);
            }
        });
        photoChooseView.setChooseType(2);

        photoRecycler = photoView.findViewById(R.id.recycler_view);
        photoEmptyView = photoView.findViewById(R.id.iv_empty);
        //设置3列
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        photoRecycler.setLayoutManager(layoutManager);
        // Three equal columns: the start padding is doubled to cover both edges, and integer
        // division drops any remainder. For example, a 1080 px screen with 12 px padding gives
        // (1080 - 24) / 3 = 352 px per cell.
        widthOfItem = (CommonUtils.getScreenWidth(getActivity()) - photoRecycler.getPaddingStart() * 2) / 3;
        // Starts with an empty list; setMediaList and onImageFileAdded fill it later.
        photoAdapter = new ThumbnailMediaAdapter(getActivity(), new ArrayList<>(), widthOfItem);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setItemClickListener(mediaPresenter);
        pages.add(photoView);

        //视频页面
        View videoView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);
        videoChooseView = videoView.findViewById(R.id.pic_choose_view);
        videoChooseView.setOnMediaChoosedListener(new LocalMediaChooseView.OnMediaChoosedListener() {
            @Override
            public void onMediaChoosed(long id, HashMap<String, String> map) {
                // Same as the photo page, but type 1 marks the video page.
                pendingSelection = new SelectionHolder(id, map, 1);
                mediaPresenter.filterByDate(map, id, 1);
            }
        });
        videoChooseView.setChooseType(1);

        videoRecycler = videoView.findViewById(R.id.recycler_view);
        videoEmptyView = videoView.findViewById(R.id.iv_empty);
        GridLayoutManager videoLayoutManager = new GridLayoutManager(getContext(), 3);
        videoRecycler.setLayoutManager(videoLayoutManager);
        // Same cell width formula, using the video recycler's padding.
        widthOfItem = (CommonUtils.getScreenWidth(getActivity()) - videoRecycler.getPaddingStart() * 2) / 3;
        videoAdapter = new ThumbnailMediaAdapter(getActivity(), new ArrayList<>(), widthOfItem);
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.setItemClickListener(mediaPresenter);
        pages.add(videoView);


        //适配器
        MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(pages);
        // Page order photo then video fixes position 0 as photos and 1 as videos.
        viewPager.setAdapter(pagerAdapter);
        //指示器
        indicatorView.setupWithViewPager(viewPager);
        //分页滚动监听：切换页面时退出选择模式
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // startDragIndex is the page at the start of the latest drag, and selectedIndex is the
            // last page reported by onPageSelected; both start at 0.
            int startDragIndex;
            int selectedIndex;

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging from page 0 sets startDragIndex to 0. onPageSelected(1) then sets
                // selectedIndex to 1, and the next state change sees them differ and turns off
                // edit mode on both adapters, so a selection never carries over to the other page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    startDragIndex = viewPager.getCurrentItem();
                }
                if (startDragIndex != selectedIndex) {
                    if (photoAdapter.isEditMode()) {
                        setSelectionMode(photoAdapter, false);
                    }
                    if (videoAdapter.isEditMode()) {
                        setSelectionMode(videoAdapter, false);
                    }
                }
            }
        });

        // Hands the presenter to the shared CallbackManager for result and status callbacks.
        mediaManager = CallbackManager.getInstance();
        mediaManager.setResultListener(mediaPresenter);
        mediaManager.setStatusListener(mediaPresenter);

        //加载数据
        mediaPresenter.loadMedia();

        //是否需要重置图片路径
        boolean needsMediaPathMigration = StoragePaths.getInstance(getContext()).needsMediaPathMigration(getContext());
        // The restore bar appears only when StoragePaths says existing media must be moved; its
        // click handler is set in initTitleAndViews.
        if (needsMediaPathMigration) {
            //显示如下提示栏， 点击启动图片路径重置流程
            restoreItem.setVisibility(View.VISIBLE);
        } else {
            restoreItem.setVisibility(View.GONE);
        }

        //是否是从Activity跳转过来
        if (fromActivity) {
            //进入选择模式
            titleBar.getRightBtn().performClick();
        }
    }

    /**
     * Finds the views, reads the launch arguments, sets the click handlers, starts observing coin
     * task results with this fragment as lifecycle owner, and registers for EventBus events.
     */
    private void initTitleAndViews(View rootView) {
        titleBar = rootView.findViewById(R.id.media_title);
        //是否是从Activity跳转进来？
        Bundle arguments = getArguments();
        // With no arguments, fromActivity stays false and the page behaves as a tab.
        if (arguments != null) {
            fromActivity = arguments.getBoolean("INTENT_PARAMS_IS_ACTIVITY");
        }
        if (fromActivity) {
            // Launched standalone: the left icon is shown and finishes the host activity.
            titleBar.setViewVisibility(XTitleBar.ViewSlot.mLeftIv, View.VISIBLE);
            titleBar.setLeftClick(() -> {
                getActivity().finish();
            });
        } else {
            // INVISIBLE rather than GONE keeps the left slot's space in the title bar.
            titleBar.setViewVisibility(XTitleBar.ViewSlot.mLeftIv, View.INVISIBLE);
        }

        //指示器
        indicatorView = rootView.findViewById(R.id.indicator_view);
        //视图
        viewPager = rootView.findViewById(R.id.media_view_pager);

        cloudOpenText = rootView.findViewById(R.id.tvOpenCloud);
        cloudOpenLayout = rootView.findViewById(R.id.clOpenCloud);
        cloudCloseButton = rootView.findViewById(R.id.ivOpenCloudClose);

        //底部布局： 分享按钮，删除/取消/全选/分享按钮
        editBottomLayout = rootView.findViewById(R.id.media_edit_bottom);
        shareCloudButton = rootView.findViewById(R.id.edit_shareCloud);

        //判断登录才展示
        if(!DataCenter.getInstance().isLoggedIn(getActivity())) {
            // Hidden for logged-out users; a later successful refreshCloudInfo can make it visible
            // again.
            shareCloudButton.setVisibility(View.GONE);
        }

        deleteButton = rootView.findViewById(R.id.edit_delete);
        cancelButton = rootView.findViewById(R.id.edit_cancle);
        selectButton = rootView.findViewById(R.id.edit_select);
        shareButton = rootView.findViewById(R.id.edit_share);

        restoreItem = rootView.findViewById(R.id.lsi_have_files_need_restore);


        // This fragment handles edit-bar clicks through onButtonClick.
        deleteButton.setOnButtonClick(this);
        shareCloudButton.setOnButtonClick(this);
        cancelButton.setOnButtonClick(this);
        selectButton.setOnButtonClick(this);
        shareButton.setOnButtonClick(this);

        //点击右边本地文件，进行多选操作
        titleBar.setRightIvClick(this);

        // Shows the coin reward dialog, posts CoinTaskCheckEvent, and then clears the value.
        coinTaskLiveData.observe(this, coinTaskFinishBean -> {
            if (coinTaskFinishBean != null) {
                CoinTaskDialog coinTaskDialog = CoinTaskDialog.newInstance(coinTaskFinishBean);
                coinTaskDialog.show(getFragmentManager(), "CoinTaskDialog");
                EventBus.getDefault().post(new CoinTaskCheckEvent());
                coinTaskLiveData.setValue(null);
            }
        });

        //开通云/已到期
        cloudOpenText.setOnClickListener(v -> {
            // Ignores clicks until cloud info has loaded.
            if (cloudInfo == null) {
                return;
            }
            // An expired plan opens the cloud purchase H5 page and reports the click event;
            // otherwise the cloud settings screen opens.
            if (cloudInfo.expireIs()) {
                //跳转H5云盘购买页
                BaseH5Activity.startH5Page(getHostActivity(),
                        ServerConfig.resolve("https://cloud-store.example/index"),
                        "",
                        "buy",
                        "xmc.cloud.disk",
                        DataCenter.getUserId(),
                        H5CloudStoreFragment.class);
                //点击开通上报
                (new EventTracker(TrackEvent.CLICK_MEDIA_OPEN_CLOUD_DISK)).report();
            } else {
                startActivity(new Intent(getActivity(), CloudMoreSettingActivity.class));
            }
        });
        //关闭"开通云"布局
        cloudCloseButton.setOnClickListener(v -> {
            // showCloudTip is static, so closing the banner keeps it hidden for other instances in
            // the same process as well.
            cloudOpenLayout.setVisibility(View.GONE);
            showCloudTip = false;
        });
        restoreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The migration starts only when the user confirms the dialog; cancel does
                // nothing.
                DialogHelper.showOkCancelDialog(context, FunSDK.TS("TR_Have_Files_Need_Restore_Tips"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        StoragePaths.getInstance(getContext()).migrateMediaPath(getContext(), new StoragePaths.CompletionListener() {
                            @Override
                            public void onCompleted(boolean success) {
                                // On success the restore bar is hidden. The media list reloads on
                                // both outcomes, since the storage paths may have changed.
                                if (success) {
                                    restoreItem.setVisibility(View.GONE);
                                }

                                // Guards against running before the presenter is created.
                                if (mediaPresenter != null) {
                                    mediaPresenter.loadMedia();
                                }
                            }
                        });
                    }
                }, null);
            }
        });

        // Registers only once even if views are rebuilt; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A null list leaves that adapter's current data unchanged. After the empty-state refresh,
     * each item whose file still exists gets a hash of its path stored as its file key, and all
     * these keys go to refreshUploadedFlags. Items with an empty path or a missing file get no key
     * and are not checked.
     */
    @Override
    public void setMediaList(List<MediaItem> photoList, List<MediaItem> videoList) {
        if (null != photoList) {
            photoAdapter.setData(photoList);
        }
        Log.e("tag1", "数据更新了");
        if (null != videoList) {
            videoAdapter.setData(videoList);
        }

        // Reapplies the choose type of each page after its data has been replaced.
        photoChooseView.setChooseType(2);
        videoChooseView.setChooseType(1);

        refreshEmptyState();

        List<String> fileUuids = new ArrayList<>();
        if (photoList != null) {
            for (MediaItem item : photoList) {
                if (!TextUtils.isEmpty(item.getPath())) {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        String key = HashUtils.computeHash(item.getPath());
                        item.setFileKey(key);
                        fileUuids.add(key);
                    }
                }
            }
        }
        if (videoList != null) {
            for (MediaItem item : videoList) {
                if (!TextUtils.isEmpty(item.getPath())) {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        String key = HashUtils.computeHash(item.getPath());
                        item.setFileKey(key);
                        fileUuids.add(key);
                    }
                }
            }
        }

        // Asks the server which of these keys are already in the cloud.
        refreshUploadedFlags(fileUuids);
    }

    /**
     * A new photo scrolls the grid to the top and is added only when the presenter returns a
     * non-null item for it, using type 2 for photos.
     */
    @Override
    public void onImageFileAdded(String fileName, String date, String dirPath) {
        if (photoRecycler != null) {
            photoRecycler.scrollToPosition(0);
        }

        if (photoAdapter != null) {
            CheckableMediaItem mediaGroup = mediaPresenter.getFilteredItem(fileName, date, dirPath, 2);
            if (mediaGroup != null) {
                photoAdapter.addItem(mediaGroup);
            }
        }
        photoChooseView.setChooseType(2);
        refreshEmptyState();
    }

    /**
     * Same flow as onImageFileAdded for the video page, using type 1.
     */
    @Override
    public void onVideoFileAdded(String fileName, String date, String dirPath) {
        if (videoRecycler != null) {
            videoRecycler.scrollToPosition(0);
        }
        if (videoAdapter != null) {
            CheckableMediaItem mediaGroup = mediaPresenter.getFilteredItem(fileName, date, dirPath, 1);
            if (mediaGroup != null) {
                videoAdapter.addItem(mediaGroup);
            }
        }
        videoChooseView.setChooseType(1);
        refreshEmptyState();
    }

    /**
     * Returns null while the fragment is not attached.
     */
    @Override
    public Context getViewContext() {
        return getContext();
    }

    /**
     * Acts on the adapter of the page being shown. The return value is always false.
     */
    @Override
    public boolean onButtonClick(ButtonCheck button, boolean checked) {
        ThumbnailMediaAdapter adapter = getCurrentAdapter();

        switch (button.getId()) {
            case R.id.edit_delete:
                final List<MediaItem> selectedItems = adapter.getSelectedItems();
                // An empty selection only shows a toast; no dialog is opened.
                if (selectedItems.size() <= 0) {
                    Toast.makeText(mActivity, FunSDK.TS("delete_failed_no_item_checked"), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // Deletion happens only in the dialog's positive button listener.
                    DialogHelper.showDialogWithCustomButtons(getContext(),
                            FunSDK.TS("Delete_Items_Tip"),
                            FunSDK.TS("cancel"),
                            FunSDK.TS("Delete"),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The files are deleted from disk and removed from the adapter
                                    // using the current selection, so this must happen before
                                    // selection mode is turned off.
                                    for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                                        FileUtils2.deleteFile(adapter.getSelectedItems().get(i).getPath());
                                    }
                                    adapter.removeItems(adapter.getSelectedItems());
                                    setSelectionMode(adapter, false);
                                    photoChooseView.setChooseType(2);
                                    videoChooseView.setChooseType(1);

                                    // If the page is now empty, its empty image replaces the grid
                                    // right away, without waiting for refreshEmptyState.
                                    if (adapter.getItemCount() <= 0) {
                                        if (viewPager.getCurrentItem() == 0) {
                                            photoEmptyView.setVisibility(View.VISIBLE);
                                            photoRecycler.setVisibility(View.GONE);
                                        } else if (viewPager.getCurrentItem() == 1) {
                                            videoEmptyView.setVisibility(View.VISIBLE);
                                            videoRecycler.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });

                }
                break;
            // Needs at least one selected item. On Wi-Fi it uploads at once; otherwise a
            // cancelable dialog asks first, and the upload runs only on continue.
            case R.id.edit_shareCloud:
                List<MediaItem> selectViews = adapter.getSelectedItems();
                if (selectViews.size() <= 0) {
                    Toast.makeText(mActivity, FunSDK.TS("AT_LEAST_ONE"), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    if (CommonUtils.isWifiConnected(MyApplication.getAppContext())) {
                        uploadFiles(selectViews);
                    } else {
                        DialogHelper.showDialogWithCustomButtonsAndCancelable(getContext(), FunSDK.TS("TR_CLOUD_Cloud_Disk_Confirm_Upload"),
                                FunSDK.TS("TR_CLOUD_Cloud_Disk_WiFi_Confirm"), FunSDK.TS("cancel"), FunSDK.TS("TR_CLOUD_Cloud_Disk_Continue_Upload"), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        uploadFiles(selectViews);
                                    }
                                }, true);
                    }

                }

                break;
            case R.id.edit_cancle:
                setSelectionMode(adapter, false);
                break;
            // selectAll alternates each press: true selects every item, false clears them.
            // setSelectionMode resets it to true when selection mode opens, so the first press
            // always selects all.
            case R.id.edit_select:
                adapter.selectAll(selectAll);
                selectAll = !selectAll;

                break;
            case R.id.edit_share:
                // Collects the paths of the selected items; an empty result shows the share tip
                // instead.
                List<String> files = new ArrayList<>();
                for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                    files.add(adapter.getSelectedItems().get(i).getPath());
                }
                if (files.size() <= 0) {
                    Toast.makeText(mActivity, FunSDK.TS("share_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    // The photo page shares all selected files, while the video page shares only
                    // one. Selecting two videos shows a tip, leaves shareTriggered false, and
                    // still closes selection mode.
                    if (viewPager.getCurrentItem() == 0) {
                        shareTriggered = true;
                        ShareHelper.getInstance(mActivity).shareFiles(files);
                    } else if (viewPager.getCurrentItem() == 1) {
                        if (files.size() > 1) {
                            Toast.makeText(mActivity, FunSDK.TS("share_video_tip"), Toast.LENGTH_SHORT).show();
                        } else {
                            shareTriggered = true;
                            ShareHelper.getInstance(mActivity).shareVideo(files.get(0));
                        }
                    }
                    setSelectionMode(adapter, false);
                }

                break;
        }

        return false;
    }

    /**
     * 上传所选文件到云盘
     */
    private void uploadFiles(List<MediaItem> selectViews) {

        // Sorts the selection before uploading. For example, A exists and is not uploaded, B is in
        // uploadedFiles, and C is missing from disk: only A is queued, needFilter is set by B, and
        // C is silently skipped.
        List<File> selectUpload = new ArrayList<>();
        boolean needFilter = false;

        for (MediaItem mediaItem : selectViews) {
            String filePath = mediaItem.getPath();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                //选择的文件是否已经在云盘文件服务器了
                if (file.exists() && !uploadedFiles.contains(HashUtils.computeHash(filePath))) {
                    selectUpload.add(file);
                } else if (uploadedFiles.contains(HashUtils.computeHash(filePath))) {
                    //文件已经在云盘文件服务上了
                    needFilter = true;
                }
            }
        }

        // Nothing left to upload: a tip is shown and the upload manager is never called.
        if (selectUpload.size() == 0) {
            TipDialogHelper.showTip(FunSDK.TS("TR_CLOUD_DISK_FILE_ALL_UPLOAD_END"));
            return;
        }

        // Tells the user that some files were left out because they are already in the cloud.
        if (needFilter) {
            TipDialogHelper.showTip(FunSDK.TS("TR_CLOUD_DISK_Filter_File"));
        }

        // The video flag is true only for pager position 1.
        boolean isVideo = viewPager.getCurrentItem() == 0 ? false : true;

        // The upload is handed to UploadManager; once the files are queued, this callback shows a
        // dialog with a link to the upload records and posts a notification.
        UploadManager.INSTANCE.uploadFilesToCloud(false, (BaseActivity) getActivity(), selectUpload, isVideo, new UploadCallback() {
            @Override
            public void onUploadQueued(String message) {
                // The text starts with two spaces: the span turns the first one into the check
                // icon, and the second separates the icon from the message.
                SpannableString spannableString = new SpannableString("  " + FunSDK.TS("TR_CLOUD_Cloud_Disk_Add_Upload_List"));
                VerticalImageSpan imageSpan = new VerticalImageSpan(getActivity(), R.drawable.correct_sel, 2);
                spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ActionLog.log("UploadManager", "插入数据库完成");
                DialogHelper.showSpannableDialog(getContext(), spannableString,
                        FunSDK.TS("i_know"),
                        FunSDK.TS("TR_CLOUD_Cloud_Disk_View_Progress"),
                        null,
                        v -> {
                            startActivity(new Intent(getActivity(), UploadRecordActivity.class));
                        },
                        false);
                // The notification is posted only while the fragment is still attached to an
                // activity.
                if (getActivity() !=null) {
                    NotificationHelper.Notifier.show(getActivity(), "upload_cloud", 10086, FunSDK.TS("TR_CLOUD_Uploading"), UploadRecordActivity.class.getName());
                }
            }
        });
    }

    /**
     * Runs on the main thread. Message id 3 empties uploadedFiles and redraws both grids; other
     * message ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusListener(MessageEvent messageEvent) {
        if (3 == messageEvent.getMessageId()) {
            uploadedFiles.clear();
            if (null != photoAdapter && null != videoAdapter) {
                photoAdapter.notifyDataSetChanged();
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The view setup must run before the pages are built, since the pages use the views found in
     * the first step.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_main, container, false);
        initTitleAndViews(rootView);
        initPhotoAndVideoPages();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initTitleAndViews.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新空视图布局
     */
    @Override
    public void refreshEmptyState() {
        // Returns early when called before the pages exist. Otherwise both grids are redrawn and
        // each page shows either its grid or its empty image, depending on whether its data is
        // empty.
        if (photoAdapter == null || videoAdapter == null)
            return;

        photoAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();

        if (photoAdapter.getData().size() == 0) {
            photoEmptyView.setVisibility(View.VISIBLE);
            photoRecycler.setVisibility(View.GONE);
        } else {
            photoEmptyView.setVisibility(View.GONE);
            photoRecycler.setVisibility(View.VISIBLE);
        }

        if (videoAdapter.getData().size() == 0) {
            videoEmptyView.setVisibility(View.VISIBLE);
            videoRecycler.setVisibility(View.GONE);
        } else {
            videoEmptyView.setVisibility(View.GONE);
            videoRecycler.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 开启/关闭 选择开关模式
     * 1.标题栏：选择和取消切换
     * 2.底部按钮显示
     */
    @Override
    public void setSelectionMode(BaseMediaAdapter adapter, boolean selectMode) {
        // A null adapter only switches the bottom bar and the title bar, without changing either
        // grid.
        if (adapter != null) {
            adapter.setEditMode(selectMode);
        }

        if (selectMode) {
            // When hosted in MainActivity, its tabs are hidden while selecting and shown again
            // afterwards.
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).hideMainTabs();
            }

            editBottomLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.popshow_anim);
            editBottomLayout.startAnimation(animation);
            // Resets select-all so the first press after entering selection mode selects every
            // item.
            selectAll = true;
            // The title bar's right button shows value 1 in selection mode and 0 otherwise.
            titleBar.setRightBtnValue(1);
        } else {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).showMainTabs();
            }
            editBottomLayout.setVisibility(View.GONE);
            titleBar.setRightBtnValue(0);
        }
    }


    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Reapplies the last date filter if there is one, otherwise reloads everything, then refreshes
     * the cloud info.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mediaPresenter != null) {
            if (pendingSelection != null) {
                mediaPresenter.filterByDate(pendingSelection.map, pendingSelection.id, pendingSelection.type);
            } else {
                mediaPresenter.loadMedia();
            }
        }
        refreshCloudInfo();
    }

    /**
     * Reports the share coin task only when CoinWebFragment.taskCounts has a shareCloudVideo key
     * and a share was launched. The flag is then cleared, so each share is reported at most once.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logInfo("tag1", "isStop");
        if (CoinWebFragment.taskCounts.containsKey(TaskEnum.shareCloudVideo) && shareTriggered) {
            reportShareCoinTask();
        }
        shareTriggered = false;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * Toggles selection mode for the page being shown.
     */
    @Override
    public void onRightClick() {
        setSelectionMode(getCurrentAdapter(), !getCurrentAdapter().isEditMode());
    }

    /**
     * 刷新云盘信息
     */
    private void refreshCloudInfo() {
        // Throttle: if onResume runs twice 400 ms apart, the second call returns here.
        if ((System.currentTimeMillis() - lastRequestTime) <= 1000) {
            return;
        }

        // With the cloud feature disabled, the share-to-cloud button and the banner are hidden,
        // and no request is sent.
        if (!CloudMemberData.isCloudEnabled()) {
            if (null != shareCloudButton) {
                shareCloudButton.setVisibility(View.GONE);
            }

            if (null != cloudOpenLayout) {
                cloudOpenLayout.setVisibility(View.GONE);
            }

            return;
        }

        lastRequestTime = System.currentTimeMillis();
        CloudApi api = ApiFactory.create(CloudApi.class);
        Map<String, String> uidMap = new HashMap<>();
        uidMap.put("uid", DataCenter.getUserId());
        // Requests cloud info for the current user id.
        api.getCloudInfo(uidMap).enqueue(new RequestCallBack<BaseResponse<CloudInfo>>() {
            @Override
            public void onError(String errorMsg) {
                if (shareCloudButton != null) {
                    shareCloudButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(Response<BaseResponse<CloudInfo>> response) {
                BaseResponse<CloudInfo> cloudResponse = response.body();
                // A missing body or data keeps the previous cloudInfo and banner state.
                if ((null == cloudResponse) || (null == cloudResponse.getData())) {
                    return;
                }
                cloudInfo = cloudResponse.getData();

                // The banner shows when the disk is not synced or the plan has expired, and only
                // if the user has not closed it. A synced, unexpired plan hides it; an expired
                // plan shows it in the selected state with the expired text.
                cloudOpenLayout.setVisibility((!cloudInfo.syncIs() || cloudInfo.expireIs()) && showCloudTip ? View.VISIBLE : View.GONE);
                cloudOpenLayout.setSelected(cloudInfo.expireIs());
                cloudOpenText.setText(cloudInfo.expireIs() ? FunSDK.TS("TR_CLOUD_Cloud_Disk_Media_Expired") + " >" : FunSDK.TS("TR_CLOUD_Cloud_Disk_Media_Open") + " >");

                if (shareCloudButton != null) {
                    shareCloudButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posts the task code and the device time zone id. The callback is bound to this fragment's
     * lifecycle, and a non-null result goes to coinTaskLiveData.
     */
    private void reportShareCoinTask() {
        CloudApi api = ApiFactory.create(CloudApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("taskCode", "SHARE_CLOUD_ALERT");
        params.put("tz", "" + TimeZone.getDefault().getID());
        api.postCoinTask(params).enqueue(new RequestCallBack<BaseResponse<CoinTaskFinishBean>>(getLifecycle()) {
            @Override
            public void onSuccess(Response<BaseResponse<CoinTaskFinishBean>> response) {
                if (response.body().getData() != null) {
                    coinTaskLiveData.postValue(response.body().getData());
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Skips the request for an empty key list or when the cloud feature is disabled. Otherwise it
     * sends the user id and the keys.
     */
    private void refreshUploadedFlags(List<String> fileUuids) {
        if (fileUuids == null || fileUuids.size() == 0 || !CloudMemberData.isCloudEnabled()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", DataCenter.getUserId());
        params.put("file_uuid", fileUuids);
        CloudApi api = ApiFactory.create(CloudApi.class);
        api.checkUploadedFiles(params).enqueue(new RequestCallBack<BaseResponse<List<String>>>() {
            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onSuccess(Response<BaseResponse<List<String>>> response) {
                List<String> uploadedUuids = response.body().getData();
                if (uploadedUuids != null) {
                    // Clearing first replaces the set, so keys the server no longer reports stop
                    // counting as uploaded.
                    uploadedFiles.clear();
                    uploadedFiles.addAll(uploadedUuids);
                    if (photoAdapter != null && videoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                        videoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Hashes the path the same way setMediaList does, so the new key matches the item's file key,
     * then redraws both grids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverCloudDiskUploadSuccess(CloudDiskUploadSuccessEvent event) {
        String filePath = event.getPath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        uploadedFiles.add(HashUtils.computeHash(filePath));

        if (null != photoAdapter && null != videoAdapter) {
            photoAdapter.notifyDataSetChanged();
            videoAdapter.notifyDataSetChanged();

        }
    }
}
