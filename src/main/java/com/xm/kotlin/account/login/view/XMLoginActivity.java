/*
 * Login screen that reads a username and a password from two custom fields and passes them to a
 * LoginPresenter when the login button is pressed. The presenter reports back through
 * onLoginResult, which either shows a failure toast or opens XMMainActivity. onCreate sets the
 * layout before initViews, because the views are looked up in that layout. A missing view or
 * presenter throws NullPointerException rather than being skipped.
 */
package com.xm.kotlin.account.login.view;

import android.os.Bundle;
import android.view.View;

import com.xm.kotlin.main.XMMainActivity;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XMEditText;
import com.ui.controls.XMPwdEditText;

import app.funsdk.xm.res.R;
import app.strings.StringResources;

import com.xm.kotlin.account.login.contract.LoginView;
import com.xm.kotlin.account.login.presenter.LoginPresenter;
import com.xm.kotlin.base.BaseMvpActivity;

import kotlin.jvm.internal.Intrinsics;

public final class XMLoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginView {
    public BtnColorBK loginButton;
    public XMEditText userNameEdit;
    public XMPwdEditText passwordEdit;

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    
    /**
     * Finds the two fields and the button and wires the click handler. It must run after
     * setContentView, or the lookups find nothing and the null check throws.
     */
    public final void initViews() {

        userNameEdit = findViewById(R.id.et_account_username);
        passwordEdit = findViewById(R.id.et_account_pwd);
        loginButton = findViewById(R.id.login_page_btn_login);
        BtnColorBK loginButton2 = loginButton;
        if (loginButton2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        loginButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            	// Hides the soft keyboard, then reads both fields when the button is clicked, so
            	// the presenter gets whatever text is in the fields at that moment.
            	XMLoginActivity.this.hideKeyboard();
                LoginPresenter presenter = XMLoginActivity.this.getMPresenter();
                if (presenter == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                XMEditText userNameField = userNameEdit;
                if (userNameField != null) {
                    String editText = userNameField.getEditText();
                    Intrinsics.checkExpressionValueIsNotNull(editText, "etUserName!!.editText");
                    XMPwdEditText passwordField = passwordEdit;
                    if (passwordField != null) {
                        String editText2 = passwordField.getEditText();
                        Intrinsics.checkExpressionValueIsNotNull(editText2, "etPassword!!.editText");
                        // Both strings have passed non-null checks. Empty input is not rejected
                        // here and goes to the presenter unchanged.
                        presenter.login(editText, editText2);
                        return;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        });

    }

    @Override
    public void onLoginResult(boolean z, int i) {
        if (!z) {
            showToast(getString(StringResources.libfunsdk_login_failed) + ":" + i, 1);
            return;
        }
        navigateTo(XMMainActivity.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.funsdk_xm_activity_login);
        initViews();
    }

}
