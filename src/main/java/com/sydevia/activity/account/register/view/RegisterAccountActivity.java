/*
 * Hosts the account registration flow in one container, switching between a phone page, an email
 * page and a verification page. Each page is a fragment created once and then shown or hidden. A
 * RegisterPresenter is created on start, and its calls through the RegisterView methods choose the
 * register type, move to verification, or open RegisterSetPwdActivity with the account name and
 * code. currentStep and isPhoneRegister record which page is showing. navigateBack, used by the
 * title bar, the back key and onBack, reads them to go back one page or close the activity.
 */
package com.sydevia.activity.account.register.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import com.common.module.account.register.presenter.RegisterPresenter;
import com.common.module.account.register.view.RegisterView;
import com.common.utils.MiscUtils;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

public class RegisterAccountActivity extends BaseActivity implements RegisterView {
    /**
     * Last value given to onRegisterTypeChecked or switchToEmailRegister; showEmailPage passes it
     * to the email page's switch, and restoreAgreementMode reuses it.
     */
    public boolean agreeChecked;
    /**
     * True after showPhonePage and false after showEmailPage. It chooses the page Back returns to
     * from verification and is passed on to the set-password page.
     */
    public boolean isPhoneRegister;
    /**
     * 0 on the phone or email page, 1 on verification. navigateBack treats 2 as a return to
     * verification and any other value as closing.
     */
    public int currentStep;
    /**
     * The three fragments are created on first show and then reused, so their state survives being
     * hidden.
     */
    public RegisterByPhoneFragment phoneFragment;
    public RegisterByEmailFragment emailFragment;
    public RegisterSetVerificationFragment verificationFragment;
    public XTitleBar titleBar;

    public static void backFromTitleBar(RegisterAccountActivity activity) {
        activity.navigateBack();
    }

    // Displays the verification page
    public final void showVerificationPage(String str) {

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);
        if (this.verificationFragment == null) {
            this.verificationFragment = new RegisterSetVerificationFragment(this);
        }

        // The tag lookup chooses between adding the fragment the first time and showing it again
        // later. If it is already visible, no transaction is committed.
        if (fragmentManager.findFragmentByTag(RegisterSetVerificationFragment.class.getName()) == null) {
            transaction.add(R.id.fl_register_content, this.verificationFragment, RegisterSetVerificationFragment.class.getName());
            transaction.commitAllowingStateLoss();
        } else if (this.verificationFragment.isHidden()) {
            transaction.show(this.verificationFragment);
            transaction.commitAllowingStateLoss();
        }

        // The account name is set whether or not the fragment was just added; navigateBack's step
        // 2 passes null here.
        this.verificationFragment.setAccountName(str);

        // Step 1 tells navigateBack to hide this page and return to the phone or email page.
        this.currentStep = 1;
        this.titleBar.setLeftTitleText("");
    }

    public void restoreAgreementMode() {
        // Reopens the email page with the stored agreeChecked, so its switch keeps its last state.
        this.switchToEmailRegister(this.agreeChecked);
    }

    public void switchToPhoneRegister() {
        // Hides the email page before showing the phone page, since both sit in the same
        // container.
        this.hideEmailFragment();
        this.showPhonePage();
    }


    @Override
    public void onResultCode(int i) {}

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_register);
        // setContentView must come first for the title bar lookup to work, and the bar must be
        // found before setupTitleBar attaches its click listener.
        findTitleBar();
        setupTitleBar();
        // initPresenter shows a session dialog that onRegisterTypeChecked later dismisses.
        initPresenter();
    }


    @Override
    public void onBack() {
        this.navigateBack();
    }

    // Switch from register page to verification page
    @Override
    public void switchToVerification(String str) {
        // Both register pages are hidden so that only verification shows; a hide call does nothing
        // for a page not yet created.
        this.hidePhoneFragment();
        this.hideEmailFragment();
        this.showVerificationPage(str);
    }


    // Opens the set password page with the account name and code
    @Override
    public void switchToSetPassword(String str, String otp) {
        RegisterSetVerificationFragment fragment = this.verificationFragment;
        if (fragment != null) {
            // Stops the verification page's countdown before leaving. This activity is not
            // finished, so it stays underneath the set-password page.
            fragment.stopCountdown();
        }
        Intent intent = new Intent(this, RegisterSetPwdActivity.class);
        intent.putExtra("accountName", str);
        intent.putExtra("code", otp);
        intent.putExtra("isRegisterByPhoneNum", this.isPhoneRegister);
        this.startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // The back key follows the same step logic as the title bar instead of always closing.
        this.navigateBack();
    }

    @Override
    public void switchToEmailRegister(boolean b) {
        // Stores the flag before showEmailPage, which reads it for the email page's switch.
        this.agreeChecked = b;
        this.hidePhoneFragment();
        this.showEmailPage();
    }


    @Override
    public void onRegisterTypeChecked(boolean bl) {
        // Dismisses the dialog shown by initPresenter. With true, a device that supports phone
        // registration gets the phone page and any other gets the email page with the flag true.
        // With false, it gets the email page with the flag false.
        this.getSessionHelper().dismiss();
        this.agreeChecked = bl;
        if (bl) {
            if (MiscUtils.supportsPhoneRegister(this)) {
                switchToPhoneRegister();
            } else {
                this.switchToEmailRegister(true);
            }
        } else {
            this.switchToEmailRegister(false);
        }
    }



    public final void navigateBack() {
        // Example: on verification (step 1) with isPhoneRegister true, Back hides verification and
        // reshows the phone page, which resets the step to 0; a second Back then finishes.
        switch(this.currentStep) {
            case 0:
                this.finish();
                break;
            case 1:
                this.hideVerificationFragment();
                if (this.isPhoneRegister) {
                    this.showPhonePage();
                } else {
                    showEmailPage();
                }
                break;
            case 2:
                this.showVerificationPage(null);
                break;
            default:
                this.finish();
        }

    }

    public final void hideEmailFragment() {
        // There is nothing to hide if the page was never created.
        if (this.emailFragment == null) {
            return;
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        // Commits only while the page is visible, so an already hidden page needs no transaction.
        if (!this.emailFragment.isHidden()) {
            transaction.hide(this.emailFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hidePhoneFragment() {
        if (this.phoneFragment == null) {
            return;
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out);
        if (!this.phoneFragment.isHidden()) {
            transaction.hide(this.phoneFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void hideVerificationFragment() {
        if (this.verificationFragment == null) {
            return;
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);
        if (!this.verificationFragment.isHidden()) {
            transaction.hide(this.verificationFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void initPresenter() {
        // The session dialog stays up until onRegisterTypeChecked dismisses it. The presenter gets
        // this activity as its view and is not kept in a field here.
        this.getSessionHelper().show();
        new RegisterPresenter(this);
    }

    public final void setupTitleBar() {
        this.titleBar.setLeftTvClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                backFromTitleBar(RegisterAccountActivity.this);
            }
        });
    }

    public final void findTitleBar() {
        this.titleBar = this.findViewById(R.id.register_page_title);
    }




    // Displays the register by email page
    public final void showEmailPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        if (this.emailFragment == null) {
            this.emailFragment = new RegisterByEmailFragment(this);
        }

        // If fragment not exist, add, else show it
        if (fragmentManager.findFragmentByTag(RegisterByEmailFragment.class.getName()) == null) {
            transaction.add(R.id.fl_register_content, this.emailFragment, RegisterByEmailFragment.class.getName());
            transaction.commitAllowingStateLoss();
        } else if (this.emailFragment.isHidden()) {
            transaction.show(this.emailFragment);
            transaction.commitAllowingStateLoss();
        }

        // The switch follows agreeChecked. The step resets to 0 and isPhoneRegister to false, so
        // Back from here finishes and Back from verification returns here.
        emailFragment.setSwitchVisible(this.agreeChecked);
        this.currentStep = 0;
        this.isPhoneRegister = false;
        this.titleBar.setLeftTitleText("");
    }



    public final void showPhonePage() {

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);
        if (this.phoneFragment == null) {
            this.phoneFragment = new RegisterByPhoneFragment(this);
        }

        if (fragmentManager.findFragmentByTag(RegisterByPhoneFragment.class.getName()) == null) {
            fragmentTransaction.add(R.id.fl_register_content, this.phoneFragment, RegisterByPhoneFragment.class.getName());
            fragmentTransaction.commitAllowingStateLoss();
        } else if (this.phoneFragment.isHidden()) {
            fragmentTransaction.show(this.phoneFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Marks phone registration, so a later Back from verification and the set-password page
        // both follow the phone path.
        this.currentStep = 0;
        this.isPhoneRegister = true;
        this.titleBar.setLeftTitleText("");
    }

}
