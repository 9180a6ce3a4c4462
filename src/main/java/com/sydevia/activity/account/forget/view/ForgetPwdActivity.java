/*
 * Hosts the password-recovery flow in one container and moves between four fragments: phone input,
 * email input, verification code and new password. Each fragment is created on first use, added
 * once under its class-name tag, then hidden and shown. step records which page is current and
 * phoneMode which input path was used, so every back route (system back, title bar, goBack)
 * returns to the previous page. Creation shows a loading dialog and starts ForgetPwdPresenter; its
 * onPhoneSupportChecked picks the first page. networkAvailable stores the phone-support result and
 * controls the email page's link to the phone page.
 */
package com.sydevia.activity.account.forget.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentManager;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.common.module.account.forget.contract.ForgetPwdView;
import app.common.module.account.forget.presenter.ForgetPwdPresenter;
import app.common.util.RegionUtils;
import androidx.fragment.app.FragmentTransaction;

/**
 * desc: 忘记密码 Activity
 */
public class ForgetPwdActivity extends BaseActivity implements ForgetPwdView {

    public XTitleBar titleBar;
    public boolean phoneMode;
    /**
     * Holds the phone-support result from onPhoneSupportChecked or showEmailPage, and is passed to
     * the email fragment's setPhoneVisible.
     */
    public boolean networkAvailable;
    public ForgetByPhoneFragment phoneFragment;
    public ForgetByEmailFragment emailFragment;
    public ForgetSetVerificationFragment verificationFragment;
    public ForgetSetPasswordFragment passwordFragment;
    // 0: phone/email input, 1: verification code, 2: new password
    public int step;

    @Override
    public void showEmailPage(boolean availablePhone) {
        // Stored before showing so showEmailFragment passes it on to setPhoneVisible.
        this.networkAvailable = availablePhone;
        hidePhoneFragment();
        showEmailFragment();
    }

    public final void showPhoneFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);

        // The instance is reused. The tag lookup makes sure it is added only once; if it is
        // already added and visible, the begun transaction is never committed.
        if (phoneFragment == null) {
            phoneFragment = new ForgetByPhoneFragment(this);
        }

        if (manager.findFragmentByTag(ForgetByPhoneFragment.class.getName()) == null) {
            transaction.add(R.id.fl_forget_content, phoneFragment, ForgetByPhoneFragment.class.getName());
            // commitAllowingStateLoss lets the change run even after the activity state is saved,
            // at the risk of the change being lost on restore.
            transaction.commitAllowingStateLoss();
        } else if (phoneFragment.isHidden()) {
            transaction.show(phoneFragment);
            transaction.commitAllowingStateLoss();
        }
        // step and phoneMode are updated whether or not a transaction ran.
        step = 0;
        phoneMode = true;

        titleBar.setLeftTitleText("");
    }

    public final void showPasswordFragment(String user, String code) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);

        if (passwordFragment == null) {
            passwordFragment = new ForgetSetPasswordFragment(this);
        }

        if (manager.findFragmentByTag(ForgetSetPasswordFragment.class.getName()) == null) {
            transaction.add(R.id.fl_forget_content, passwordFragment, ForgetSetPasswordFragment.class.getName());
            transaction.commitAllowingStateLoss();
        } else if (passwordFragment.isHidden()) {
            transaction.show(passwordFragment);
            transaction.commitAllowingStateLoss();
        }

        // Commits are asynchronous, so this call can reach the fragment before its view exists.
        passwordFragment.setAccountInfo(user, code, phoneMode);

        step = 2;

        titleBar.setLeftTitleText("");
    }

    public final void showVerificationFragment(String user) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);
        if (verificationFragment == null) {
            verificationFragment = new ForgetSetVerificationFragment(this);
        }
        if (manager.findFragmentByTag(ForgetSetVerificationFragment.class.getName()) == null) {
            transaction.add(R.id.fl_forget_content, verificationFragment, ForgetSetVerificationFragment.class.getName());
            transaction.commitAllowingStateLoss();
        } else if (verificationFragment.isHidden()) {
            transaction.show(verificationFragment);

            transaction.commitAllowingStateLoss();
        }
        // phoneMode tells the fragment whether user is a phone number or an email address.
        verificationFragment.setAccount(user, phoneMode);
        step = 1;

        titleBar.setLeftTitleText("");
    }

    public void resetNetworkState() {
        // showEmailPage also hides the phone fragment, so this works as the phone page's switch to
        // email.
        showEmailPage(networkAvailable);
    }

    public void switchToPhone() {
        // The email page is hidden first so only the phone fragment stays visible.
        hideEmailFragment();
        showPhoneFragment();
    }

    @Override
    public void goBack() {
        handleBack();
    }

    @Override
    public void showVerificationPage(String user) {
        // Both inputs are hidden because either one may be the visible page.
        hidePhoneFragment();
        hideEmailFragment();
        showVerificationFragment(user);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_forget);
        bindViews();
        bindTitleBar();
        // Presenter replies open pages that set the title text, so titleBar is bound before the
        // presenter starts.
        initPresenter();
    }

    @Override
    public void onPhoneSupportChecked(boolean isPhoneSuppport) {
        getLoadingDialog().dismiss();
        this.networkAvailable = isPhoneSuppport;
        // If phone is supported, RegionUtils.isPhoneFirst picks between the phone page and the
        // email page with its phone link. If not, the email page opens without the link.
        if (isPhoneSuppport) {
            if (RegionUtils.isPhoneFirst(this)) {
                switchToPhone();
            } else {
                showEmailPage(true);
            }

        } else {
            showEmailPage(false);
        }
    }

    @Override
    public void showSetPasswordPage(String user, String code) {
        hideVerificationFragment();
        showPasswordFragment(user, code);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Step 0 closes the activity. Step 1 returns to the phone or email page according to
     * phoneMode. Step 2 returns to verification, passing null as user so the fragment receives
     * setAccount(null, phoneMode).
     */
    public final void handleBack() {
        switch (step) {
            case 0:
                finish();
                break;
            case 1:
                hideVerificationFragment();
                if (phoneMode) showPhoneFragment();
                else
                    showEmailFragment();

                break;
            case 2:
                hidePasswordFragment();
                showVerificationFragment(null);
                break;
            default:
                finish();
                break;
        }
    }

    public final void hideEmailFragment() {
        // Nothing to hide if the fragment was never created, and no transaction is committed if it
        // is already hidden.
        if (emailFragment == null) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);

        if (!emailFragment.isHidden()) {
            transaction.hide(emailFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hidePhoneFragment() {
        if (phoneFragment == null) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out);

        if (!phoneFragment.isHidden()) {
            transaction.hide(phoneFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hidePasswordFragment() {
        if (passwordFragment == null) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);

        if (!passwordFragment.isHidden()) {
            transaction.hide(passwordFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hideVerificationFragment() {
        if (verificationFragment == null) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);

        if (!verificationFragment.isHidden()) {
            transaction.hide(verificationFragment);
            transaction.commitAllowingStateLoss();
        }
    }


    public final void initPresenter() {
        getLoadingDialog().show();
        // The presenter is not stored here. Its result arrives through onPhoneSupportChecked,
        // which dismisses this dialog.
        new ForgetPwdPresenter(this);
    }

    public final void bindTitleBar() {
        titleBar.setLeftTvClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                handleBack();
            }
        });
    }

    public final void bindViews() {
        titleBar = findViewById(R.id.forget_page_title);
    }


    public final void showEmailFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);

        if (emailFragment == null) {
            emailFragment = new ForgetByEmailFragment(this);
        }

        if (manager.findFragmentByTag(ForgetByEmailFragment.class.getName()) == null) {
            transaction.add(R.id.fl_forget_content, emailFragment, ForgetByEmailFragment.class.getName());
            transaction.commitAllowingStateLoss();
        } else if (emailFragment.isHidden()) {
            transaction.show(emailFragment);
            transaction.commitAllowingStateLoss();
        }
        // Reapplied each time the email page is shown, so the link follows the latest stored flag.
        emailFragment.setPhoneVisible(networkAvailable);
        step = 0;
        phoneMode = false;

        titleBar.setLeftTitleText("");
    }

    @Override
    public void onResultCode(int id) {
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent content) {
        return 0;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context that the ForgetPwdView contract asks for.
        return this;
    }
}
