/*
 * Gives typed access to the fourteen views of the register layout: account, two password fields
 * with show buttons, country picker, rule text and error row. inflate creates the layout, and bind
 * looks every view up by id and refuses to build the binding if any one is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;

/**
 * Typed holder for the views of activity_register: the register screen (RegisterActivity): account, password twice, country, rule text and error row.
 */
public final class ActivityRegisterBinding implements ViewBinding {
    /**
     * rootView holds the root bind was handed, cast to LinearLayout, and getRoot returns it.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final TextView btnNext;

    @NonNull
    public final ImageView btnPasswordRule;

    @NonNull
    public final ImageView btnShowPassword;

    @NonNull
    public final ImageView btnShowPasswordConfirm;

    @NonNull
    public final ConstraintLayout clSelectCountry;

    @NonNull
    public final EditText etInputAccount;

    @NonNull
    public final EditText etInputPassword;

    @NonNull
    public final EditText etInputPasswordConfirm;

    @NonNull
    public final ImageView ivClear;

    @NonNull
    public final TextView tvAreaCode;

    @NonNull
    public final TextView tvCountryName;

    @NonNull
    public final TextView tvErrorMsg;

    @NonNull
    public final TextView tvPasswordRuleText;

    /**
     * Holds the views exactly as passed. bind is the path that checks they exist, and this
     * constructor checks nothing.
     */
    public ActivityRegisterBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull TextView btnNext, @NonNull ImageView btnPasswordRule, @NonNull ImageView btnShowPassword, @NonNull ImageView btnShowPasswordConfirm, @NonNull ConstraintLayout clSelectCountry, @NonNull EditText etInputAccount, @NonNull EditText etInputPassword, @NonNull EditText etInputPasswordConfirm, @NonNull ImageView ivClear, @NonNull TextView tvAreaCode, @NonNull TextView tvCountryName, @NonNull TextView tvErrorMsg, @NonNull TextView tvPasswordRuleText) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnNext = btnNext;
        this.btnPasswordRule = btnPasswordRule;
        this.btnShowPassword = btnShowPassword;
        this.btnShowPasswordConfirm = btnShowPasswordConfirm;
        this.clSelectCountry = clSelectCountry;
        this.etInputAccount = etInputAccount;
        this.etInputPassword = etInputPassword;
        this.etInputPasswordConfirm = etInputPasswordConfirm;
        this.ivClear = ivClear;
        this.tvAreaCode = tvAreaCode;
        this.tvCountryName = tvCountryName;
        this.tvErrorMsg = tvErrorMsg;
        this.tvPasswordRuleText = tvPasswordRuleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): no parent, nothing attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false to the inflater and honoured by the addView below, so
        // the binding wraps the inflated root, not the parent.
        View root = inflater.inflate(R.layout.activity_register, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view in a fixed order and throws NullPointerException naming the first
     * missing id. rootView must itself be a LinearLayout, or the cast throws ClassCastException.
     */
    @NonNull
    public static ActivityRegisterBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so when the block is left early it still holds the id
        // of the view that was not found.
        int id;
        // Leaving the labelled block by break skips the return and reaches the throw after it.
        // Falling through cannot happen, because the block ends with a return.
        missingId: {
            id = R.id.btnBack;
            ImageView btnBack = rootView.findViewById(id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnNext;
            TextView btnNext = rootView.findViewById(id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btnPasswordRule;
            ImageView btnPasswordRule = rootView.findViewById(id);
            if (btnPasswordRule == null) {
                break missingId;
            }

            id = R.id.btnShowPassword;
            ImageView btnShowPassword = rootView.findViewById(id);
            if (btnShowPassword == null) {
                break missingId;
            }

            id = R.id.btnShowPasswordConfirm;
            ImageView btnShowPasswordConfirm = rootView.findViewById(id);
            if (btnShowPasswordConfirm == null) {
                break missingId;
            }

            id = R.id.clSelectCountry;
            ConstraintLayout clSelectCountry = rootView.findViewById(id);
            if (clSelectCountry == null) {
                break missingId;
            }

            id = R.id.etInputAccount;
            EditText etInputAccount = rootView.findViewById(id);
            if (etInputAccount == null) {
                break missingId;
            }

            id = R.id.etInputPassword;
            EditText etInputPassword = rootView.findViewById(id);
            if (etInputPassword == null) {
                break missingId;
            }

            id = R.id.etInputPasswordConfirm;
            EditText etInputPasswordConfirm = rootView.findViewById(id);
            if (etInputPasswordConfirm == null) {
                break missingId;
            }

            id = R.id.ivClear;
            ImageView ivClear = rootView.findViewById(id);
            if (ivClear == null) {
                break missingId;
            }

            id = R.id.tvAreaCode;
            TextView tvAreaCode = rootView.findViewById(id);
            if (tvAreaCode == null) {
                break missingId;
            }

            id = R.id.tvCountryName;
            TextView tvCountryName = rootView.findViewById(id);
            if (tvCountryName == null) {
                break missingId;
            }

            id = R.id.tvErrorMsg;
            TextView tvErrorMsg = rootView.findViewById(id);
            if (tvErrorMsg == null) {
                break missingId;
            }

            // Every lookup follows one pattern. A new view needs the id step, the lookup, the null
            // check, a field, a constructor parameter and a slot in the call below, all in
            // matching order.
            id = R.id.tvPasswordRuleText;
            TextView tvPasswordRuleText = rootView.findViewById(id);
            if (tvPasswordRuleText == null) {
                break missingId;
            }

            // All fourteen views exist here. The cast still fails with ClassCastException if the
            // layout's root is not a LinearLayout, even though every child was found.
            return new ActivityRegisterBinding((LinearLayout) rootView, btnBack, btnNext, btnPasswordRule, btnShowPassword, btnShowPasswordConfirm, clSelectCountry, etInputAccount, etInputPassword, etInputPasswordConfirm, ivClear, tvAreaCode, tvCountryName, tvErrorMsg, tvPasswordRuleText);
        }
        // For example, if btnShowPasswordConfirm is missing, the first four lookups succeed and
        // the message names the id ending in btnShowPasswordConfirm.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
