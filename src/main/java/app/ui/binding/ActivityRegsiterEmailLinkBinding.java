/*
 * Builds the typed view holder for the screen that waits for the activation link sent by e-mail.
 * The inflate overloads read the layout and pass its root to bind, which finds the back button,
 * the resend button and the resend text by id. Each view is held in a public final field, and
 * getRoot returns the outer LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;

/**
 * Typed holder for the views of activity_regsiter_email_link: the screen waiting for the e-mailed activation link (RegisterEmailLinkActivity).
 */
public final class ActivityRegsiterEmailLinkBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView resendButton;

    @NonNull
    public final TextView tvResendText;

    public ActivityRegsiterEmailLinkBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull TextView resendButton, @NonNull TextView tvResendText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.resendButton = resendButton;
        this.tvResendText = tvResendText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRegsiterEmailLinkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRegsiterEmailLinkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached so that the manual addView below is the only
        // attach, and no root is added twice. A null parent together with attachToParent = true
        // cannot work here.
        View root = inflater.inflate(R.layout.activity_regsiter_email_link, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view in a fixed order and throws NullPointerException naming the first
     * missing id. rootView must itself be a LinearLayout, or the cast throws ClassCastException.
     */
    @NonNull
    public static ActivityRegsiterEmailLinkBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the view that was
        // missing. Lookups after that one are never tried.
        missingId: {
            id = R.id.backButton;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.resendButton;
            TextView resendButton = rootView.findViewById(id);
            if (resendButton == null) {
                break missingId;
            }

            id = R.id.tvResendText;
            TextView tvResendText = rootView.findViewById(id);
            if (tvResendText == null) {
                break missingId;
            }

            // The cast needs the layout's root element to be a LinearLayout. If bind is given some
            // other root, this line throws ClassCastException even when every child view was
            // found.
            return new ActivityRegsiterEmailLinkBinding((LinearLayout) rootView, backButton, resendButton, tvResendText);
        }
        // The exception names the missing view by its resource name rather than its number, which
        // makes a mismatch between layout and code easy to spot.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
