/*
 * Inflates activity_upload_record and checks that two index icons, the uploaded and uploading
 * labels, a ViewPager2 and an XTitleBar exist under a ConstraintLayout root, exposing each as a
 * field. Both inflate overloads end in bind. bind looks the ids up in a fixed order, also passes
 * the root itself to the constructor as main, and throws with the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

public final class UploadRecordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivIndexLeft;

    @NonNull
    public final ImageView ivIndexRight;

    @NonNull
    public final TextView tvUploaded;

    @NonNull
    public final TextView tvUploading;

    /**
     * The binding only references the pager and sets no adapter on it, so pages appear only after
     * a caller supplies one.
     */
    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final XTitleBar xTitleBar;

    public UploadRecordBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIndexLeft,
            @NonNull ImageView ivIndexRight, @NonNull ConstraintLayout main,
            @NonNull TextView tvUploaded, @NonNull TextView tvUploading,
            @NonNull ViewPager2 viewPager, @NonNull XTitleBar xTitleBar) {
        this.rootView = rootView;
        this.ivIndexLeft = ivIndexLeft;
        this.ivIndexRight = ivIndexRight;
        this.tvUploaded = tvUploaded;
        this.tvUploading = tvUploading;
        this.viewPager = viewPager;
        this.xTitleBar = xTitleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UploadRecordBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and no attach mean the root gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UploadRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root. parent only supplies layout
        // params, and attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_upload_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UploadRecordBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.ivIndexLeft;
            ImageView ivIndexLeft = rootView.findViewById(id);
            if (ivIndexLeft == null) {
                break missingId;
            }

            id = R.id.ivIndexRight;
            ImageView ivIndexRight = rootView.findViewById(id);
            if (ivIndexRight == null) {
                break missingId;
            }

            // main is the cast root, taken after both icon lookups. A wrong root type therefore
            // throws ClassCastException only once ivIndexLeft and ivIndexRight have been found. If
            // either icon is missing, the missing-view error comes first.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.tvUploaded;
            TextView tvUploaded = rootView.findViewById(id);
            if (tvUploaded == null) {
                break missingId;
            }

            id = R.id.tvUploading;
            TextView tvUploading = rootView.findViewById(id);
            if (tvUploading == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.xTitleBar;
            // findViewById casts its result to the declared type, so a view with this id that is
            // not an XTitleBar throws ClassCastException instead of being treated as missing.
            XTitleBar xTitleBar = rootView.findViewById(id);
            if (xTitleBar == null) {
                break missingId;
            }

            return new UploadRecordBinding((ConstraintLayout) rootView, ivIndexLeft, ivIndexRight, main,
                    tvUploaded, tvUploading, viewPager, xTitleBar);
        }
        // If tvUploading and viewPager are both absent, id is R.id.tvUploading when the block is
        // left, so only that name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
