/*
 * Puts one content view, taken from a Builder, in a PopupWindow. The Builder collects the view,
 * the size and the dismiss listener, and the constructor applies them once. The transparent
 * background with outside touch enabled lets a tap outside close the panel, and the show and
 * showAsDropDown pairs open it below an anchor view. clearSelection and refresh act on the content
 * whether or not the panel is showing.
 */
package app.main.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A drop-down panel (a PopupWindow) holding one content view: the country lists, the device type
 * list and the split-window choices open in it under the view that was tapped. Made through
 * Builder; tapping outside closes it, which tells the dismiss listener.
 */
public class SplitWndSelector {

    public final PopupWindow popupWindow;
    public final View content;

    public SplitWndSelector(Builder builder) {
        this.content = builder.content;
        // The last argument makes the panel focusable, so it takes key input such as the back key
        // while open.
        popupWindow = new PopupWindow(builder.content, builder.width, builder.height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without a listener none is set, and closing tells no one.
        if (builder.onDismissListener != null) {
            popupWindow.setOnDismissListener(builder.onDismissListener);
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void show(View anchor, int offsetX, int offsetY) {
        showAsDropDown(anchor, offsetX, offsetY);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        // Only a showing panel is closed, so calling this twice or before show does nothing and
        // the dismiss listener fires once.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Unselects every view of the content. */
    public void clearSelection() {
        clearSelection(content);
    }

    /**
     * Walks the tree depth first through every group; a null content does nothing.
     */
    private static void clearSelection(View view) {
        if (view == null) {
            return;
        }
        view.setSelected(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearSelection(group.getChildAt(i));
            }
        }
    }

    /** Lays the content out again after it changed, and resizes a showing panel to it. */
    public void refresh() {
        if (content != null) {
            content.requestLayout();
            content.invalidate();
        }
        // update() runs only on a showing panel; a hidden one is only laid out again.
        if (popupWindow.isShowing()) {
            popupWindow.update();
        }
    }

    /**
     * Its fields are public and read directly by the constructor; each build() makes a new panel
     * around the same content view.
     */
    public static class Builder {
        public final Context context;
        public View content;
        /**
         * Both sides wrap the content unless setSize changes them.
         */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public PopupWindow.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View content) {
            this.content = content;
            return this;
        }

        /**
         * Same as setContentView.
         */
        public Builder setContent(View content) {
            return setContentView(content);
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /** Width and height in pixels, or the LayoutParams MATCH_PARENT (-1) / WRAP_CONTENT (-2). */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SplitWndSelector build() {
            return new SplitWndSelector(this);
        }
    }
}
