/*
 * Shows a device's PTZ presets as a paged grid of four per page and lets the user add, delete,
 * relocate and turn to presets, or build a three-slot tour. The fragment is the view side of a
 * presenter that is recreated on each resume or unhide. User actions go to the presenter, and its
 * callbacks (onPresetsLoaded, onPresetSaved, onPresetDeleted and the tour callbacks) update the
 * shared presets list, then rebuild or notify the per-page grid adapters. The host activity must
 * implement OnPreviewListener, since it supplies the channel id and the echo flag. Tour state
 * lives in tourSlots and touring, which each grid adapter is told about, and while touring the
 * preset actions are refused with a toast.
 */
package com.sydevia.devset.preset.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.preset.PresetBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.lib.sdk.bean.tour.TourBean;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.sydevia.dialog.EditTextDialog;
import com.sydevia.widget.DotView;

import app.core.devset.preset.adapter.PresetGridAdapter;
import app.core.devset.preset.adapter.PresetPagerAdapter;
import app.core.devset.preset.contract.PresetPresenter;
import app.core.devset.preset.contract.PresetView;
import app.core.devset.preset.popup.MorePresetView;
import app.core.devset.preset.presenter.PresetPresenterImpl;
import app.dialog.DialogHelper;
import app.main.monitor.preview.contract.OnPreviewListener;
import app.misc.DensityUtils;
import app.core.widget.MenuDialog;
import app.widget.dialog.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PresetFragment extends BaseFragment implements View.OnClickListener, PresetView,
	PresetGridAdapter.OnPresetItemListener, ButtonCheck.OnButtonClickListener {

	/**
	 * Caps the pager: at four presets per page, 32 presets fill eight pages.
	 */
	public static int maxPages = 8;

	public Button moreButton;
	public ButtonCheck editPtzButton;
	public ViewPager viewPager;
	public DotView dotView;
	public ButtonCheck addPresetButton;
	public ButtonCheck setButton;
	public ButtonCheck tour360Button;
	public Button startTourButton;


	public View rootView;
	public PresetPagerAdapter pagerAdapter;
	public PresetPresenter presenter;
	/**
	 * Every grid adapter is built over this same list plus a page index. onPresetsLoaded replaces
	 * the list wholesale, so the adapters have to be rebuilt after that.
	 */
	public List<PresetBean> presets = new ArrayList<PresetBean>();
	public List<View> pageViews = new ArrayList<>();
	public List<PresetGridAdapter> gridAdapters = new ArrayList<>();

	public OnPreviewListener host;
	public MenuDialog menuDialog;
	public String tipContent;
	public LinearLayout tipLayout;

	/**
	 * Set from the lifecycle (resume, stop and hidden changes) and returned to the presenter by
	 * isShowing.
	 */
	public boolean visible = false;
	/**
	 * Its Id is sent with the start, add and remove tour calls. Only a non-null loaded tour
	 * replaces it.
	 */
	public PTZTourBean tour = new PTZTourBean();
	public boolean tourMode = false;
	public int[] tourSlots = new int[] { -1, -1, -1 }; //三个巡航位, 存放预置点id, -1表示空位
	public boolean touring = false;
	/** 1: shown over a live view, which its close button (edit_ptz) goes back to. */
	public int mode;

	/**
	 * editPtzButton is null until initViews runs, so the mode may be set before the view exists;
	 * initViews applies it again.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (editPtzButton != null) {
			editPtzButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		}
	}

	public static PresetFragment newInstance() {
		return new PresetFragment();
	}


	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Order matters: host must be set here before onResume, because initPresenter reads the
		// host's channel id.
		rootView = inflater.inflate(R.layout.fragment_preset, container, false);
		initViews();
		initHost();
		initData();
		return rootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		visible = false;
	}

	@Override
	public void onResume() {
		// A new presenter is built first because refreshPages ends with presenter.loadPresets.
		initPresenter();
		refreshPages();
		Log.d("log------->", "onResume: ");
		super.onResume();
		visible = true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing again recreates the presenter and re-syncs the buttons; presets are reloaded
		// here only in tour mode.
		if (!hidden) {
			visible = true;
			initPresenter();
			//更新按钮
			updateTourButtons();
			if (tourMode) {
				presenter.loadPresets();
			}
		} else {
			visible = false;
		}
	}

	public final void initViews() {
		moreButton = rootView.findViewById(R.id.more_preset);
		editPtzButton = rootView.findViewById(R.id.edit_ptz);
		viewPager = rootView.findViewById(R.id.view_pager);
		dotView = rootView.findViewById(R.id.dot);
		addPresetButton = rootView.findViewById(R.id.edit_add_preset);
		setButton = rootView.findViewById(R.id.edit_set);

		moreButton.setOnClickListener(this);
		editPtzButton.setOnButtonClick(this);
		// Repeated here because setMode may have run before inflation, when the button did not
		// exist yet.
		editPtzButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		addPresetButton.setOnButtonClick(this);
		setButton.setOnButtonClick(this);

		tour360Button = rootView.findViewById(R.id.edit_360tour);
		tour360Button.setOnButtonClick(this);

		tipLayout = rootView.findViewById(R.id.preset_tip_layout);
		tipLayout.setOnClickListener(this);

		startTourButton = rootView.findViewById(R.id.start_tour);
		startTourButton.setOnClickListener(this);
		// Stays disabled until all three tour slots are filled (see refreshTourState).
		startTourButton.setEnabled(false);

		updateTourButtons();
	}

	public final void initPresenter() {
		// host comes from initHost, and the device id is read from the global DataCenter at this
		// moment.
		presenter = new PresetPresenterImpl(getActivity(), this,
			DataCenter.getInstance().getCurrentDevId(), host.getChannelId());
		presenter.init();
	}

	public final void initHost() {
		host = (OnPreviewListener) getActivity();
	}

	public final void initData() {
	}

	public final void refreshPages() {
		// Pages are built from the current list before the load, so the first pass shows one empty
		// page. onPresetsLoaded rebuilds them once the data arrives.
		buildPages(getPageCount());
		// 1. 给出适配器，绑定数据
		pagerAdapter = new PresetPagerAdapter(pageViews);
		// 2. 页面应用适配器
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(1); //左右各方 1 个页面
		// 3. ViewPager和小白点关联起来
		dotView.setupWithViewPager(viewPager);
		//加载数据
		presenter.loadPresets();
	}

	/**
	 * 获取viewpager页面数量
	 */
	public final int getPageCount() {
		// Four presets per page, and a count that is a multiple of four gets one further page: 0
		// gives 1, 3 gives 1, 4 gives 2 and 9 gives 3. From 32 up, the count is capped at 8.
		if (presets.size() >= 32) {
			return maxPages;
		} else if (presets.size() == 0) {
			return 1;
		} else {
			return presets.size() / 4 + 1;
		}
	}

	/**
	 * 构造pageviews
	 */
	public final void buildPages(int count) {
		pageViews.clear();
		// Both lists are cleared together so page i and adapter i stay aligned; the update and
		// tour code index gridAdapters by page.
		gridAdapters.clear();
		LayoutInflater inflater = getLayoutInflater();
		int page = 0;
		while (page < count) {
			// Each page inflates its own RecyclerView. Its adapter gets the whole list and its
			// page index, so the slicing into pages happens inside the adapter.
			View layout = inflater.inflate(R.layout.simple_recyc_item, viewPager, false);
			RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);

			// 生成该页要显示的数据
			PresetGridAdapter adapter = new PresetGridAdapter(presets, page, tourMode);
			// 每行2个网格
			GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);

			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
				recyclerView.getLayoutParams();
			// dp 转 px
			lp.leftMargin = DensityUtils.dpToPx(getActivity(), 5);
			lp.rightMargin = DensityUtils.dpToPx(getActivity(), 5);
			recyclerView.setLayoutParams(lp);


			// Every adapter reports clicks back here, with element as an index into the whole
			// presets list.
			adapter.setOnItemListener(this);

			pageViews.add(layout);
			gridAdapters.add(adapter);
			page++;
		}
	}

	/**
	 * 获取最后一页面的索引
	 */
	public final int getLastPageIndex() {
		// Returns the page that holds the last preset: 4 presets give 0, 5 give 1 and 8 give 1.
		if (presets.size() == 0) {
			return 0;
		} else if (presets.size() % 4 == 0) {
			return presets.size() / 4 - 1;
		} else {
			return presets.size() / 4;
		}
	}

	/**
	 * 找一个空闲的预置点id
	 */
	public final int findFreePresetId() {
		// Returns the smallest positive id not yet used, so ids {1, 2, 4} give 3. Set.add returns
		// true only for an absent value, which ends the otherwise unbounded loop.
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < presets.size(); i++) {
			ids.add(presets.get(i).presetId);
		}

		for (int i = 1; ; ++i) {
			if (ids.add(i)) {
				return i;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.more_preset:
				showPresetPopup();
				break;
			case R.id.preset_tip_layout:
				// Shows the text given to setTipContent, aligned to the left.
				DialogHelper.showConfirmDialogWithGravity(getContext(),
					FunSDK.TS("TR_Operation_Tips"),
					tipContent, null, Gravity.LEFT);
				break;
			case R.id.start_tour:
				toggleTour();
				break;
		}
	}

	/**
	 * 停止或开始巡航
	 */
	public final void toggleTour() {
		// touring is changed only by the presenter's onTourStarted and onTourStopped callbacks,
		// not here.
		if (touring) {
			presenter.stopTour();
		} else {
			presenter.startTour(tour.Id);
		}
	}

	@Override
	public boolean needEcho() {
		//回显
		return host.needEcho();
	}

	@Override
	public boolean onSupportChanged(boolean supported) {
		if (getContext() == null) {
		}
		return true;
	}

	@Override
	public void showLoading(boolean showLoading, String msg) {
		// Both calls go to the single loading dialog held for this context.
		LoadingDialog.getInstance(mContext).setMessage(msg);
		LoadingDialog.getInstance(mContext).show(showLoading);
	}

	@Override
	public void hideLoading() {
		LoadingDialog.getInstance(mContext).dismiss();
	}

	@Override
	public void onError(Message msg, MsgContent msgContent, String s) {
		hideLoading();
		if (msg != null) {
			// Only this code, the operation timeout, gets a dialog; every error closes the loading
			// dialog first.
			if (msg.arg1 == -10005) {
				//操作超时
				DialogHelper.showConfirmDialogCancelable(getContext(),
					FunSDK.TS("EE_DVR_SDK_TIMEOUT"), null, false);
			}
		}
	}

	@Override
	public boolean onPresetSaved(PresetBean presetBean) {
		if (getContext() == null) {
			return false;
		}
		boolean b = false;
		// Matches by presetId, not by position: a known id is replaced in place (an edit) and an
		// unknown one is appended (an add).
		for (int i = 0; i < presets.size(); i++) {
			if (presets.get(i).presetId == presetBean.presetId) {
				presets.set(i, presetBean);
				b = true;
				break;
			}
		}
		if (!b) { //添加
			presets.add(presetBean);
			updatePreset(presetBean);
			// After an add, the pager jumps without animation to the page holding the new preset.
			viewPager.setCurrentItem(getLastPageIndex(), false);
		} else { //修改
			updatePreset(presetBean);
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			Toast.makeText(getContext(), FunSDK.TS("TR_Modify_Preset_Sucess"),
				Toast.LENGTH_LONG).show();
		}
		return true;
	}

	public final void updatePreset(PresetBean presetBean) {
		// If the page count changed (for example, a fifth preset needs a second page), the pager
		// is rebuilt. Otherwise each adapter is handed the bean and notified.
		if (getPageCount() != pagerAdapter.getCount()) {
			refreshPages();
		} else { //更新各页面
			for (int i = 0; i < gridAdapters.size(); i++) {
				gridAdapters.get(i).updatePreset(presetBean);
				gridAdapters.get(i).notifyDataSetChanged();
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean isShowing() {
		return visible;
	}

	@Override
	public void onPresetsLoaded(List<PresetBean> presetBeans) {
		if (presetBeans != null) {
			// The list reference itself is replaced, so refreshPages must rebuild the adapters
			// that still hold the old list.
			presets = presetBeans;
			refreshPages();
		}
	}

	/**
	 * 显示新增预置位对话框
	 */
	public final void showAddPresetDialog() {
		if (!touring) {
			DialogHelper.showEditDialog(getActivity(), FunSDK.TS("TR_Preset_Named"),
				null, FunSDK.TS("TR_Preset_Named_Tips"), 16,
				new EditTextDialog.OnConfirmListener() {
					@Override
					public void onConfirm(String s) {
						s.length();
						if (StringUtils.isStringNULL(s)) {
							// A blank name becomes the localized "preset" text followed by the
							// free id, for example preset3.
							s = FunSDK.TS("preset") + getNewPresetId(PresetFragment.this);
						}
						if (getPresets(PresetFragment.this) == null) {
							return;
						}
						// At 32 presets a limit toast is shown instead, which matches the
						// eight-page cap; otherwise the preset is added under a freshly computed
						// free id.
						if (getPresets(PresetFragment.this).size() >= 32) {
							Toast.makeText(PresetFragment.this.getContext(), FunSDK.TS("TR_Add_limit_reached"),
								Toast.LENGTH_SHORT).show();
						} else {
							//不存在的情况下新增
							getPresenter(PresetFragment.this).addPreset(getNewPresetId(PresetFragment.this), s);
						}
					}
				});
		} else {
			Toast.makeText(mContext, FunSDK.TS("stop_tour_first"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 跳转到编辑全部
	 */
	public final void openEditAllActivity() {
		if (!touring) {
			PresetEditAllActivity.start(getContext(), 1, presets);
		} else {
			Toast.makeText(mContext, FunSDK.TS("stop_tour_first"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示设置位弹窗
	 */
	public final void showPresetPopup() {
		MorePresetView popupView = new MorePresetView();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_preset_layout, null);
		popupView.bind(view, presenter);
		// The dialog's width is 80% of the screen width, and its height of -2 is
		// ViewGroup.LayoutParams.WRAP_CONTENT.
		popupView.dialog = DialogHelper.createDialogInternal(getContext(), popupView.rootView,
			false, (int) (getResources().getDisplayMetrics().widthPixels * 0.8),
			-2, null);
	}

	@Override
	public void onFailed(String msg) {
		if (getContext() == null) {
			return;
		}

		// An empty message falls back to the generic operator_failed text.
		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), FunSDK.TS("operator_failed"), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
		switch (buttonCheck.getId()) {
			case R.id.edit_ptz:
				closeFragment();
				break;
			case R.id.edit_add_preset:
				showAddPresetDialog();
				break;
			case R.id.edit_set:
				openEditAllActivity();
				break;
			case R.id.edit_360tour: //360巡航
				show360TourUnsupported();
				break;
		}
		return false;
	}

	/**
	 * 隐藏当前页面
	 */
	public final void closeFragment() {
		// Hides rather than removes the fragment, so its state stays and onHiddenChanged(false)
		// runs when it is shown again.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.quick_bottom_in, R.anim.quick_bottom_out);
		transaction.hide(PresetFragment.this);
		transaction.commit();
	}

	/**
	 * 显示360巡航暂不支持
	 */
	public final void show360TourUnsupported() {
		Toast.makeText(mContext, "暂不支持", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onPresetLongClick(int pageIndex, int element) {
		if (!touring) {
			// showPresetMenu creates the dialog if needed and binds its actions to this index, so
			// it must run before show.
			showPresetMenu(element);
			menuDialog.show();
		} else {
			Toast.makeText(mContext, FunSDK.TS("stop_tour_first"), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * 点击gridview进行预置位转动
	 *
	 * @param pageIndex
	 * @param element
	 */
	@Override
	public void onPresetClick(int pageIndex, int element) {
		if (!touring) {
			// element indexes the whole list, not the current page.
			presenter.turnToPreset(presets.get(element).presetId);
		} else {
			Toast.makeText(mContext, FunSDK.TS("stop_tour_first"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击加入或移出巡航
	 *
	 * @param pageIndex
	 * @param element
	 */
	@Override
	public void onTourClick(int pageIndex, int element) {
		if (!touring) {
			addToTour(element);
		} else {
			Toast.makeText(mContext, FunSDK.TS("stop_tour_first"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示预置位菜单（编辑/删除）
	 *
	 * @param index
	 */
	public final void showPresetMenu(final int index) {
		if (menuDialog == null) {
			menuDialog = new MenuDialog(getActivity());
		}

		//设置删除弹窗
		menuDialog.setTopItem(FunSDK.TS("Delete"),
			getResources().getColor(R.color.red), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The index is captured when the menu opens; the size check guards against the
					// list having shrunk since then.
					if (index < getPresets(PresetFragment.this).size()) {
						//通过预置点id删除预设点
						PresetBean presetBean = (PresetBean) getPresets(PresetFragment.this).get(index);
						// Deletion is by presetId, and the list itself changes only when
						// onPresetDeleted is called back.
						getPresenter(PresetFragment.this).deletePreset(presetBean.presetId);
					}
				}
			});

		//设置修改位置弹窗
		menuDialog.setMiddleItem(FunSDK.TS("TR_Modify_Preset_Location"), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (index < getPresets(PresetFragment.this).size()) {
					PresetBean presetBean = (PresetBean) getPresets(PresetFragment.this).get(index);
					getPresenter(PresetFragment.this).modifyPresetLocation(presetBean);
				}
			}
		});

		//设置取消弹窗
		menuDialog.setCancelItem(FunSDK.TS("cancel"), getResources().
			getColor(R.color.theme_color), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getMenuDialog(PresetFragment.this) != null) {
					getMenuDialog(PresetFragment.this).dismiss();
				}
			}
		});
	}

	@Override
	public void onAddClick(int pageIndex) {
		showAddPresetDialog();
	}

	/**
	 * Static accessors that the anonymous listeners above use to reach the fragment's state.
	 */
	public static int getNewPresetId(PresetFragment fragment) {
		return fragment.findFreePresetId();
	}

	public static List getPresets(PresetFragment fragment) {
		return fragment.presets;
	}

	public static PresetPresenter getPresenter(PresetFragment fragment) {
		return fragment.presenter;
	}

	public static MenuDialog getMenuDialog(PresetFragment fragment) {
		return fragment.menuDialog;
	}

	@Override
	public void onTourPresetAdded(int tourId, int index) {
		// Finds the preset's position in the list, keeping the last match. Position / 4 is its
		// page, so position 6 goes to adapter 1.
		int pageIndex = -1;
		for (int i = 0; i < presets.size(); i++) {
			if (presets.get(i).presetId == tourId) {
				pageIndex = i;
			}
		}
		int gridAdapterIndex = pageIndex / 4;
		// 设置tour序号
		gridAdapters.get(gridAdapterIndex).addTourPreset(tourId, index, pageIndex);
		// index is the slot that addToTour asked the presenter to fill.
		tourSlots[index] = tourId;
		refreshTourState();
	}

	@Override
	public void onItemSelected(int i) {
	}

	@Override
	public void onReset() {

	}

	@Override
	public void onTourPresetRemoved(int i) {
		int pageIndex = -1;
		for (int j = 0; j < presets.size(); j++) {
			if (presets.get(j).presetId == i) {
				pageIndex = j;
			}
		}
		int gridAdapterIndex = pageIndex / 4;
		// Each slot holding the id is cleared through removeTourSlot, which shifts the later slots
		// left so that filled slots stay at the front.
		for (int k = 0; k < tourSlots.length; k++) {
			if (tourSlots[k] == i) { //移除相匹配
				gridAdapters.get(gridAdapterIndex).removeTourPreset(i, k, pageIndex);
				removeTourSlot(k);
			}
		}
		//更新底部状态
		refreshTourState();
	}

	@Override
	public boolean onPresetDeleted(int i) {
		//删除某预置点时，需要重刷
		for (int j = 0; j < presets.size(); j++) {
			// Only the first preset with the id is removed. The pager then shows the page where it
			// was, so position 5 shows page 1.
			if (presets.get(j).presetId == i) {
				//从数据源删除
				presets.remove(j);
				//重刷列表
				refreshPages();
				// 切换到变化页面
				viewPager.setCurrentItem(j / 4, true);
				break;
			}
		}
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
		return false;
	}

	@Override
	public void onTourStarted() {
		// The tour state is pushed to the adapters so the item views reflect that a tour is
		// running.
		touring = true;
		startTourButton.setText(FunSDK.TS("stop_tour"));
		this.refreshAdapterTour();
	}

	@Override
	public void onTourStopped() {
		touring = false;
		startTourButton.setText(FunSDK.TS("start_tour"));
		this.refreshAdapterTour();
	}

	@Override
	public void onTourLoaded(PTZTourBean ptzTourBean) {
		if (ptzTourBean != null) {
			// A null tour keeps the previous one. The slots are then rebuilt from it against the
			// current presets.
			tour = ptzTourBean;
		}
		if (touring) {
			startTourButton.setText(FunSDK.TS("stop_tour"));
		} else {
			startTourButton.setText(FunSDK.TS("start_tour"));
		}
		applyTourBean();
		refreshTourState();
		refreshAdapterTour();
	}


	/***************************
	 *          tour       *
	 ***************************/
	/**
	 * 设置是否支持云台预置巡航
	 *
	 * @param tourMode
	 */
	public void setTourMode(boolean tourMode) {
		this.tourMode = tourMode;
	}

	public void onTourStepChanged(int iconRes) {
	}

	/**
	 * 设置tip的内容, 以便点击icon之后的弹窗中显示内容
	 *
	 * @param content
	 */
	public void setTipContent(String content) {
		this.tipContent = content;
	}

	/**
	 * 刷新tour状态
	 */
	public final void refreshTourState() {
		// Start tour is enabled only when all three slots hold a preset, and each adapter learns
		// whether the tour is full.
		if (isTourFull()) {
			startTourButton.setEnabled(true);
			for (int i = 0; i < gridAdapters.size(); i++) {
				gridAdapters.get(i).setTourFull(true);
				this.refreshAdapterTour();
				gridAdapters.get(i).notifyDataSetChanged();
			}
		} else {
			startTourButton.setEnabled(false);
			for (int i = 0; i < gridAdapters.size(); i++) {
				gridAdapters.get(i).setTourFull(false);
				this.refreshAdapterTour();
				gridAdapters.get(i).notifyDataSetChanged();
			}
		}
	}

	/**
	 * 刷新适配器的巡航状态
	 */
	public final void refreshAdapterTour() {
		//通知adapter
		for (int i = 0; i < gridAdapters.size(); i++) {
			gridAdapters.get(i).setTourState(tourSlots, touring);
		}
	}


	/**
	 * tour是否存满
	 */
	public final boolean isTourFull() {
		for (int i = 0; i < tourSlots.length; i++) {
			if (tourSlots[i] == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据巡航模式切换按钮
	 */
	public final void updateTourButtons() {
		// INVISIBLE keeps the start button's space in the layout, while GONE removes the more
		// button's space.
		if (tourMode) { //显示start tour,隐藏more preset
			startTourButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		} else { //显示more preset, 隐藏start tour
			startTourButton.setVisibility(View.INVISIBLE);
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 加入到tour
	 *
	 * @param position
	 */
	public final void addToTour(int position) {
		int presetId;
		// Tapping a preset already in a slot asks the presenter to remove it; otherwise the first
		// empty slot is requested. If all slots are full, a tip dialog is shown. tourSlots changes
		// only when the presenter calls back.
		if (position >= presets.size()) {
			return;
		}
		presetId = presets.get(position).presetId;
		//如果缓存中已经存在该presetId, 则取消加入
		for (int i = 0; i < tourSlots.length; i++) {
			if (presetId == tourSlots[i]) {
				presenter.removeFromTour(presetId, tour.Id);
				return;
			}
		}
		//查找第一个空位
		for (int i = 0; i < tourSlots.length; i++) {
			if (tourSlots[i] == -1) {
				presenter.addToTour(
					presets.get(position).presetId,
					tour.Id,
					i
				);
				return;
			}
		}
		//如果tour已经存满且缓存中无该预置点, 则提示不能加入tour
		DialogHelper.showConfirmDialog(getContext(), FunSDK.TS("tips"),
			FunSDK.TS(
				"TR_Start_Tour_Tips"), null);
	}

	/**
	 * 移除tour的slot
	 *
	 * @param start
	 */
	public final void removeTourSlot(int start) {
		// Shifts the slots after start one place left and empties the last one: {5, 7, 9} with
		// start 0 becomes {7, 9, -1}.
		for (int i = start; i < tourSlots.length; i++) {
			int next = i + 1;
			if (next >= tourSlots.length) {
				tourSlots[i] = -1;
			} else {
				tourSlots[i] = tourSlots[next];
			}
		}
	}

	/**
	 * 将tour的preset设置给适配器，及其tour状态
	 */
	public final void applyTourBean() {
		if (tour != null) {
			// Slots are rebuilt from scratch. Tour entry i fills slot i when its Id matches a
			// loaded preset, and the adapter for that preset's page (position / 4) is marked too.
			tourSlots = new int[] { -1, -1, -1 };
			for (int i = 0; i < tour.Tour.size(); i++) {
				TourBean b = tour.Tour.get(i);
				for (int j = 0; j < presets.size(); j++) {
					if (b.Id == presets.get(j).presetId) {
						//计算页索引
						int pageIndex = j / 4;
						gridAdapters.get(pageIndex).addTourPreset(
							presets.get(j).presetId, i, j
						);
						tourSlots[i] = presets.get(j).presetId;
					}
				}
			}
		}
	}

}
