/*
 * Inflates view_my_toolbar and checks that ivBack, llRight and tvTitle exist, then returns a
 * binding whose fields are the back icon and the title. This class offers only the three-argument
 * inflate, so every caller states a parent and whether to attach. bind looks the ids up in order
 * and throws at the first absent one.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;

public final class MyToolbarBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final TextView tvTitle;

    public MyToolbarBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivBack, @NonNull LinearLayout llRight,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the toolbar root. parent only shapes its layout
        // params unless attachToParent adds it, and in that case parent must be non-null.
        View root = inflater.inflate(R.layout.view_my_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyToolbarBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.ivBack;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            // bind requires llRight, so a layout without it makes every bind throw.
            id = R.id.llRight;
            LinearLayout llRight = rootView.findViewById(id);
            if (llRight == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            return new MyToolbarBinding((ConstraintLayout) rootView, ivBack, llRight, tvTitle);
        }
        // getResourceName turns the int id into its full name, for example package:id/tvTitle when
        // only the title is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
