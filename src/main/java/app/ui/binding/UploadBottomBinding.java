/*
 * Wraps an upload bottom bar that has already been inflated with a RelativeLayout root, checking
 * for editCancel, editDelete, edit_li and editSelect in that order. The class has bind but no
 * inflate, so the view must come from an enclosing layout. Both fragment record bindings call bind
 * on their uploadBottom view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;

public final class UploadBottomBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ButtonCheck editCancel;

    @NonNull
    public final ButtonCheck editDelete;

    @NonNull
    public final ButtonCheck editSelect;

    public UploadBottomBinding(@NonNull RelativeLayout rootView,
            @NonNull ButtonCheck editCancel, @NonNull ButtonCheck editDelete,
            @NonNull View editLi, @NonNull ButtonCheck editSelect) {
        this.rootView = rootView;
        this.editCancel = editCancel;
        this.editDelete = editDelete;
        this.editSelect = editSelect;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UploadBottomBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.editCancel;
            ButtonCheck editCancel = rootView.findViewById(id);
            if (editCancel == null) {
                break missingId;
            }

            id = R.id.editDelete;
            ButtonCheck editDelete = rootView.findViewById(id);
            if (editDelete == null) {
                break missingId;
            }

            // The lookup uses the resource id R.id.edit_li, and any View type passes because only
            // its presence is checked.
            id = R.id.edit_li;
            View editLi = rootView.findViewById(id);
            if (editLi == null) {
                break missingId;
            }

            id = R.id.editSelect;
            ButtonCheck editSelect = rootView.findViewById(id);
            if (editSelect == null) {
                break missingId;
            }

            // The cast needs the bar's root to be a RelativeLayout. Any other root type throws
            // ClassCastException after all four lookups have passed.
            return new UploadBottomBinding((RelativeLayout) rootView, editCancel, editDelete, editLi,
                    editSelect);
        }
        // A missing child reported here also makes an enclosing fragment binding's bind fail with
        // this message, naming the child's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
