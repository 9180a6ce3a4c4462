/*
 * Builds the typed view holder for the cloud settings screen. bind finds the switch image and the
 * title bar by id, and both inflate overloads end in bind. The views are kept in public final
 * fields, and getRoot returns the outer LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

/**
 * Typed holder for the views of activity_cloud_more_setting (cloud-disk settings: title bar and
 * the auto-sync switch).
 */
public final class CloudMoreSettingBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView ivSwitch;

    @NonNull
    public final XTitleBar xTitleBar;

    public CloudMoreSettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSwitch,
            @NonNull XTitleBar xTitleBar) {
        this.rootView = rootView;
        this.ivSwitch = ivSwitch;
        this.xTitleBar = xTitleBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CloudMoreSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CloudMoreSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_cloud_more_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CloudMoreSettingBinding bind(@NonNull View rootView) {
        // Lookups run in a fixed order, with ivSwitch first. id always holds the most recent id
        // tried.
        int id = R.id.ivSwitch;
        ImageView ivSwitch = rootView.findViewById(id);
        if (ivSwitch != null) {
            id = R.id.xTitleBar;
            XTitleBar xTitleBar = rootView.findViewById(id);
            if (xTitleBar != null) {
                // This is reached only when both views were found. If ivSwitch is missing,
                // xTitleBar is never looked up.
                return new CloudMoreSettingBinding((LinearLayout) rootView, ivSwitch, xTitleBar);
            }
        }
        // id is still the id that failed, so the message names ivSwitch when both views are
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
