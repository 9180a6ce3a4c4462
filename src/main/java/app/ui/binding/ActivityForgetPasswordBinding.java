/*
 * Gives typed access to the nine views of the forgotten-password layout. inflate creates the
 * layout, and bind finds each required view by id, failing at once if one is missing.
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
 * Typed holder for the views of activity_forget_password: the forgotten-password screen (ForgetPasswordActivity): account, country and error row.
 */
public final class ActivityForgetPasswordBinding implements ViewBinding {
    /**
     * The layout's top view; bind casts the view it is given to LinearLayout and stores it here.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final TextView btnNext;

    @NonNull
    public final ConstraintLayout clSelectCountry;

    @NonNull
    public final EditText etAccount;

    @NonNull
    public final ImageView ivClear;

    @NonNull
    public final TextView tvCountryCode;

    @NonNull
    public final TextView tvCountryName;

    @NonNull
    public final TextView tvErrorMsg;

    /**
     * Takes views that bind already found. Nothing is checked here, so calling it directly skips
     * the missing-view check.
     */
    public ActivityForgetPasswordBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull TextView btnNext, @NonNull ConstraintLayout clSelectCountry, @NonNull EditText etAccount, @NonNull ImageView ivClear, @NonNull TextView tvCountryCode, @NonNull TextView tvCountryName, @NonNull TextView tvErrorMsg) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnNext = btnNext;
        this.clSelectCountry = clSelectCountry;
        this.etAccount = etAccount;
        this.ivClear = ivClear;
        this.tvCountryCode = tvCountryCode;
        this.tvCountryName = tvCountryName;
        this.tvErrorMsg = tvErrorMsg;
    }

    /**
     * Returns the same LinearLayout that bind received.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout parameters from the XML are not applied
        // against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and adds the view by hand, so the binding's root is
        // the new layout even when attached.
        View root = inflater.inflate(R.layout.activity_forget_password, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view in a fixed order and throws NullPointerException naming the first
     * missing id. rootView must itself be a LinearLayout, or the cast throws ClassCastException.
     */
    @NonNull
    public static ActivityForgetPasswordBinding bind(@NonNull View rootView) {
        // id keeps the last id looked up, so after a break it names the view that was missing.
        int id;
        // The labelled block lets each failed lookup jump past the return to the shared error at
        // the end.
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

            id = R.id.clSelectCountry;
            ConstraintLayout clSelectCountry = rootView.findViewById(id);
            if (clSelectCountry == null) {
                break missingId;
            }

            id = R.id.etAccount;
            EditText etAccount = rootView.findViewById(id);
            if (etAccount == null) {
                break missingId;
            }

            id = R.id.ivClear;
            ImageView ivClear = rootView.findViewById(id);
            if (ivClear == null) {
                break missingId;
            }

            id = R.id.tvCountryCode;
            TextView tvCountryCode = rootView.findViewById(id);
            if (tvCountryCode == null) {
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

            return new ActivityForgetPasswordBinding((LinearLayout) rootView, btnBack, btnNext, clSelectCountry, etAccount, ivClear, tvCountryCode, tvCountryName, tvErrorMsg);
        }
        // For example, if tvCountryName is missing, the seven lookups before it succeed, id is
        // R.id.tvCountryName, and the message ends with id/tvCountryName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
