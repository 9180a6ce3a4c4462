/*
 * Builds the typed view holder for the phone SMS-code screen, either by inflating its layout or by
 * binding an already inflated root. Both inflate overloads end in bind, which looks up the back
 * button, the code input, the resend text and the tip text by id and passes them to the
 * constructor. The constructor keeps the views as public final fields, so callers reach them
 * directly and never repeat the lookups. getRoot hands back the outer LinearLayout, which the
 * screen sets as its content view.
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
import com.sydevia.widget.MyInputView;

/**
 * Typed holder for the views of activity_register_phone_code: the SMS code screen of phone registration (RegisterPhoneCodeActivity).
 */
public final class ActivityRegisterPhoneCodeBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView backView;

    @NonNull
    public final MyInputView codeInputView;

    @NonNull
    public final TextView resendCodeView;

    @NonNull
    public final TextView sendTipView;

    public ActivityRegisterPhoneCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView backView, @NonNull MyInputView codeInputView, @NonNull TextView resendCodeView, @NonNull TextView sendTipView) {
        this.rootView = rootView;
        this.backView = backView;
        this.codeInputView = codeInputView;
        this.resendCodeView = resendCodeView;
        this.sendTipView = sendTipView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRegisterPhoneCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRegisterPhoneCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout parameters here, because the inflater is always told not
        // to attach. When attachToParent is true the root is added by hand afterwards, so the
        // caller must pass a non-null parent in that case.
        View root = inflater.inflate(R.layout.activity_register_phone_code, parent, false);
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
    public static ActivityRegisterPhoneCodeBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets any failed lookup jump straight to the exception below. At that
        // point id still holds the one that failed, so the message names the first missing view
        // and not the last view tried.
        missingId: {
            id = R.id.backView;
            ImageView backView = rootView.findViewById(id);
            if (backView == null) {
                break missingId;
            }

            id = R.id.codeInputView;
            MyInputView codeInputView = rootView.findViewById(id);
            if (codeInputView == null) {
                break missingId;
            }

            id = R.id.resendCodeView;
            TextView resendCodeView = rootView.findViewById(id);
            if (resendCodeView == null) {
                break missingId;
            }

            id = R.id.sendTipView;
            TextView sendTipView = rootView.findViewById(id);
            if (sendTipView == null) {
                break missingId;
            }

            // This line is reached only when all four lookups found a view, so every field the
            // constructor receives is non-null.
            return new ActivityRegisterPhoneCodeBinding((LinearLayout) rootView, backView, codeInputView, resendCodeView, sendTipView);
        }
        // getResourceName turns the numeric id into its package:type/name form. With a root
        // lacking sendTipView, for example, the message ends in that id's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
