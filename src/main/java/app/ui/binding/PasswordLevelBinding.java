/*
 * Inflates view_password_level and checks that tvPasswordLevel, view1, view2 and view3 exist,
 * exposing the three views as fields. bind takes the root itself as clView through a cast, then
 * looks up the four ids in order under it and throws with the first missing one. inflate always
 * routes through bind, so the same checks apply whether the layout is freshly inflated or bound to
 * an existing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;

public final class PasswordLevelBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * view1 to view3 are typed only as View, whatever subclass the layout declares for them.
     */
    @NonNull
    public final View view1;

    @NonNull
    public final View view2;

    @NonNull
    public final View view3;

    public PasswordLevelBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clView, @NonNull TextView tvPasswordLevel,
            @NonNull View view1, @NonNull View view2, @NonNull View view3) {
        this.rootView = rootView;
        this.view1 = view1;
        this.view2 = view2;
        this.view3 = view3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PasswordLevelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_password_level, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PasswordLevelBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // clView is the root itself rather than a looked-up child, so it needs no null check.
            // A root of any other type throws ClassCastException here.
            ConstraintLayout clView = (ConstraintLayout) rootView;

            id = R.id.tvPasswordLevel;
            TextView tvPasswordLevel = rootView.findViewById(id);
            if (tvPasswordLevel == null) {
                break missingId;
            }

            id = R.id.view1;
            View view1 = rootView.findViewById(id);
            if (view1 == null) {
                break missingId;
            }

            id = R.id.view2;
            View view2 = rootView.findViewById(id);
            if (view2 == null) {
                break missingId;
            }

            id = R.id.view3;
            View view3 = rootView.findViewById(id);
            if (view3 == null) {
                break missingId;
            }

            return new PasswordLevelBinding((ConstraintLayout) rootView, clView, tvPasswordLevel, view1,
                    view2, view3);
        }
        // If tvPasswordLevel and view2 are both absent, the checks stop at the first one, so the
        // message names only tvPasswordLevel.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
