/*
 * Inflates fragment_uploaded_record and exposes its RecyclerView together with the bound upload
 * bottom bar. bind checks recyclerView and then uploadBottom under the root, stopping at the first
 * absent id. It then builds an UploadBottomBinding from the bottom view it found, so callers reach
 * the bar's buttons through uploadBottom.editCancel and its siblings.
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

public final class FragmentUploadedRecordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * This field is built from the uploadBottom view in bind. Its own bind requires editCancel,
     * editDelete, edit_li and editSelect to exist inside that view.
     */
    @NonNull
    public final UploadBottomBinding uploadBottom;

    public FragmentUploadedRecordBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container, @NonNull RecyclerView recyclerView,
            @NonNull UploadBottomBinding uploadBottom) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.uploadBottom = uploadBottom;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUploadedRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_uploaded_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUploadedRecordBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // Because the cast comes first, a root that is not a ConstraintLayout fails with
            // ClassCastException before any id is checked.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.uploadBottom;
            View uploadBottom = rootView.findViewById(id);
            if (uploadBottom == null) {
                break missingId;
            }
            UploadBottomBinding binduploadBottom = UploadBottomBinding.bind(uploadBottom);

            return new FragmentUploadedRecordBinding((ConstraintLayout) rootView, container, recyclerView,
                    binduploadBottom);
        }
        // If recyclerView is found and uploadBottom is absent, id is R.id.uploadBottom here and
        // the message ends in its package:id/uploadBottom name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
