/*
 * Inflates pop_list_view and returns a binding whose single child reference is recyclerViewPop.
 * The one-argument inflate passes a null parent and does not attach. The three-argument inflate
 * inflates, optionally adds the view to parent, and then bind checks that recyclerViewPop exists
 * under the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;

public final class PopListViewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerViewPop;

    public PopListViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView recyclerViewPop) {
        this.rootView = rootView;
        this.recyclerViewPop = recyclerViewPop;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopListViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopListViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout root itself, which bind needs. addView is the only
        // place the view joins parent.
        View root = inflater.inflate(R.layout.pop_list_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopListViewBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.recyclerViewPop;
            RecyclerView recyclerViewPop = rootView.findViewById(id);
            if (recyclerViewPop == null) {
                break missingId;
            }

            return new PopListViewBinding((ConstraintLayout) rootView, recyclerViewPop);
        }
        // This is reached only when recyclerViewPop is absent, so the message always names that
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
