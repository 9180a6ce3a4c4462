/*
 * Null-tolerant helpers for views: visibility, showing or hiding a password, colouring part of a
 * text, dp conversion, Glide picture loading, and window flags for keeping the screen on or
 * drawing under the status bar. loadImage builds one Glide request from its options, and
 * loadImage$default fills in defaults chosen by a bit mask.
 */
package app.misc;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import app.base.util.CommonUtils;

/** View helpers of the newer screens: visibility, password fields, coloured text, pictures. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // Hidden views use GONE, so they also give up their layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the password in plain text (true) or as dots; the cursor stays at the end. */
    public static void setPasswordVisible(EditText editText, Boolean visible) {
        if (editText == null) {
            return;
        }
        // Only Boolean.TRUE shows the text; false and null both mask it.
        editText.setTransformationMethod(Boolean.TRUE.equals(visible)
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Changing the transformation can move the cursor to the start, so it is put back at the
        // end of the text.
        editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
    }

    /** Colours the characters from start (inclusive) to end (exclusive) of the text. */
    public static void setTextColorRange(TextView view, String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // A range that is out of bounds or empty leaves the text uncoloured instead of throwing;
        // for "Hello", only ranges with 0 <= start < end <= 5 are coloured.
        if (start >= 0 && end <= text.length() && start < end) {
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }

    public static float dpToPx(int dp) {
        // Uses the system display metrics, so no context is needed; with a density of 2.0, 16 dp
        // gives 32.0 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getFileName(File file) {
        return file == null ? "" : file.getName();
    }

    /** A picture from a URL or a file path, with a placeholder, optionally cut to a circle. */
    public static void loadImage(ImageView view, String url, int placeholder, boolean circle,
            RequestListener<Drawable> listener) {
        // Nothing loads when CommonUtils.isContextAlive reports that the view's context is no
        // longer alive.
        if (view == null || !CommonUtils.isContextAlive(view.getContext())) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(view).load(url);
        RequestOptions options = new RequestOptions();
        // A placeholder of 0 means none; otherwise the same resource shows while loading and on
        // failure.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        if (circle) {
            options = options.circleCrop();
        }
        request = request.apply(options);
        if (listener != null) {
            // The listener is attached to this request only, so it hears the outcome of this one
            // load.
            request = request.listener(listener);
        }
        request.into(view);
    }

    /**
     * loadImage with default arguments: each bit of mask set (2, 4, 8) replaces the placeholder,
     * circle and listener argument by its default (none, false, none).
     */
    public static void loadImage$default(ImageView view, String url, int placeholder, boolean circle,
            RequestListener<Drawable> listener, int mask, Object unused) {
        // Each mask bit replaces one argument: mask 6 (bits 2 and 4) loads with no placeholder and
        // no circle crop, and keeps the given listener.
        loadImage(view, url, (mask & 2) != 0 ? 0 : placeholder, (mask & 4) == 0 && circle,
                (mask & 8) != 0 ? null : listener);
    }

    /** Keeps the screen on while the page is shown. */
    public static void initActivity(Activity activity) {
        if (activity != null) {
            // The flag applies only while this window is visible, so the screen may sleep again
            // once the page is left.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Lets the page draw under a see-through status bar. */
    public static void setWindowFlags(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            // This replaces all existing system UI flags with these two, unlike
            // StatusBarUtils.setTranslucent, which adds to them; a light-status-bar bit set
            // earlier is therefore cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /** Keeps the page's content below the status bar it draws under. */
    public static void adjustRootView(ViewGroup rootView) {
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
            // Asking for the insets again makes the new fitsSystemWindows setting take effect on a
            // view that is already attached.
            rootView.requestApplyInsets();
        }
    }
}
