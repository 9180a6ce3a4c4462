/*
 * Inflates activity_select_country and checks ten views under its ConstraintLayout root: the app
 * bar, the collapsing toolbar, the coordinator, the search field, two icons, the list, the title,
 * the hint and viewLine. Both inflate overloads end in bind, which finds each id in a fixed order
 * and throws at the first absent one, so no binding is created for an incomplete layout. Callers
 * reach etInputSearch, ivBack, recyclerView and tvTextHint through fields. The other views must
 * exist for bind to pass but are only handed to the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mobile.lite.R;

public final class SelectCountryBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final EditText etInputSearch;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvTextHint;

    public SelectCountryBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appbar,
            @NonNull CollapsingToolbarLayout collapsingtoolbarlayout,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull EditText etInputSearch,
            @NonNull ImageView ivBack, @NonNull ImageView ivSearchIcon,
            @NonNull RecyclerView recyclerView, @NonNull TextView tvSelectCountryTitle,
            @NonNull TextView tvTextHint, @NonNull View viewLine) {
        this.rootView = rootView;
        this.etInputSearch = etInputSearch;
        this.ivBack = ivBack;
        this.recyclerView = recyclerView;
        this.tvTextHint = tvTextHint;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectCountryBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root gets no container layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectCountryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the activity root view itself. When attachToParent is true,
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_select_country, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectCountryBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.appbar;
            // findViewById searches the root and all of its descendants, so appbar may sit at any
            // depth, and the first view found with that id is used.
            AppBarLayout appbar = rootView.findViewById(id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.collapsingtoolbarlayout;
            CollapsingToolbarLayout collapsingtoolbarlayout = rootView.findViewById(id);
            if (collapsingtoolbarlayout == null) {
                break missingId;
            }

            id = R.id.coordinatorLayout;
            CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            // The lookups are sequential, so if coordinatorLayout is missing, this search and all
            // later ones never run.
            id = R.id.etInputSearch;
            EditText etInputSearch = rootView.findViewById(id);
            if (etInputSearch == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivSearchIcon;
            ImageView ivSearchIcon = rootView.findViewById(id);
            if (ivSearchIcon == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvSelectCountryTitle;
            TextView tvSelectCountryTitle = rootView.findViewById(id);
            if (tvSelectCountryTitle == null) {
                break missingId;
            }

            id = R.id.tvTextHint;
            TextView tvTextHint = rootView.findViewById(id);
            if (tvTextHint == null) {
                break missingId;
            }

            id = R.id.viewLine;
            View viewLine = rootView.findViewById(id);
            if (viewLine == null) {
                break missingId;
            }

            // This is reached only when all ten lookups have succeeded. The cast here throws
            // ClassCastException if the layout root is of another type.
            return new SelectCountryBinding((ConstraintLayout) rootView, appbar, collapsingtoolbarlayout,
                    coordinatorLayout, etInputSearch, ivBack, ivSearchIcon, recyclerView,
                    tvSelectCountryTitle, tvTextHint, viewLine);
        }
        // If ivSearchIcon and viewLine are both missing, id holds R.id.ivSearchIcon when the block
        // is left, so only that id is reported, by its full package:id/ name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
