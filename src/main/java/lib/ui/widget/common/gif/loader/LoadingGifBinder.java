/*
 * Sets a platform animation drawable on an image view and starts it; a null view is ignored, and a
 * drawable that is not an AnimationDrawable is shown without being started.
 */
package lib.ui.widget.common.gif.loader;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts the waiting animation into an image view: the platform's indeterminate progress drawable,
 * started at once.
 */
public class LoadingGifBinder {

    public void bind(ImageView view) {
        if (view == null) {
            return;
        }
        view.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
