/*
 * Inflates fragment_upload_record and checks that it contains a RecyclerView, the tvAllControl
 * text and a nested uploadBottom bar, then returns typed references. inflate passes the new root
 * to bind. bind casts the root to ConstraintLayout, looks up each id in order and stops at the
 * first one that is absent. The uploadBottom view then goes to UploadBottomBinding.bind, which
 * checks its own four children inside that view, so a missing child there fails with that class's
 * message.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;

public final class FragmentUploadRecordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvAllControl;

    public FragmentUploadRecordBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container, @NonNull RecyclerView recyclerView,
            @NonNull TextView tvAllControl, @NonNull UploadBottomBinding uploadBottom) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.tvAllControl = tvAllControl;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUploadRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes bind receive the layout root. The view joins parent only
        // through addView, which requires a non-null parent when attachToParent is set.
        View root = inflater.inflate(R.layout.fragment_upload_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUploadRecordBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException rather than the missing-view error.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvAllControl;
            TextView tvAllControl = rootView.findViewById(id);
            if (tvAllControl == null) {
                break missingId;
            }

            id = R.id.uploadBottom;
            View uploadBottom = rootView.findViewById(id);
            if (uploadBottom == null) {
                break missingId;
            }
            // This runs only after uploadBottom has been found, so the nested bind is never handed
            // null.
            UploadBottomBinding binduploadBottom = UploadBottomBinding.bind(uploadBottom);

            return new FragmentUploadRecordBinding((ConstraintLayout) rootView, container, recyclerView,
                    tvAllControl, binduploadBottom);
        }
        // If recyclerView is found but tvAllControl is absent, id is R.id.tvAllControl here and
        // the message ends in its package:id/tvAllControl name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
