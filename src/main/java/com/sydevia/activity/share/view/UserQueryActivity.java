/*
 * Lets the user share one device with other accounts and manage who already has it. initData
 * builds a SharePresenter for the device and permissions passed in the Intent, then asks it for
 * the current share list. The presenter reports back through the ShareView callbacks, which fill
 * two RecyclerView adapters and hide the loading indicator. The adapters report taps back through
 * their Listener callbacks, which confirm in a dialog before asking the presenter to share or
 * cancel. The same screen shows the device's QR bitmap, which can be sent to other apps or saved
 * to the gallery. The shared-user panel is resized with animations once its height has been
 * measured on first window focus.
 */
package com.sydevia.activity.share.view;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.share.MyShareUserInfoBean;
import com.lib.sdk.bean.share.SearchUserInfoBean;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.PermissionCheckActivity;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.dialog.DialogHelper;
import app.core.module.share.adapter.SearchUserAdapter;
import app.core.module.share.adapter.SharedUserAdapter;
import app.core.module.share.presenter.SharePresenter;
import app.core.module.share.view.ShareView;
import app.storage.StoragePaths;
import app.misc.ImageLoader;
import app.misc.ShareHelper;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.List;

/**
 * @function 分享给其他用户
 */
public class UserQueryActivity  extends PermissionCheckActivity implements ShareView, SearchUserAdapter.Listener, SharedUserAdapter.Listener {

    /**
     * 标题栏
     */
    private XTitleBar titleBar;
    /**
     * 用户名文本框
     */
    private EditText searchInput;
    /**
     * 搜索按钮
     */
    private Button searchButton;
    /**
     * 搜索出的用户列表
     */
    private RecyclerView searchUserList;
    /**
     * 已经共享给用户列表
     */
    private RecyclerView sharedUserList;
    /**
     * 已经共享给绑定设备的用户列表布局
     */
    private LinearLayout sharedUserListLayout;
    /**
     * 未共享给绑定设备的用户列表布局
     */
    private LinearLayout searchUserListLayout;
    /**
     * 已经共享绑定设备的用户列表栏
     */
    private ListSelectItem sharedListItem;
    /**
     * 分享设备的二维码
     */
    private ImageView qrImageView;
    /**
     * 分享设备布局
     */
    private LinearLayout shareDevLayout;
    /**
     * 搜索分享布局
     */
    private LinearLayout searchShareLayout;
    /**
     * 保存分享二维码
     */
    private Button btnSavePic;
    /**
     * 分享P对象
     */
    private SharePresenter sharePresenter;
    /**
     * 已经共享的用户适配器
     */
    private SharedUserAdapter sharedUserAdapter;
    /**
     * 搜索用户显示适配器
     */
    private SearchUserAdapter searchUserAdapter;
    /**
     * 二维码图片
     */
    private Bitmap qrBitmap;
    /**
     * 共享列表原始高度缓存
     */
    private int cachedListHeight;
    /**
     * SharedPreferences保存的用户名
     */
    private String username;

    /**
     * Returns 0 without reading the message; results for this screen come through the ShareView
     * callbacks instead.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onResultCode(int resultCode) {
        // Search is started through this switch: searchButton has this activity as its click
        // listener, and the case matches that button's id.
        switch (resultCode) {
            case com.mobile.lite.R.id.btn_search_user:
                // This local name hides the username field, which is reloaded below from
                // SharedPreferences under "user_username".
                String username = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Please_enter_user_name"), Toast.LENGTH_LONG).show();
                    return;
                }
                // 如果是自己的用户名
                this.username = SharedPrefsHelper.getInstance(this).getString("user_username", "");
                // Blocks sharing to the logged-in account only when a stored name exists; with an
                // empty stored name every search goes through.
                if (!TextUtils.isEmpty(this.username) && StringUtils.contrast(username, this.username)) {
                    Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Unable_Share_To_Self"), Toast.LENGTH_LONG).show();
                } else {
                    // The loading indicator shown here is hidden in onSearchResult.
                    getSessionHelper().showLoading();
                    sharePresenter.searchUsers(searchInput.getText().toString().trim());
                }
                break;

                default:
                    break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views. initListeners and initData then
        // rely on those views being present.
        setContentView(com.mobile.lite.R.layout.activity_user_queryl);
        initViews();
        initListeners();
        initData();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        titleBar = findViewById(com.mobile.lite.R.id.xb_share_dev_title);
        searchInput = findViewById(com.mobile.lite.R.id.et_search_user);
        searchButton = findViewById(com.mobile.lite.R.id.btn_search_user);
        searchUserList = findViewById(com.mobile.lite.R.id.rv_search_user_list);
        sharedUserList = findViewById(com.mobile.lite.R.id.rv_shared_user_list);
        FrameLayout flSharedUserList = findViewById(com.mobile.lite.R.id.fl_shared_user);
        sharedUserListLayout = findViewById(com.mobile.lite.R.id.ll_shared_user_list);
        searchUserListLayout = findViewById(com.mobile.lite.R.id.ll_search_user_list);
        sharedListItem = findViewById(com.mobile.lite.R.id.lis_share_user_list);
        qrImageView = findViewById(com.mobile.lite.R.id.iv_dev_share_qr_code);
        shareDevLayout = findViewById(com.mobile.lite.R.id.ll_dev_share);
        searchShareLayout = findViewById(com.mobile.lite.R.id.ll_search_share);
        btnSavePic = findViewById(com.mobile.lite.R.id.btn_save_share_pic);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // Back in the title bar only closes the screen; the presenter is released in onDestroy.
        titleBar.setLeftClick(() -> finish());
        searchButton.setOnClickListener(this);
        // 搜索用户列表滚动
        searchUserList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the search results calls expandSharedList. That animates the shared
                // panel from cachedListHeight down to the header row's height, giving the results
                // more room.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    expandSharedList();
                }
            }
        });
        // 展开折叠已共享用户列表
        sharedListItem.setOnClickListener(v -> {
            // The header's right value acts as a state flag. A value of 1 means the panel is at
            // cachedListHeight, so it is shrunk; any other value restores it.
            if (sharedListItem.getRightValue() == 1) {
                expandSharedList();
            } else {
                collapseSharedList();
            }
        });
        // 点击分享当前设备可执行分享操作
        shareDevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on whitelisted view ids are ignored here.
                if (WhiteListManager.getInstance().isInWhiteList(v.getId())){
                    return;
                }
                // qrBitmap stays null until onQrBitmapLoaded delivers a usable bitmap, so an early
                // tap only shows the failure toast.
                if (qrBitmap != null) {
                    DataCenter.getInstance().setBitmap(qrBitmap);
                    // The bitmap is written to a fixed file in the app cache and that file is
                    // handed to ShareHelper. Each share overwrites the previous copy.
                    String shareFilePath =  MyApplication.cachePath + File.separator + "devShareQrCode.png";
                    if (ImageLoader.saveBitmap(qrBitmap, shareFilePath)) {
                        ShareHelper.getInstance(UserQueryActivity.this).shareFile(shareFilePath);
                    } else {
                        Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Share_F"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Share_F"), Toast.LENGTH_LONG).show();
                }
            }
        });
        btnSavePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actual gallery save happens in onPermissionGranted once checkPermissions
                // reports success.
                requestStoragePermission();
            }
        });
    }

    /**
     * 权限申请
     */
    private void requestStoragePermission() {
        String permStorage = FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE");
        String permissionName;
        // Android 13 (API 33) and later use READ_MEDIA_IMAGES; older versions request
        // WRITE_EXTERNAL_STORAGE. The translated text is passed along with the permission name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13及以上
            permissionName = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            // Android 12及以下
            permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        checkPermissions(permStorage, permissionName);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Without an Intent there is no device id, so the screen closes before the presenter is
        // created. That is why onDestroy null-checks sharePresenter.
        if (intent == null) {
            finish();
            return;
        }
        String devId = intent.getStringExtra("devId");
        String permissions = intent.getStringExtra("permissions");
        // 初始化Presenter和RecyclerViews
        sharePresenter = new SharePresenter(this);
        sharePresenter.setDevId(devId);
        sharePresenter.setPermissions(permissions);
        // 初始化搜索用户适配器
        searchUserAdapter = new SearchUserAdapter(this);
        searchUserList.setLayoutManager(new LinearLayoutManager(this));
        searchUserList.setAdapter(searchUserAdapter);
        // 初始化共享用户适配器
        sharedUserAdapter = new SharedUserAdapter(this);
        sharedUserList.setLayoutManager(new LinearLayoutManager(this));
        sharedUserList.setAdapter(sharedUserAdapter);
        // 加载数据
        getSessionHelper().showLoading();
        sharePresenter.loadSharedUsers();
        // attachView is called after the first load request has been issued.
        sharePresenter.attachView(this);

    }

    @Override
    public void onPermissionGranted(Permission pageItem) {
        // Saves by writing the same cache file used for sharing and then copying it into the
        // gallery. The success toast appears only when the copy returns a path that
        // StringUtils.isStringNULL does not flag; otherwise nothing is shown.
        if (qrBitmap != null) {
            DataCenter.getInstance().setBitmap(qrBitmap);
            String shareFilePath =  MyApplication.cachePath + File.separator + "devShareQrCode.png";
            if (ImageLoader.saveBitmap(qrBitmap, shareFilePath)) {
                String copyImageToGallery = StoragePaths.copyImageToGallery(UserQueryActivity.this, shareFilePath);
                if (!StringUtils.isStringNULL(copyImageToGallery)) {
                    Toast.makeText(UserQueryActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(Permission pageItem) {

    }

    @Override
    public void onSettingsResult(boolean isGranted, Permission item) {

    }

    @Override
    public void onCancelShareResult(boolean success) {
        // On success the loading indicator stays up, because loadSharedUsers reloads the list and
        // onSharedUsersLoaded hides it. On failure it has to be hidden here.
        if (success) {
            Toast.makeText(this, FunSDK.TS("TR_Cancel_Share_S"), Toast.LENGTH_LONG).show();
            sharePresenter.loadSharedUsers();
        } else {
            Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Cancel_Share_F"), Toast.LENGTH_LONG).show();
            getSessionHelper().hideLoading();
        }
        // The adapter is notified on both outcomes.
        sharedUserAdapter.notifyChanged();
    }

    @Override
    public void onConfirmCancelShare(int position, MyShareUserInfoBean userInfo) {
        // A null entry is ignored. After confirmation the request goes to the presenter, and its
        // outcome arrives in onCancelShareResult.
        if (userInfo != null) {
            DialogHelper.showOkCancelDialog(
                    this,
                    FunSDK.TS("TR_Is_Sure_To_Cancel_Share"),
                    (v) -> {
                        // 取消共享
                        getSessionHelper().showLoading();
                        sharePresenter.cancelShare(userInfo);
                    },
                    null
            );
        }
    }

    @Override
    public void onQrBitmapLoaded(Bitmap bitmap) {
        getSessionHelper().hideLoading();
        // Null or recycled bitmaps are dropped, so qrBitmap keeps its previous value and the image
        // view is left unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            qrBitmap = bitmap;
            qrImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSearchResult(List<SearchUserInfoBean> data) {
        getSessionHelper().hideLoading();
        // An empty or null result shows a toast but is still passed to the adapter, replacing the
        // previous results.
        if (data == null || data.isEmpty()) {
            Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Search_User_Empty"), Toast.LENGTH_LONG).show();
        }
        searchUserAdapter.setData(data);
    }

    @Override
    public void onSharedUsersLoaded(List<MyShareUserInfoBean> users) {
        getSessionHelper().hideLoading();
        // Shows the empty-list image only when there are no shared users.
        if (users != null && !users.isEmpty()) {
            setViewVisibility2(com.mobile.lite.R.id.iv_shared_user_list_empty, View.GONE);
        } else {
            setViewVisibility2(com.mobile.lite.R.id.iv_shared_user_list_empty, View.VISIBLE);
        }

        // Restores the panel to cachedListHeight after each reload. Before the height is measured
        // on first focus, this returns without animating.
        collapseSharedList();
        sharedUserAdapter.setData(users);

    }

    @Override
    public void onShareUserClicked(int position, SearchUserInfoBean searchUserInfoBean) {
        // Confirms before sharing. The presenter's answer comes back through onShareResult.
        if (searchUserInfoBean != null) {
            DialogHelper.showOkCancelDialog(
                    this,
                    FunSDK.TS("TR_Is_Sure_To_Share"),
                    (v) -> {
                        // 调用分享
                        getSessionHelper().showLoading();
                        sharePresenter.shareToUser(searchUserInfoBean);
                    },
                    null
            );
        }
    }

    @Override
    public void onShareResult(boolean success) {
        // As with cancelling, success keeps the loading indicator until the reloaded list arrives;
        // failure hides it immediately.
        if (success) {
            Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Share_S"), Toast.LENGTH_LONG).show();
            sharePresenter.loadSharedUsers();
        } else {
            getSessionHelper().hideLoading();
            Toast.makeText(UserQueryActivity.this, FunSDK.TS("TR_Share_F"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 在这里获取布局长度
        if (hasFocus) {
            // Runs only once cachedListHeight is nonzero. If searchShareLayout still measures 0 or
            // 1, for example, integer division gives 0 and the next focus event tries again.
            if (cachedListHeight == 0) {      // 防二次重入
                // Half of the search-and-share area becomes the shared panel's full height; a 1200
                // px area gives 600 px.
                cachedListHeight = searchShareLayout.getHeight() / 2;
                restoreSharedListLayout();
            }
        }
    }

    /**
     * Sets the shared panel to the measured height without animation. It then marks the header
     * with 1 so that expandSharedList passes its guard when posted one second later.
     */
    private void restoreSharedListLayout() {
        RelativeLayout.LayoutParams sharedUserListLayoutParams = (RelativeLayout.LayoutParams) sharedUserListLayout.getLayoutParams();
        if (sharedUserListLayoutParams != null) {
            sharedUserListLayoutParams.height = cachedListHeight;
        }
        // Both panels are re-laid out because the search panel's space depends on the shared
        // panel's height.
        sharedUserListLayout.requestLayout();
        searchUserListLayout.requestLayout();
        sharedListItem.setRightImage(1);
        // The delayed call runs on the main thread, where view sizes may be changed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                expandSharedList();
            }
        }, 1000);
    }

    private void expandSharedList() {
        // Skips the animation until the height is measured, or when the header value is 0, meaning
        // the panel is already reduced.
        if (cachedListHeight == 0 || sharedListItem.getRightValue() == 0) {
            return;
        }
        float targetHeight = sharedListItem.getHeight();

        // Animates the panel height from cachedListHeight to the header row's height over 300 ms
        // with a linear curve. Each frame writes the truncated value into the layout params and
        // re-lays out both panels.
        ValueAnimator animator = ValueAnimator.ofFloat(cachedListHeight, targetHeight);
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams sharedUserListLayoutParams = (RelativeLayout.LayoutParams) sharedUserListLayout.getLayoutParams();
            if (sharedUserListLayoutParams != null) {
                sharedUserListLayoutParams.height = (int) value;
            }
            sharedUserListLayout.requestLayout();
            searchUserListLayout.requestLayout();
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300L);
        set.setInterpolator(new LinearInterpolator());
        set.play(animator);
        set.start();
        // The flag is updated when the animation starts, not when it ends, so a second tap during
        // the 300 ms starts the reverse animation.
        sharedListItem.setRightImage(0);
    }

    private void collapseSharedList() {
        // Mirror of expandSharedList: skipped until measured, or when the header value is already
        // 1.
        if (cachedListHeight == 0 || sharedListItem.getRightValue() == 1) {
            return;
        }
        float targetHeight = cachedListHeight;

        // Animates from the header row's height back to cachedListHeight, for example 600 px when
        // the search area measured 1200 px.
        ValueAnimator animator = ValueAnimator.ofFloat(sharedListItem.getHeight(), targetHeight);
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams sharedUserListLayoutParams = (RelativeLayout.LayoutParams) sharedUserListLayout.getLayoutParams();
            if (sharedUserListLayoutParams != null) {
                sharedUserListLayoutParams.height = (int) value;
            }
            sharedUserListLayout.requestLayout();
            searchUserListLayout.requestLayout();
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300L);
        set.setInterpolator(new LinearInterpolator());
        set.play(animator);
        set.start();
        sharedListItem.setRightImage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // sharePresenter is null when initData closed the screen for a missing Intent.
        if (sharePresenter != null) {
            sharePresenter.release();
        }
    }
}
