/*
 * The whole layout is built in code. A vertical root holds a white column of item rows and, 8 dp
 * below it, a cancel row that stays hidden until setCancelItem is called. The window has a
 * transparent background, bottom gravity and full width, so the menu sits at the bottom with a gap
 * above the cancel row. Rows appear in the order they are added. A tap only runs the given
 * listener; the shown code never dismisses the dialog.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu that slides up from the bottom of the screen: one row per item, in the order added, and
 * a cancel row set apart at the end.
 */
public class BottomMenuDialog extends Dialog {
    private final LinearLayout itemLayout;
    private final TextView cancelView;

    public BottomMenuDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The cancel row is created up front but kept GONE, so a dialog without setCancelItem
        // shows only its items.
        cancelView = newRow(context, Color.DKGRAY);
        cancelView.setVisibility(View.GONE);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = dp(context, 8);
        root.addView(cancelView, cancelParams);
        // Android throws if requestWindowFeature comes after setContentView, so this order is
        // needed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The transparent window lets the gap between the items and the cancel row show what
            // is behind the dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addItem(String text, View.OnClickListener listener) {
        addColoredItem(text, Color.DKGRAY, listener);
    }

    public void addColoredItem(String text, int color, View.OnClickListener listener) {
        TextView row = newRow(getContext(), color);
        row.setText(text);
        row.setOnClickListener(listener);
        itemLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCancelItem(String text, View.OnClickListener listener) {
        cancelView.setText(text);
        cancelView.setOnClickListener(listener);
        // Calling this again replaces the text and the listener of the same row.
        cancelView.setVisibility(View.VISIBLE);
    }

    private static TextView newRow(Context context, int color) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setTextSize(16);
        row.setBackgroundColor(Color.WHITE);
        int padding = dp(context, 14);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    private static int dp(Context context, int value) {
        // The + 0.5f rounds to the nearest pixel: 14 dp at density 2.75 gives 38.5 + 0.5, so 39.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
