/*
 * Gives typed access to the twelve views of the verification-code and new-password layout,
 * including the custom MyInputView passwordView. inflate creates the layout, and bind finds each
 * view by id, throwing when one is absent.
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
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;
import com.sydevia.widget.MyInputView;

/**
 * Typed holder for the views of activity_input_vf_code: the code and new password screen (InputVFCodeActivity).
 */
public final class ActivityInputVfCodeBinding implements ViewBinding {
    /**
     * rootView is the view bind received, cast to LinearLayout, and getRoot returns it.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final ImageView btnPasswordRule;

    @NonNull
    public final TextView btnSubmit;

    @NonNull
    public final EditText etInputPassword;

    @NonNull
    public final EditText etInputPasswordConfirm;

    @NonNull
    public final ImageView ivPasswordConfirmEye;

    @NonNull
    public final ImageView ivPasswordEye;

    /**
     * findViewById's generic result is cast to MyInputView at assignment, so a different view
     * class under this id throws ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final MyInputView passwordView;

    @NonNull
    public final TextView tvErrorMsg;

    @NonNull
    public final TextView tvPasswordRuleText;

    @NonNull
    public final TextView tvResend;

    @NonNull
    public final TextView tvSendHint;

    /**
     * Stores the views as given, in the order bind found them. It checks nothing itself, so direct
     * callers must pass real views.
     */
    public ActivityInputVfCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose, @NonNull ImageView btnPasswordRule, @NonNull TextView btnSubmit, @NonNull EditText etInputPassword, @NonNull EditText etInputPasswordConfirm, @NonNull ImageView ivPasswordConfirmEye, @NonNull ImageView ivPasswordEye, @NonNull MyInputView passwordView, @NonNull TextView tvErrorMsg, @NonNull TextView tvPasswordRuleText, @NonNull TextView tvResend, @NonNull TextView tvSendHint) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnPasswordRule = btnPasswordRule;
        this.btnSubmit = btnSubmit;
        this.etInputPassword = etInputPassword;
        this.etInputPasswordConfirm = etInputPasswordConfirm;
        this.ivPasswordConfirmEye = ivPasswordConfirmEye;
        this.ivPasswordEye = ivPasswordEye;
        this.passwordView = passwordView;
        this.tvErrorMsg = tvErrorMsg;
        this.tvPasswordRuleText = tvPasswordRuleText;
        this.tvResend = tvResend;
        this.tvSendHint = tvSendHint;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityInputVfCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityInputVfCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and then added to parent if asked, so the binding
        // always wraps the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.activity_input_vf_code, parent, false);
        if (attachToParent) {
            // Here parent is assumed non-null; a null parent with attachToParent true throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view in a fixed order and throws NullPointerException naming the first
     * missing id. rootView must itself be a LinearLayout, or the cast throws ClassCastException.
     */
    @NonNull
    public static ActivityInputVfCodeBinding bind(@NonNull View rootView) {
        // Each step writes its id before the lookup, so when a lookup comes back null, the break
        // leaves the id of that missing view.
        int id;
        missingId: {
            id = R.id.btnClose;
            ImageView btnClose = rootView.findViewById(id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btnPasswordRule;
            ImageView btnPasswordRule = rootView.findViewById(id);
            if (btnPasswordRule == null) {
                break missingId;
            }

            id = R.id.btnSubmit;
            TextView btnSubmit = rootView.findViewById(id);
            if (btnSubmit == null) {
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

            id = R.id.ivPasswordConfirmEye;
            ImageView ivPasswordConfirmEye = rootView.findViewById(id);
            if (ivPasswordConfirmEye == null) {
                break missingId;
            }

            id = R.id.ivPasswordEye;
            ImageView ivPasswordEye = rootView.findViewById(id);
            if (ivPasswordEye == null) {
                break missingId;
            }

            id = R.id.passwordView;
            MyInputView passwordView = rootView.findViewById(id);
            if (passwordView == null) {
                break missingId;
            }

            id = R.id.tvErrorMsg;
            TextView tvErrorMsg = rootView.findViewById(id);
            if (tvErrorMsg == null) {
                break missingId;
            }

            id = R.id.tvPasswordRuleText;
            TextView tvPasswordRuleText = rootView.findViewById(id);
            if (tvPasswordRuleText == null) {
                break missingId;
            }

            id = R.id.tvResend;
            TextView tvResend = rootView.findViewById(id);
            if (tvResend == null) {
                break missingId;
            }

            id = R.id.tvSendHint;
            TextView tvSendHint = rootView.findViewById(id);
            if (tvSendHint == null) {
                break missingId;
            }

            // Reached only when all twelve lookups found a view. The order of arguments must match
            // the constructor's parameter order.
            return new ActivityInputVfCodeBinding((LinearLayout) rootView, btnClose, btnPasswordRule, btnSubmit, etInputPassword, etInputPasswordConfirm, ivPasswordConfirmEye, ivPasswordEye, passwordView, tvErrorMsg, tvPasswordRuleText, tvResend, tvSendHint);
        }
        // getResourceName turns the int id into a name. For example, a missing tvResend, the
        // eleventh lookup, gives a message ending in id/tvResend.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so callers get no compile-time prompt to handle a
        // missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
