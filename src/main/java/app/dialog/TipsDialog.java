/*
 * Fills the title, message and two buttons held by BaseDialog2's viewHolder, making each section
 * visible as it is filled. Setting a button text does not show the button; refreshView does, so
 * call it after the texts are set.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

/**
 * A prompt with a title, a message and two buttons (left and right), on the BaseDialog2 frame.
 */
public class TipsDialog extends BaseDialog2 {

    public TipsDialog(Activity activity) {
        super(activity);
    }

    public void setTitle(String title) {
        // The title bar is made visible before the base class receives the text.
        viewHolder.titleBar.setVisibility(View.VISIBLE);
        setTitleText(title);
    }

    public void setContent(String content) {
        viewHolder.messageView.setText(content);
        viewHolder.messageLayout.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonText(String text) {
        viewHolder.leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        viewHolder.rightButton.setText(text);
    }

    /** Shows both buttons, after their texts are set. */
    public void refreshView() {
        viewHolder.leftButton.setVisibility(View.VISIBLE);
        viewHolder.rightButton.setVisibility(View.VISIBLE);
        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
    }

    /** Shows the dialog over activity, unless activity is closing. */
    public void show(Activity activity) {
        // A null or finishing activity means no show. Only the activity passed here is checked,
        // not the one given to the constructor.
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }
}
