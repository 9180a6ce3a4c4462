/*
 * Builds a rounded white frame in code: a hidden title bar, a message area, a hidden content area
 * and three equal buttons. The Dialog around it is created lazily by ensureDialog on first use.
 * Every button click goes to the listener set with setClickListener, or to onClick when none is
 * set. The default onClick closes the dialog from the left button. release detaches the frame and
 * drops the Dialog so a later call can build a new one around the same frame.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

/**
 * Base of the framed dialogs: a title bar, a message or a custom content area, and a row of
 * buttons (left / middle / right). Subclasses fill the frame in inflateContent or their own
 * constructor and listen to the buttons through onClick.
 */
public abstract class BaseDialog2 implements View.OnClickListener {

    /** The parts of the frame. */
    public static class ViewHolder {
        public XTitleBar titleBar;
        public LinearLayout messageLayout;
        public TextView messageView;
        public FrameLayout contentLayout;
        public LinearLayout buttonLayout;
        public Button leftButton;
        public Button middleButton;
        public Button rightButton;
        /** The left button under the name of its role. */
        public Button negativeButton;
        /** The right button under the name of its role. */
        public Button positiveButton;
    }

    public final Activity activity;
    public Dialog dialog;
    /** The root of the frame. */
    public View dialogLayout;
    public final ViewHolder viewHolder = new ViewHolder();
    /** The same parts, under the name some dialogs use. */
    public final ViewHolder dialogViews = viewHolder;
    /**
     * When set, replaces onClick for all three buttons, so the default left-button dismiss no
     * longer runs.
     */
    private View.OnClickListener buttonListener;
    /**
     * WRAP_CONTENT width makes show use 85% of the screen width instead.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BaseDialog2(Activity activity) {
        this.activity = activity;
        // Runs during construction, so a subclass override of inflateContent runs before that
        // subclass's own field initializers.
        inflateContent(activity);
    }

    /** Builds the frame; subclasses put their content in it after calling this. */
    public void inflateContent(Activity activity) {
        // Converts dp to pixels: with density 2, the corner radius is 20 px and the padding 32 px.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        viewHolder.titleBar = new XTitleBar(activity, null);
        // Built in code, not inflated: the bar finds its views as inflation would have it do.
        viewHolder.titleBar.onFinishInflate();
        // Stays hidden until setTitleText gives it text.
        viewHolder.titleBar.setVisibility(View.GONE);
        root.addView(viewHolder.titleBar);

        viewHolder.messageLayout = new LinearLayout(activity);
        int pad = (int) (16 * density);
        viewHolder.messageLayout.setPadding(pad, pad, pad, pad);
        viewHolder.messageView = new TextView(activity);
        viewHolder.messageView.setGravity(Gravity.CENTER);
        viewHolder.messageLayout.addView(viewHolder.messageView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(viewHolder.messageLayout);

        viewHolder.contentLayout = new FrameLayout(activity);
        // Hidden until setCustomView fills it, which hides the message instead.
        viewHolder.contentLayout.setVisibility(View.GONE);
        root.addView(viewHolder.contentLayout,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        viewHolder.buttonLayout = new LinearLayout(activity);
        viewHolder.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        viewHolder.leftButton = newButton(activity, R.id.left_btn);
        // A generated id, so the left_btn check in onClick never matches this button.
        viewHolder.middleButton = newButton(activity, View.generateViewId());
        viewHolder.rightButton = newButton(activity, R.id.right_btn);
        // Aliases of the same two Button objects, not extra views.
        viewHolder.negativeButton = viewHolder.leftButton;
        viewHolder.positiveButton = viewHolder.rightButton;
        root.addView(viewHolder.buttonLayout);

        dialogLayout = root;
        // When the frame is rebuilt while a dialog shows, that dialog is closed first. Dropping it
        // makes ensureDialog build a new one around the new root.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private Button newButton(Activity activity, int id) {
        Button button = new Button(activity);
        button.setId(id);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        // The listener is read at click time, so setClickListener works before or after the
        // buttons exist.
        button.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onClick(v);
            } else {
                onClick(v);
            }
        });
        // Zero width with weight 1 splits the row equally among the three buttons.
        viewHolder.buttonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /** Applies the dialog style (the app's texts) to a view tree and gives it back as a group. */
    public ViewGroup toViewGroup(View view) {
        // A group is returned as it is; any other view is wrapped in a new FrameLayout.
        if (view instanceof ViewGroup) {
            return (ViewGroup) view;
        }
        FrameLayout wrapper = new FrameLayout(view.getContext());
        wrapper.addView(view);
        return wrapper;
    }

    public ViewGroup prepareContentView(View view) {
        return toViewGroup(view);
    }

    /** Puts a view in the content area in place of the message. */
    public void setCustomView(View view) {
        // Only one custom view is kept; an earlier one is removed.
        viewHolder.contentLayout.removeAllViews();
        viewHolder.contentLayout.addView(view);
        viewHolder.contentLayout.setVisibility(View.VISIBLE);
        viewHolder.messageLayout.setVisibility(View.GONE);
    }

    /** Makes the dialog around the frame (done before the first show). */
    public void initLayout(ViewGroup layout) {
        // Must run before the first show; ensureDialog calls it when no dialog exists.
        dialogLayout = layout;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window lets the root's rounded white background show as the dialog's
            // shape.
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
    }

    private Dialog ensureDialog() {
        if (dialog == null) {
            // Settings such as setCancelable also go through here, so they apply to the same
            // dialog that show later opens.
            initLayout((ViewGroup) dialogLayout);
        }
        return dialog;
    }

    /** The buttons report to this listener instead of onClick. */
    public void setClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    /** The text of the dialog's title bar. */
    public void setTitleText(String text) {
        if (dialogViews.titleBar != null) {
            dialogViews.titleBar.setTitleText(text);
            dialogViews.titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        ensureDialog().setOnDismissListener(listener);
    }

    /**
     * Only stored; the size takes effect on the next show that opens the dialog.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCancelable(boolean cancelable) {
        ensureDialog().setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        ensureDialog().setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        // A finishing or destroyed activity cannot host a window, so the call is ignored.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog d = ensureDialog();
        // A second show while open neither re-shows nor resizes.
        if (!d.isShowing()) {
            d.show();
            Window window = d.getWindow();
            if (window != null) {
                int w = width;
                // On a 1080 px wide screen this gives 918 px.
                if (w == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    w = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85F);
                }
                window.setLayout(w, height);
            }
        }
    }

    public void showDialog() {
        show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    /** Dismisses the dialog and drops it. */
    public void release() {
        dismiss();
        // The root is detached from the old dialog's window. A later ensureDialog then passes it
        // to setContentView, and Android rejects a view that already has a parent.
        if (dialogLayout != null && dialogLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) dialogLayout.getParent()).removeView(dialogLayout);
        }
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        // The right and middle buttons do nothing here; subclasses override this or set a
        // listener.
        if (v.getId() == R.id.left_btn) {
            dismiss();
        }
    }
}
