/*
 * Drives the account login screen: it builds and wires the form, puts every login path behind a
 * privacy consent dialog, and hands credentials or third-party keys to a LoginPresenter that
 * answers through the LoginView callbacks. onActivityCreated inflates the layout, wires listeners,
 * loads the third-party entry list and creates the presenter. It then either runs init() at once
 * or waits for the dialog's agree button. The presenter's showCountryList callback leads into
 * initLoginState, which restores saved credentials and may start an automatic login. Register,
 * bind-account and country-picker screens return through onActivityResult as requests 1001, 1004
 * and 200.
 */
package com.sydevia.activity.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.account.CountryFlagBean;
import com.mobile.lite.R;
import com.mobile.lite.WelcomePageActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.UserPassEditText;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.account.register.view.ForgetPasswordActivity;
import com.sydevia.activity.account.register.view.RegisterActivity;
import com.sydevia.activity.account.select.SelectCountryActivity;
import com.sydevia.activity.localset.ThirdServiceActivity;
import com.sydevia.data.BaseCapsBean;
import com.sydevia.data.CountryItem;
import com.sydevia.data.PhoneLocalResp;
import com.sydevia.data.ResponseLoginCaps;
import com.sydevia.dialog.WebViewDlg;

import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.core.ui.account.CountryAdapter;
import app.main.account.login.OnCountrySelectListener;
import app.main.ui.account.login.presenter.LoginPresenter;
import app.main.ui.account.login.view.LoginView;
import app.dialog.DialogHelper;
import app.alarm.push.FishEyeHelper;
import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.main.thirdparty.ThirdPartyLoginHelper;
import app.misc.ActionLog;
import app.misc.CountryManager;
import app.misc.FeatureFlags;
import app.misc.NotifyPermissionHelper;
import com.tbruyelle.rxpermissions2.Permission;
import app.widget.dialog.loading.LoadingDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the view for LoginPresenter and as the click listener for the page's ButtonChecks;
 * onButtonClick and onResultCode dispatch by view id.
 */
public class LoginPageActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, ThirdPartyLoginHelper.Callback, OnCountrySelectListener , LoginView
{
	public AutoCompleteTextView usernameInput;
	public UserPassEditText passwordInput;
	public ButtonCheck rememberPasswordButton;
	public ButtonCheck autoLoginButton;
	public BtnColorBK loginButton;
    public ButtonCheck clearButton;
    public ButtonCheck showPasswordButton;
	public TextView forgetPasswordText;
	public TextView visitText;
	public TextView countryNameText;
    public TextView areaCodeText;
	public ConstraintLayout countrySelectLayout;
	/**
	 * Set by init() so its setup runs once, whether it is reached from onActivityCreated or from
	 * the privacy dialog's agree button.
	 */
	public boolean initialized;
	/**
	 * Last keyboard state acted on; adjustLayoutForKeyboard changes the layout only when a new
	 * measurement differs from it.
	 */
	public boolean keyboardShown;
	public View contentView;
	public LinearLayout contentLayout;
	public ButtonCheck wechatButton;
	public ButtonCheck facebookButton;
	public ButtonCheck faceDetectButton;
	public ButtonCheck lineButton;
	public ThirdPartyLoginHelper thirdPartyLoginHelper;

	/**
	 * Set to 0 before each manual or third-party login starts.
	 */
	public int loginType;
	/**
	 * Simple class name of the caller, read from the "fromActivity" extra in init();
	 * initLoginState uses it to choose between refilling the form and trying an automatic login.
	 */
	public String fromActivity;
	public LoginPresenter presenter;
	/**
	 * Latest list from showCountryList; loadCountry searches it and the country picker serializes
	 * it, so both see an empty list until the presenter delivers one.
	 */
	public List<CountryFlagBean> countryFlags = new ArrayList<>();
    public CountryAdapter countryAdapter;
    public RecyclerView countryRecycler;
    public Disposable disposable;
	/**
	 * Country shown in the selector; it is passed to SelectCountryActivity as "countryItem".
	 */
	public CountryItem selectedCountry;
    /**
     * FunSDK messages are not handled on this screen; each one returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

	@Override
	public void onSettingsResult(boolean reqRet, Permission pageItem) {
		// A settings result and a denial both reset the application's pending permission request.
		MyApplication.getInstance().resetPermissionRequest();
	}

	@Override
	public void onPermissionDenied(Permission pageItem) {
		MyApplication.getInstance().resetPermissionRequest();
	}

	@Override
	public void onPermissionGranted(Permission pageItem) {

	}

	@Override
	public void onFailure() {
		getLoadingDialog().dismiss();
	}

	@Override
	public void onLoginSuccess() {
		getLoadingDialog().dismiss();
		// Finishing after starting MainActivity takes the login screen off the back stack.
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onLoginStarted() {

	}

	@Override
	public boolean isActivityFinishing() {
		return this.isFinishing();
	}

	public TextWatcher textWatcher = new TextWatcher() {
		// True when the pending username edit begins after the first character.
		public boolean nonZeroStart;

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
			// start is the edit's offset; a full replacement through setText reports 0.
			nonZeroStart = start != 0;
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			//修改位置不在开头时清空密码
			if (nonZeroStart) {
				// Example: typing at the end of "abc" reports start 3, so the password is cleared;
				// setText on the username reports start 0 and keeps it, which lets initLoginState
				// and onNewIntent fill both fields.
				passwordInput.setText("");
			}
			//清除按钮
			if (TextUtils.isEmpty(editable.toString()) && usernameInput.isFocused()) {
				// Hidden only when the username is empty and focused; empty but unfocused still
				// shows the button.
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must assign the view fields before addListener wires them, and the presenter
		// must exist before init() and showView() query it.
		setContentView(R.layout.activity_login_page);
		initView();
		addListener();
		loadThirdPartyLogin();
		this.presenter = new LoginPresenter(this);
		// init() waits for privacy consent; without it the dialog is shown and its agree button
		// calls init().
		if (NotifyPermissionHelper.isPrivacyAgreed(this)) {
			init();
		}
		else {
			showPrivacyToast(null);
		}
		// Runs on both paths, so the stored country shows even before consent.
		showView();
	}

	public final void adjustLayoutForKeyboard()
	{
		// The check is posted with a 500 ms delay, so it measures the window after that interval
		// rather than inside the layout pass that triggered it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean shown = isKeyboardShown(contentView);
				// Returning on an unchanged state avoids rewriting rules and calling
				// requestLayout, which would cause another global layout and another post.
				if (keyboardShown == shown)//状态相同
					return;

				keyboardShown = shown;
				if (keyboardShown) {//键盘弹起
					// While the keyboard is up the form is pinned to the top and the
					// register/forget row is hidden.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
					// 隐藏底部导航
					params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					setViewVisibility2(R.id.rl_register_forget, View.GONE);
				} else {//键盘隐藏
					// On hide the top rule is dropped, the form is centered again and the bottom
					// row returns.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
					// 恢复居中并显示底部
					params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					setViewVisibility2(R.id.rl_register_forget, View.VISIBLE);
				}
				contentLayout.requestLayout();
			}
		},500);
	}

	/**
	 * Treats the keyboard as shown when the content frame's bottom lies more than 100 dp below the
	 * visible window frame. Example: at density 2.0 the threshold is 200 px; a bottom of 1920 with
	 * the frame ending at 1200 gives a 720 px gap and returns true, while a 48 px gap returns
	 * false.
	 */
	public final boolean isKeyboardShown(View contentView) {
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		DisplayMetrics metrics  = contentView.getResources().getDisplayMetrics();
		final float threshold = 100 * metrics.density;
		return (contentView.getBottom() - rect.bottom) > threshold;
	}

	@Override
	public void onDestroy() {
		// Helper, presenter and subscription are released before super.onDestroy; the helper is
		// still null if init() never ran for lack of consent.
		if (thirdPartyLoginHelper != null) {
			thirdPartyLoginHelper.release();
		}
		if (presenter != null) {
			presenter.release();
		}
		if(disposable != null && !disposable.isDisposed()){
			disposable.dispose();
			disposable = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is skipped when already finishing, and in both cases the whole
		// application is asked to exit.
		if (!this.isFinishing()) {
			super.onBackPressed();
		}
		if (MyApplication.getInstance() != null) {
			MyApplication.getInstance().exit();
		}
	}

	/**
	 * Looks up every view field used elsewhere, so it has to run before addListener,
	 * listenKeyboard and any presenter callback.
	 */
	public final void initView() {
		TextView username = findViewById(R.id.username);
		TextView psd = findViewById(R.id.psd);
		View rootLayout = findViewById(R.id.layoutRoot);
        clearButton = findViewById(R.id.btn_clear);
		clearButton.setOnButtonClick(this);
		contentLayout = findViewById(R.id.login_page_content);
		// android.R.id.content is the activity's content frame; isKeyboardShown compares its
		// bottom with the visible window frame.
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		XTitleBar titleBar = findViewById(R.id.login_page_title);
		titleBar.setRightTextNoUnderLine();
		// Registration opens only after consent; its credentials come back as request 1001.
		titleBar.setRightTvClick(() -> {
			showPrivacyToast(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(LoginPageActivity.this, RegisterActivity.class), 1001);
					new EventTracker(TrackEvent.CLICK_LOGIN_REGISTER).report();
				}
			});
		});
		//调整文本框的宽度
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first call so the width matching runs once, after the labels are
				// measured.
				rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Both labels get the larger measured width so the rows line up; example: widths
				// 120 and 90 make the password label 120 px.
				int usernameWidth = username.getMeasuredWidth();
				int psdWidth = psd.getMeasuredWidth();
				//比较用户名和密码的宽度
				if(usernameWidth>psdWidth){
					//用户名更宽，就让密码和用户名一样宽
					RelativeLayout.LayoutParams psdlayoutParams = (RelativeLayout.LayoutParams)psd.getLayoutParams();
					psdlayoutParams.width = usernameWidth;
					psd.setLayoutParams(psdlayoutParams);
				} else {
					RelativeLayout.LayoutParams usernamelayoutParams = (RelativeLayout.LayoutParams)username.getLayoutParams();
					usernamelayoutParams.width = psdWidth;
					username.setLayoutParams(usernamelayoutParams);
				}

				// If either checkbox label exceeds 20 characters, the auto-login box is placed to
				// the right of the remember-password box.
				boolean isLongText = rememberPasswordButton.getRightText().length() > 20
						|| autoLoginButton.getRightText().length() > 20;

				if (isLongText){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)autoLoginButton.getLayoutParams();
					params.addRule(RelativeLayout.RIGHT_OF,rememberPasswordButton.getId());
					autoLoginButton.setLayoutParams(params);
					autoLoginButton.getParent().requestLayout();
				}

				username.requestLayout();
				psd.requestLayout();
			}
		});

		usernameInput = findViewById(R.id.login_page_username);
		passwordInput = findViewById(R.id.password);
		showPasswordButton = findViewById(R.id.psd_show);
		rememberPasswordButton = findViewById(R.id.login_page_rem_psd);
		autoLoginButton = findViewById(R.id.login_page_auto_login);
		wechatButton = findViewById(R.id.wechat_login);
		faceDetectButton = findViewById(R.id.face_detect);
		facebookButton = findViewById(R.id.facebook_login);
		visitText = findViewById(R.id.login_page_tv_visit);
		countryNameText = findViewById(R.id.tvCountryName);
		areaCodeText = findViewById(R.id.tvAreaCode);
		countrySelectLayout = findViewById(R.id.clSelectCountry);
		lineButton = findViewById(R.id.line_login);
		loginButton = findViewById(R.id.login_page_btn_login);
		forgetPasswordText = findViewById(R.id.login_page_tv_forget);
		LinearLayout otherWayLayout = findViewById(R.id.login_other_way_content);
		forgetPasswordText.setText(FunSDK.TS("forget_psd") + "?");
		// Suggestions appear after one typed character.
		usernameInput.setThreshold(1);//设置自动完成的阈值
		usernameInput.requestFocus();
		// Both boxes start checked; initLoginState overwrites them from the saved preferences.
		rememberPasswordButton.setBtnValue(1);
		autoLoginButton.setBtnValue(1);
		// Face detect is offered only for a mainland Chinese locale with the FACE_DETECT_SWITCH
		// flag on.
		if (isChinaAndAppLang() && FeatureFlags.isEnabled(this, "FACE_DETECT_SWITCH")) {
			faceDetectButton.setVisibility(View.VISIBLE);
		}
		// Without SUPPORT_GLOBAL_TEL the country selector is hidden and the hint leaves out phone
		// numbers.
		if (!FeatureFlags.isEnabled(this, "SUPPORT_GLOBAL_TEL")) {
			//不支持国家选择
			countrySelectLayout.setVisibility(View.GONE);
			usernameInput.setHint(FunSDK.TS("TR_UserName_Email"));
		}else {
			//支持国家选择
			countrySelectLayout.setVisibility(View.VISIBLE);
			usernameInput.setHint(FunSDK.TS("UserName_PhoneNumber_Email"));
		}
	}

	/**
	 * Returns true for language zh with any country other than TW or HK. Examples: zh-CN gives
	 * true, zh-TW and zh-HK give false, en-US gives false; zh with an empty country also gives
	 * true.
	 */
	public final boolean isChinaAndAppLang() {
		boolean isZh = Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0;
		if (isZh) {
			String country = Locale.getDefault().getCountry();
			boolean isChina = country.compareToIgnoreCase("TW") != 0
					&& country.compareToIgnoreCase("HK") != 0;
			return isChina;
		}
		return false;
	}

	public final void addListener() {
		wechatButton.setOnButtonClick(this);
		facebookButton.setOnButtonClick(this);
		faceDetectButton.setOnButtonClick(this);
		rememberPasswordButton.setOnButtonClick(this);
		autoLoginButton.setOnButtonClick(this);
		lineButton.setOnButtonClick(this);
		((ButtonCheck) findViewById(R.id.local_login)).setOnButtonClick(this);
		loginButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		visitText.setOnClickListener(this);
		// The picker gets the current country under "countryItem" and the whole list as a JSON
		// array of PhoneLocalResp under "data"; its choice returns as request 200.
		countrySelectLayout.setOnClickListener(view -> {
			Intent intent = new Intent(LoginPageActivity.this, SelectCountryActivity.class);
			if(selectedCountry!=null){
				intent.putExtra("countryItem",selectedCountry);
			}
			ArrayList<PhoneLocalResp>arrays = new ArrayList<PhoneLocalResp>();
			// A null list sends an empty array.
			for (int i = 0;countryFlags != null && i < countryFlags.size();i++){
				CountryFlagBean mountryBean = countryFlags.get(i);
				PhoneLocalResp resp = new PhoneLocalResp();
				resp.head = mountryBean.getCountryNum();
				resp.remark = mountryBean.getCountryRemark();
				resp.rule = mountryBean.getPhoneNumberRule();
				resp.def = mountryBean.isDefalutCountry();
				arrays.add(resp);
			}
			Gson gson = new Gson();
			String postData = gson.toJson(arrays);
			intent.putExtra("data", postData);
			startActivityForResult(intent,200);
			new EventTracker(TrackEvent.LOGIN_SELECT_COUNTRY).report();
		});
		// Gaining focus opens the suggestion list unless automatic login is on; the clear button
		// shows only when focused with text.
		usernameInput.setOnFocusChangeListener((view, hasFocus) -> {
			AutoCompleteTextView usernameInputNo = (AutoCompleteTextView) view;
			if (hasFocus && !presenter.isAutoLogin()) {
				usernameInputNo.showDropDown();
			}
			clearButton.setVisibility(hasFocus && !TextUtils.isEmpty(usernameInput.getText().toString()) ? View.VISIBLE : View.GONE);
		});
		usernameInput.addTextChangedListener(textWatcher);
		passwordInput.setUserPassTextWatcher(new UserPassEditText.UserPassTextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An emptied password brings back the show-password toggle that gets hidden when a
				// saved password is filled in.
				if (passwordInput.getText().length() == 0){
					showPasswordButton.setVisibility(View.VISIBLE);
				}
			}
		});
		showPasswordButton.setOnButtonClick((check, isChecked) -> {
			togglePasswordVisible(R.id.password);
			return true;
		});
		listenKeyboard();
	}

	/**
	 * 设置显示默认国家数据
	 */
	public final void showView(){
		// Called at creation and again on every restart.
		CountryItem countryItem = presenter.getCountryItem();
		loadCountry(countryItem);
	}

	/**
	 * 显示国家列表
	 * @param listFlag 国家列表
	 */
	@Override
	public void showCountryList(List<CountryFlagBean> listFlag, CountryFlagBean mCountrybean) {
		// The list is cached, given an adapter and mCountrybean selected only when both arguments
		// are non-null. The presenter lookup and initLoginState run in every case, so a null list
		// still restores the login state. The row layout is inflated without a parent and only its
		// RecyclerView is kept.
		if(listFlag!=null&&mCountrybean!=null) {
			//View功能块
			View mView = LayoutInflater.from(this).inflate(R.layout.item_register_pop, null);
			//初始化设置国家列表所需空间
			initCountryRecycler( mView);
			//更新国家列表
			countryFlags.clear();
			countryFlags.addAll(listFlag);
			//设置国家数据更新到界面
			countryAdapter = new CountryAdapter(getBaseContext(),listFlag,LoginPageActivity.this);
			//选中第一个数据
			countryAdapter.selectFirst();
			countryRecycler.setAdapter(countryAdapter);
			//重载数据
			onCountryFlagSelected(mCountrybean);
		}
		try {
			if(presenter!=null) {
				CountryItem countryItem = presenter.getCountryItem();
				if (countryItem != null) {
					//判断国家列表支持国家是否包含的当前支持国家
					for (int i = 0; listFlag != null && i < listFlag.size(); i++) {
						CountryFlagBean item  = listFlag.get(i);
						// The presenter's country is matched by its index against each entry's
						// remark; the first match becomes the presenter's flag, and any exception
						// is printed without stopping initLoginState.
						if (item.getCountryRemark().equals(countryItem.getIndex())) {
							presenter.setCountryFlag(item);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((LoginPageActivity)this).initLoginState();
	}

	/**
	 * Must run before showCountryList sets an adapter on countryRecycler.
	 */
	public final void initCountryRecycler(View mView){
		countryRecycler = mView.findViewById(R.id.recycle_register_country);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		countryRecycler.setLayoutManager(layoutManager);
	}

	@Override
	public void onCountryFlagSelected(CountryFlagBean bean) {
		// A null selection leaves the presenter's flag unchanged.
		if(bean==null)
			return;
		presenter.setCountryFlag(bean);
	}

	@Override
	public void onCountrySelected(CountryFlagBean countryFlagBean, CountryItem mCountryItem) {
		loadCountry(mCountryItem);
	}

	/**
	 * Shows the country and syncs the presenter's flag with the entry in countryFlags whose remark
	 * equals the country index. If none matches, for instance before the list arrives,
	 * setCountryFlag receives null. A null country returns without changes; an empty area code
	 * clears the label instead of keeping the old code.
	 */
	public final void loadCountry(CountryItem country) {
		if (country == null) {
			return;
		}
		selectedCountry = country;
		CountryFlagBean bean = null;
		for (CountryFlagBean item : countryFlags) {
			if (country.getIndex().equals(item.getCountryRemark())) {
				bean = item;
				break;
			}
		}
		presenter.setCountryFlag(bean);
		countryNameText.setText(country.getName());
		if(!TextUtils.isEmpty(country.getAreaCode())){
			areaCodeText.setText(country.getAreaCode());
		}else {
			areaCodeText.setText("");
		}
	}

	/**
	 * Both fields are refilled from the "username" and "password" extras only when isStringNULL
	 * rejects neither.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String username = intent.getStringExtra("username");
			String password = intent.getStringExtra("password");
			if (!StringUtils.isStringNULL(username) && !StringUtils.isStringNULL(password)) {
				usernameInput.setText(username);
				passwordInput.setText(password);
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Each return to the screen re-checks the AP, the keyboard layout and the displayed
		// country.
		checkApConnected();
		adjustLayoutForKeyboard();
		showView();
	}

	/**
	 * Returns true and offers local login when the presenter reports an AP connection; confirming
	 * shows the loading dialog before loginLocal.
	 */
	public final boolean checkApConnected() {
		if (presenter.isApConnected()) {
			DialogHelper.showConfirmDialog(this, String.format(FunSDK.TS("TR_Connect_Ap_To_Add_Dev_Tip"), presenter.getApName()),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getLoadingDialog().show();
							presenter.loginLocal();
						}
					}, null);
			return true;
		}
		return false;
	}

	/**
	 * Every global layout of the content frame schedules another delayed keyboard check.
	 */
	public final void listenKeyboard() {
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				LoginPageActivity.this.adjustLayoutForKeyboard();
			}
		});
	}

	/**
	 * Returns true when the code was handled here and false otherwise. Four codes open
	 * BindOtherAccount with Login_type 5, 6, 7 or 8 as request 1004; -604000 shows a phone-number
	 * tip only when an account is saved and the last username passes isPhoneNumber.
	 */
	@Override
	public boolean onLoginFailed(int msgId) {
		getLoadingDialog().dismiss();
		if (msgId == -604034) {
			Intent intent = new Intent(this, BindOtherAccount.class);
			intent.putExtra("Login_type", 5);
			startActivityForResult(intent, 1004);
			return true;
		}
		if (msgId == -604044) {
			Intent intent = new Intent(this, BindOtherAccount.class);
			intent.putExtra("Login_type", 6);
			startActivityForResult(intent, 1004);
			return true;
		}
		if (msgId == -604042) {
			Intent intent = new Intent(this, BindOtherAccount.class);
			intent.putExtra("Login_type", 7);
			startActivityForResult(intent, 1004);
			return true;
		}
		if (msgId == -604046) {
			Intent intent = new Intent(this, BindOtherAccount.class);
			intent.putExtra("Login_type", 8);
			startActivityForResult(intent, 1004);
			return true;
		}
		// 密码登录失败时提示
		if (msgId == -604000 && presenter.hasSavedAccount()
				&& CommonUtils.isPhoneNumber(presenter.getLastUsername())){
			DialogHelper.showTipDialog(this, FunSDK.TS("TR_Phone_Number_Or_Password_Error"), null);
			return true;
		}
		return  false;
	}

	/**
	 * Forwards taps to its listener; a null listener makes the span do nothing.
	 */
	public class LinkSpan extends ClickableSpan {
		public LinkSpan(View.OnClickListener listener) {
			this.listener = listener;
		}

		public View.OnClickListener listener;

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onClick(widget);
			}
		}
	}

	/**
	 * Each guarded action passes its work as onContinue, which runs only from the agree button.
	 */
	public final void showPrivacyToast(View.OnClickListener onContinue) {
		String content = String.format(FunSDK.TS("TR_Privacy_Tips_One"), getResources().getString(R.string.app_name));
		// Parts are joined by single spaces, and the span offsets below come from the prefix
		// lengths.
		String part1 = content + " " + FunSDK.TS("TR_Service_Agreement");
		String part2 = part1 + " " + FunSDK.TS("TR_And");
		String part3 = part2 + " " + FunSDK.TS("TR_Privacy_Policy");
		String part4 = part3 + " " + FunSDK.TS("TR_Privacy_Tips_Two");
		SpannableString spannableString = new SpannableString(part4);
		// Example: a 30-character content and a 10-character agreement title give part1 length 41,
		// so this link covers offsets 30 to 41, the space plus the title.
		spannableString.setSpan(new LinkSpan(v -> new WebViewDlg(NotifyPermissionHelper.getServiceAgreementUrl(this), FunSDK.TS("TR_Service_Agreement"))
				.show(getSupportFragmentManager(), "Service_Agreement")),
				content.length(), part1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Continuing: a 3-character conjunction gives part2 length 45; the +1 skips the next
		// space, so a 12-character policy title gives the link 46 to 58.
		spannableString.setSpan(new LinkSpan(v -> new WebViewDlg(NotifyPermissionHelper.getPrivacyPolicyUrl(this), FunSDK.TS("TR_Privacy_Policy"))
				.show(getSupportFragmentManager(), "Privacy_Policy")),
				part2.length() + 1, part3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		DialogHelper.showPrivacyDialog(this, spannableString, FunSDK.TS("Disagree"), FunSDK.TS("Agree"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disagreeing only stores the refusal; the pending action does not run.
						NotifyPermissionHelper.setPrivacyAgreed(LoginPageActivity.this, false);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setup runs only while consent is not stored, and consent is stored after
						// app initialization, MyInitNetSDK and init() have run.
						if (!NotifyPermissionHelper.isPrivacyAgreed(LoginPageActivity.this)) {
							if (MyApplication.getInstance() != null) {
								MyApplication.getInstance().initAfterPrivacyAgreed();
								FunSDK.MyInitNetSDK();
								init();
								NotifyPermissionHelper.setPrivacyAgreed(LoginPageActivity.this, true);
							}
						}
						// onContinue runs even if the application instance was null and setup was
						// skipped.
						if (onContinue != null) {
							onContinue.onClick(v);
						}
					}
				}, false);
	}

    /**
     * Handles the login button, forgotten-password text and visit text by id, each after consent.
     */
    @Override
    public void onResultCode(int viewId) {
        this.showPrivacyToast(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (viewId) {
					case R.id.login_page_btn_login: {//登录
						// Trimmed credentials go to the presenter before validation, so it holds
						// them even when a check below stops the login.
						LoginPageActivity.this.loginType = 0;
						String username = usernameInput.getText().toString().trim();
						String password = passwordInput.getText().toString().trim();
						presenter.setUsername(username);
						presenter.setPassword(password);
						int nwtyp = FishEyeHelper.getNetworkType(LoginPageActivity.this);
						// A network type of 0 stops with a toast; the return and the breaks below
						// end the handler alike.
						if (nwtyp == 0) {
							//当前网络未连接
							Toast.makeText(LoginPageActivity.this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
							return;
						}
						if (CommonUtils.isStringEmpty(username)) {
							Toast.makeText(LoginPageActivity.this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
							break;
						}
						if (CommonUtils.isStringEmpty(password)) {
							Toast.makeText(LoginPageActivity.this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
							break;
						}
						login(username, password);
						break;
					}
					case R.id.login_page_tv_forget:
						startActivity(new Intent(LoginPageActivity.this, ForgetPasswordActivity.class));
						break;
					case R.id.login_page_tv_visit:
						showLoading();
						presenter.loginLocal();
						break;
				}
			}
		});
	}

	/**
	 * Repeats a third-party login for types 5, 7 and 8, the values stored by loginByWeChat,
	 * loginByFacebook and loginByLine; other types only show the loading dialog.
	 */
	@Override
	public void onRelogin(int loginType) {
		showLoading();
		if (loginType == 5) {
			thirdPartyLoginHelper.loginWeChat();
		} else if (loginType == 7) {
			thirdPartyLoginHelper.loginFacebook();
		} else if (loginType == 8) {
			thirdPartyLoginHelper.loginLine();
		}
	}

	@Override
	public boolean isAutoLoginChecked() {
		// Value 1 is the checked state, as set by setBtnValue(1) in initView.
		return autoLoginButton.getBtnValue() == 1;
	}

	/**
	 * Dispatches on the helper's codes: 5 to loginByLine, 1 to loginByWeChat and 4 to
	 * loginByFacebook, which also receives the token.
	 */
	@Override
	public void onThirdPartyLoginSuccess(int loginType, String ukey, String token) {
		switch (loginType) {
			case 5://Line
				presenter.loginByLine(ukey, 0);
				new EventTracker(TrackEvent.LOGIN_LOGIN_LINE).report();
				break;
			case 1:// 微信
				presenter.loginByWeChat(ukey, 0);
				new EventTracker(TrackEvent.LOGIN_LOGIN_WECHAT).report();
				break;
			case 4://facebook
				presenter.loginByFacebook(ukey, token, 0);
				new EventTracker(TrackEvent.LOGIN_LOGIN_FACEBOOK).report();
				break;
		}
		// Loading shows and both fields clear for every type, including one that matched no case.
		showLoading();
		usernameInput.setText("");
		passwordInput.setText("");
	}

	@Override
	public void onResume() {
		// The network SDK starts only after consent; the auto-upgrade preference, default 1, is
		// written to FunSDK attribute 5 on every resume before super.onResume.
		if (NotifyPermissionHelper.isPrivacyAgreed(this)) {//已选择隐私同意时才初始化网络库
			FunSDK.MyInitNetSDK();
		}
		FunSDK.SetIntAttr(getFunSdkUserId(), 5, SharedPrefsHelper.getInstance(this).getInt("auto_dl_upgrade_type", 1));
		super.onResume();
	}

    @Override
    public void onStop() {
        super.onStop();
        // A loading dialog still open when the screen stops is closed.
        if (LoadingDialog.isShowing(this))
            getLoadingDialog().dismiss();
    }

    /**
     * Non-cancelable; here it is closed by onFailure, onLoginSuccess, onLoginFailed and onStop.
     */
    public void showLoading() {
        getLoadingDialog().show();
        getLoadingDialog().setCancelable(false);
    }

    /**
     * Reached from init() or the AP dialog's cancel button; until then thirdPartyLoginHelper is
     * null, which the login methods below check.
     */
    public final void initThirdPartyLogin() {
		presenter.initData();
        //三方登录初始化
        thirdPartyLoginHelper = new ThirdPartyLoginHelper(this);
        thirdPartyLoginHelper.setCallback(this);

    }

    // 微信登录
    public final void loginByWeChat() {
        showLoading();
        // The stored 5, 7 or 8 is read back in onActivityResult to repeat the matching login after
        // a bind succeeds.
        DataCenter.getInstance().setLastLoginType(5);
        if (thirdPartyLoginHelper != null) {
            thirdPartyLoginHelper.loginWeChat();
        }
    }

    public final void loginByFacebook() {
        DataCenter.getInstance().setLastLoginType(7);
        if (thirdPartyLoginHelper != null) {
            // prepareFacebookLogin runs before loginFacebook; unlike loginByWeChat, no loading
            // dialog is shown.
            thirdPartyLoginHelper.prepareFacebookLogin();
            thirdPartyLoginHelper.loginFacebook();
        }
    }

    public final void loginByLine() {
        DataCenter.getInstance().setLastLoginType(8);
        if (thirdPartyLoginHelper != null) {
            thirdPartyLoginHelper.loginLine();
        }
    }

    /**
     * A caller of MainActivity only refills the form; a caller of WelcomePageActivity or
     * ThirdServiceActivity may also start a login; any other caller keeps the fields as they are.
     */
    public final void initLoginState() {
        // 先记住密码更新选择(如果记住密码发现需要勾选自动登录，处理勾选状态，按后面的处理)
        if (presenter.isRememberPassword()) {
            // A saved password hides the show-password toggle until the field is emptied.
            if (presenter.getSavedPassword().length() > 0) {
                showPasswordButton.setVisibility(View.GONE);
            }
            rememberPasswordButton.setBtnValue(1);
        } else {
            rememberPasswordButton.setBtnValue(0);
        }
        // 自动登录
        autoLoginButton.setBtnValue(presenter.isAutoLogin() ? 1 : 0);
        // 登录
        if (StringUtils.contrast(MainActivity.class.getSimpleName(), fromActivity)) {
            if (presenter.isRememberPassword()) {//记住密码
                // The password is set before the username; replacing the username starts at offset
                // 0, so the text watcher keeps the password.
                passwordInput.setText(presenter.getSavedPassword());
            }
            else {
                passwordInput.setText("");
            }
            usernameInput.setText(presenter.getLastUsername());//获取上次登录时的用户名
        } else if (StringUtils.contrast(WelcomePageActivity.class.getSimpleName(), fromActivity)
				|| TextUtils.equals(ThirdServiceActivity.class.getSimpleName(), fromActivity)) {
			if (isChinaAndAppLang() && FeatureFlags.isEnabled(this, "FACE_DETECT_SWITCH")) {
				// The finish-flag key is the stored username when last_login_type is 1, otherwise
				// the stored user_sys_username_wechat value.
				String key = "";
				int openWay = SharedPrefsHelper.getInstance(this).getInt("last_login_type", 0);
				if (openWay == 1) {
					key = SharedPrefsHelper.getInstance(getApplication()).getString("user_username", "");
				} else {
					key = SharedPrefsHelper.getInstance(getApplication()).getString("user_sys_username_wechat", "");
				}
				int isFinish = SharedPrefsHelper.getInstance(this).getInt(key, 0);
				boolean canFinish = isFinish == 1;
				// When that flag is 1 and auto login is possible, the camera permission is
				// requested and the method returns, skipping the refill and the suggestion setup
				// below.
				if (canFinish && presenter.canAutoLogin()) {
					String message = FunSDK.TS("No_Permission_CAMERA");
					checkPermissions(message, Manifest.permission.CAMERA);
					return;
				}
			}

			// 自动登录
            if (!presenter.autoLogin(0)) {
                // Reached when autoLogin(0) returns false: the form is refilled and, if
                // canAutoLogin allows and both fields are non-empty, a password login runs only
                // for last_login_type 1; an empty field shows a toast.
                if (presenter.isRememberPassword()) {//记住密码
                    passwordInput.setText(presenter.getSavedPassword());
                }
                else {
                    passwordInput.setText("");
                }
                // 获取上次登录时的用户名
                usernameInput.setText(presenter.getLastUsername());
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                //自动登录未成功时使用用户名密码方式登录
                if (presenter.canAutoLogin()) {
                    if (CommonUtils.isStringEmpty(username)) {
                        Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
                    } else if (CommonUtils.isStringEmpty(password)) {
                        Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
                    } else {
                        int lastLoginType = SharedPrefsHelper.getInstance(this).getInt("last_login_type", 0);
                        // 用户方式登录
                        if (lastLoginType == 1) {
                            presenter.login(username, password, 0);
                        }
                    }
                }
            }
        }

        // 上次登录的用户名，显示联想列表（设置了记住密码显示密码 ，未记住密码不显示密码）
		setupAutoComplete(R.id.login_page_username, R.layout.item_login_dropdown, presenter.getUsernameList())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a saved username fills its saved password only while remember-password
				// is checked, otherwise it clears the password.
				if (rememberPasswordButton.getBtnValue() == 1) {
					// 设置密码
					String username = usernameInput.getText().toString().trim();
					passwordInput.setText(presenter.getPasswordByUsername(username));
					// Resetting to masked text hides a password that was left visible.
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT
					);
					if (passwordInput.getText().toString().trim().length() > 0){
						showPasswordButton.setVisibility(View.GONE);
					}
				} else {
					passwordInput.setText("");
				}
			}
		});
    }

	/**
	 * Does nothing without a presenter. With an AP connection the user picks local login or the
	 * account login, which still runs after a no-internet toast; otherwise the account login runs
	 * at once.
	 */
	public final void login(final String username, final String password) {
		if (presenter == null) {
			return;
		}
		if (presenter.isApConnected()) {
			DialogHelper.showConfirmDialog(LoginPageActivity.this, String.format(FunSDK.TS("TR_Connect_Ap_To_Add_Dev_Tip"),
					presenter.getApName()), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getLoadingDialog().show();
					presenter.loginLocal();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(LoginPageActivity.this, FunSDK.TS("TR_Have_No_Internet_Can_Not_Login_Account"), Toast.LENGTH_LONG).show();
					presenter.login(username, password, 0);
				}
			});
		} else {
			presenter.login(username, password, 0);
		}

	}

	/**
	 * Runs at most once per instance. A missing launch intent finishes the screen; otherwise the
	 * caller name is stored and third-party login and presenter data are set up, at once or after
	 * the AP dialog.
	 */
	public final void init() {
		if (initialized) {
			return;
		}
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		fromActivity = intent.getStringExtra("fromActivity");

		// 判断是否链接AP再初始化其他
		if (!presenter.isApConnected()) {
			initThirdPartyLogin();
		} else {
			DialogHelper.showConfirmDialog(LoginPageActivity.this, String.format(FunSDK.TS("TR_Connect_Ap_To_Add_Dev_Tip"),
                	presenter.getApName()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLoadingDialog().show();
                    presenter.loginLocal();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initThirdPartyLogin();//转到登录
                }
            });
		}

		// Set even while the AP dialog is open, so a later call does not show it again.
		initialized = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 carries registration credentials, 1004 the bind outcome in the intent action, and
		// 200 the chosen country.
		if (RESULT_OK == resultCode) {
			if (1001 == requestCode) {
				usernameInput.setText(data.getStringExtra("username"));
				passwordInput.setText(data.getStringExtra("password"));
			}
			// JumpOverBindAccount continues without binding; BindAccountSuccessfully repeats the
			// third-party login type recorded in DataCenter.
			if (1004 == requestCode && data != null) {
				if (StringUtils.contrast("JumpOverBindAccount", data.getAction())) {//跳过登录
					showLoading();
					presenter.skipBindAccount();
				} else if (StringUtils.contrast("BindAccountSuccessfully", data.getAction())) {//绑定成功
					Toast.makeText(LoginPageActivity.this, FunSDK.TS("bind_account_success"), Toast.LENGTH_SHORT).show();
					showLoading();
					if (thirdPartyLoginHelper != null && DataCenter.getInstance().getLastLoginType(LoginPageActivity.this) == 5) {
						thirdPartyLoginHelper.loginWeChat();
					} else if (thirdPartyLoginHelper != null && DataCenter.getInstance().getLastLoginType(LoginPageActivity.this) == 7) {
						thirdPartyLoginHelper.loginFacebook();
					} else if (thirdPartyLoginHelper != null && DataCenter.getInstance().getLastLoginType(LoginPageActivity.this) == 8) {
						thirdPartyLoginHelper.loginLine();
					}
				}
			}
			//选择国家
			if (requestCode == 200 && data != null){
				// The chosen country is shown and saved through CountryManager.
				CountryItem mCountry = (CountryItem) data.getSerializableExtra("countryItem");
				if(mCountry != null){
					loadCountry(mCountry);
					//选择国家之后存储到应用缓存中
					CountryManager.INSTANCE.saveCountry(mCountry);
				}
			}
		} else if (RESULT_CANCELED == resultCode) {
			if (1004 == requestCode)
				Toast.makeText(LoginPageActivity.this, FunSDK.TS("cancel_bind_account"), Toast.LENGTH_SHORT).show();
		}
		// Every result, including those handled above, also reaches the helper for its own login
		// flows.
		if (thirdPartyLoginHelper != null) {
			thirdPartyLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	// UI 控制部分
    @Override
    public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
        int btnId = button.getId();
        switch (btnId) {
            case R.id.btn_clear: { //清除用户名密码
                usernameInput.setText("");
                passwordInput.setText("");
                break;
            }
            case R.id.login_page_rem_psd: {//记住密码
                // Auto login requires a remembered password: clicking remember-password while auto
                // login is checked also unchecks and unsaves auto login. The saved value is the
                // negation of isChecked.
                if (autoLoginButton.getBtnValue() == 1) {
                    SharedPrefsHelper.getInstance(LoginPageActivity.this).putBoolean("user_is_checked_auto_login", false);
                    autoLoginButton.setBtnValue(0);
                }
                SharedPrefsHelper.getInstance(LoginPageActivity.this).putBoolean("user_is_remember_pwd", !isChecked);
                return true;
            }
            case R.id.login_page_auto_login: {
                // Turning auto login on, with isChecked false, also turns remember-password on if
                // it was off.
                if (!isChecked) {
                    if (rememberPasswordButton.getBtnValue() == 0) {
                        SharedPrefsHelper.getInstance(LoginPageActivity.this).putBoolean("user_is_remember_pwd", true);
                        rememberPasswordButton.setBtnValue(1);
                    }
                }
                SharedPrefsHelper.getInstance(LoginPageActivity.this).putBoolean("user_is_checked_auto_login", !isChecked);
                return true;
            }
            case R.id.local_login: {
                showPrivacyToast(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        presenter.loginLocal();
                    }
                });
                break;
            }
            case R.id.face_detect:
                showPrivacyToast(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String message = FunSDK.TS("No_Permission_CAMERA");
                        checkPermissions(message, Manifest.permission.CAMERA);
                    }
                });
                break;

            case R.id.wechat_login://微信登录
				this.showPrivacyToast(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each third-party button resets loginType and starts its helper flow only
						// after consent.
						LoginPageActivity.this.loginType = 0;
						LoginPageActivity.this.loginByWeChat();
					}
				});
				break;
			case R.id.facebook_login: //facebook
				this.showPrivacyToast(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginPageActivity.this.loginType = 0;
						LoginPageActivity.this.loginByFacebook();
					}
				});
				break;
			case R.id.line_login://line登录
				this.showPrivacyToast(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginPageActivity.this.loginType = 0;
						LoginPageActivity.this.loginByLine();
					}
				});
				break;
		}
        // The checkbox cases return true; every other click returns false.
        return false;
	}

	/**
	 * 检测三方登录入口，显示其他入口
	 */
	public final void loadThirdPartyLogin() {
		// The cached JSON is parsed first so the buttons show without waiting for the network; an
		// empty string parses to null and leaves the layout as it is, and malformed JSON is
		// caught.
		try {
			//从本地读取三方列表
			String stringList = SharedPrefsHelper.getInstance(this).getString("third_party_login", "");
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<String>>(){}.getType();
			List<String> loginThirdPartyList = gson.fromJson(stringList, type);
			if (loginThirdPartyList != null){
				showThirdPartyButtons(loginThirdPartyList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keyed on the app UUID; a failure is only logged and the cached state stays.
		ApiFactory
				.create(CloudApi.class)
				.getLoginCaps(CommonUtils.getAppUuid(this))
				.enqueue(new Callback<BaseCapsBean<ResponseLoginCaps>>() {
			@Override
			public void onFailure(retrofit2.Call<BaseCapsBean<ResponseLoginCaps>> call, Throwable t) {
				ActionLog.log("tag1", "onFailure");
			}

			@Override
			public void onResponse(retrofit2.Call<BaseCapsBean<ResponseLoginCaps>> call, Response<BaseCapsBean<ResponseLoginCaps>> response) {
				try {
					// Only ret 200 with a non-null list replaces the cache and the buttons; a null
					// body or stat throws inside the try and is printed.
					int code = response.body().getRet();
					if (code == 200){
						ResponseLoginCaps loginCaps = response.body().getStat();
						List<String> loginThirdPartyList = loginCaps.getThd();
						if (loginThirdPartyList != null){
							//保存数据到本地
							SharedPrefsHelper.getInstance(LoginPageActivity.this).putString("third_party_login", new Gson().toJson(loginThirdPartyList));
							showThirdPartyButtons(loginThirdPartyList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 根据三方登录列表显示对应入口
	public final void showThirdPartyButtons(List<String> loginThirdPartyList) {
		// The response can arrive after the activity is destroyed, in which case the views are
		// left alone.
		if (isDestroyed()) {
			return;
		}
		// Each button shows only when its token is in the list; fb and ln also need their
		// FeatureFlags check, and the ln expression is the negated form of the same rule.
		wechatButton.setVisibility(loginThirdPartyList.contains("wx") ? View.VISIBLE : View.GONE);
		facebookButton.setVisibility(loginThirdPartyList.contains("fb") && FeatureFlags.isFacebookSupported(this) ? View.VISIBLE : View.GONE);
		lineButton.setVisibility(!loginThirdPartyList.contains("ln") || !FeatureFlags.isLineSupported(this) ? View.GONE : View.VISIBLE);
	}

}
