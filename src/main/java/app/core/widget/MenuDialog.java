/*
 * A dialog pinned to the bottom of the screen at full width, built from the dialog_menu layout.
 * The top and middle items stay hidden until a setter gives them text; the cancel item is always
 * visible.
 */
package app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mobile.lite.R;

/**
 * Menu at the bottom of the screen with up to two actions above a cancel item. An item shows
 * once its text is set; its click listener runs on tap (the dialog stays open, so the listener
 * dismisses it when it is done).
 */
public class MenuDialog extends Dialog {
    private final TextView topItem;
    private final TextView middleItem;
    private final TextView cancelItem;

    public MenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_menu);
        topItem = findViewById(R.id.tv_menu_top);
        middleItem = findViewById(R.id.tv_menu_middle);
        cancelItem = findViewById(R.id.tv_menu_cancel);
        // Hidden at first, so a menu that sets only one action shows no empty rows.
        topItem.setVisibility(View.GONE);
        middleItem.setVisibility(View.GONE);
        // Placement is applied after the content is set: bottom gravity, full width and height
        // that wraps the items.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setTopItem(String text, int textColor, View.OnClickListener listener) {
        bindItem(topItem, text, listener);
        // textColor is a resolved color value passed to setTextColor, not a resource id.
        topItem.setTextColor(textColor);
    }

    public void setMiddleItem(String text, View.OnClickListener listener) {
        bindItem(middleItem, text, listener);
    }

    public void setCancelItem(String text, int textColor, View.OnClickListener listener) {
        bindItem(cancelItem, text, listener);
        cancelItem.setTextColor(textColor);
    }

    /**
     * Setting text, listener and visibility together means an item can never be shown without its
     * action. A null listener leaves the item with no action.
     */
    private void bindItem(TextView item, String text, View.OnClickListener listener) {
        item.setText(text);
        item.setOnClickListener(listener);
        item.setVisibility(View.VISIBLE);
    }
}
