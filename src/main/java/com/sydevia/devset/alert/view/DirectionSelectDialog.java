/*
 * Dialog with three direction rows and cancel and confirm buttons. Tapping a row only moves the
 * selection through updateSelection; the chosen index 0, 1 or 2 reaches the
 * DirectionChangeListener only on confirm, and cancel drops it. The view is inflated once and
 * reused across shows, and onStart stretches the dialog to the screen width.
 */
package com.sydevia.devset.alert.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.base.BaseDialogFragment;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;

import app.base.BaseActivity;

public class DirectionSelectDialog extends BaseDialogFragment implements View.OnClickListener {
    public DirectionChangeListener listener;
    public TextView cancelButton;
    public TextView sureButton;
    public ListSelectItem[] directionItems;
    /**
     * -1 means nothing chosen yet; applyDefaultSelection turns it into 0 when the view is first
     * built.
     */
    public int selectedIndex = -1;

    public interface DirectionChangeListener {
        void onDirectionSelected(int directionIndex);
    }

    /**
     * Stores the index even before the rows exist, so setSelectedDirection can be called before
     * showing and is applied later by applyDefaultSelection; an index outside 0 to 2 leaves every
     * row unmarked but is still sent on confirm.
     */
    public final void updateSelection(int targetIndex) {
        this.selectedIndex = targetIndex;
        if (directionItems == null) {
            return;
        }

        for (int i = 0; i < directionItems.length; i++) {
            if (i == targetIndex) {
                directionItems[i].setRightImage(1);
            } else {
                directionItems[i].setRightImage(0);
            }
        }
    }

    public final void applyDefaultSelection() {
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }

        this.updateSelection(selectedIndex);
    }

    public final void initViews() {
        this.sureButton = rootView.findViewById(R.id.tv_sure);
        this.cancelButton = rootView.findViewById(R.id.tv_cancel);
        this.sureButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // The array order fixes each row's index, 0 backward, 1 forward and 2 two-way, matching
        // the indexes set in onClick.
        this.directionItems = new ListSelectItem[3];
        directionItems[0] = rootView.findViewById(R.id.lsi_direction_backward);
        directionItems[1] = rootView.findViewById(R.id.lsi_direction_forward);
        directionItems[2] = rootView.findViewById(R.id.lsi_direction_two_way);

        for (ListSelectItem item : directionItems) {
            item.setOnClickListener(this);
        }
    }

    public void setSelectedDirection(int directionIndex) {
        this.updateSelection(directionIndex);
    }

    public void setDirectionChangeListener(DirectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if (listener != null) {
                    // Fires before dismiss with whatever index is currently marked.
                    listener.onDirectionSelected(selectedIndex);
                }

                dismiss();
                break;

            case R.id.lsi_direction_backward:
                updateSelection(0);
                break;
            case R.id.lsi_direction_forward:
                updateSelection(1);
                break;
            case R.id.lsi_direction_two_way:
                updateSelection(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.SimpleDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives a dismissal, so a later show reuses it and keeps the last selection;
        // it is first detached from its old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_direction_pick, container, false);
            BaseActivity.translateViewTexts((ViewGroup)rootView);
            this.initViews();
            this.applyDefaultSelection();
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is the display width in pixels, while the height keeps the window's current layout
        // height.
        getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
    }
}
