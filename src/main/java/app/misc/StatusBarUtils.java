/*
 * Styles the status bar of a window taken from an activity or dialog: the light-bar icon flag, a
 * transparent bar drawn over the content, or a solid colour. Every public name ends in one of the
 * Window-level methods, which ignore a null window, and the aliases add no behaviour. Once the bar
 * is drawn over the content, either fitRootView lets the root layout take the system insets, or
 * fitStatusBar adds the bar height to one view's top padding, once per view.
 */
package app.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Status bar look of activities and full-screen dialogs: icon colour, translucency, bar colour,
 * and the top padding that keeps content below a translucent bar.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    // ---- dark icons on a light bar ----

    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (activity != null) {
            setLightStatusBar(activity.getWindow(), dark);
        }
    }

    public static void setDarkMode(Activity activity, boolean dark) {
        setLightStatusBar(activity, dark);
    }

    public static void setLightMode(Activity activity, boolean dark) {
        setLightStatusBar(activity, dark);
    }

    public static void setStatusBarDarkIcons(Activity activity, boolean dark) {
        setLightStatusBar(activity, dark);
    }

    public static void setStatusBarLightMode(Dialog dialog, boolean dark) {
        if (dialog != null) {
            setLightStatusBar(dialog.getWindow(), dark);
        }
    }

    public static void setLightStatusBar(Window window, boolean dark) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // The current flags are read first so that only the light-status-bar bit changes and the
        // other bits set on the decor survive.
        int flags = decor.getSystemUiVisibility();
        // dark true asks for dark icons, which the light-status-bar flag gives; false clears the
        // bit for light icons.
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    // ---- translucent bar drawn over the content ----

    public static void setTranslucent(Activity activity) {
        if (activity != null) {
            setTranslucent(activity.getWindow());
        }
    }

    public static void setStatusBarTranslucent(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTranslucentStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTransparentStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTranslucent(Window window) {
        if (window == null) {
            return;
        }
        // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set, so the flag is
        // cleared before the transparent colour is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window has to draw the system bar backgrounds itself for the bar colour to be used.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Laying out as if full screen puts the content under the bar, and the stable flag keeps
        // the insets fixed as the bars show and hide; existing flags are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setFullScreen(Dialog dialog) {
        if (dialog != null) {
            setTranslucent(dialog.getWindow());
        }
    }

    public static void setFullScreenLayout(Activity activity) {
        setTranslucent(activity);
    }

    // ---- solid bar colour ----

    public static void setColor(Activity activity, int colorRes) {
        if (activity != null) {
            // colorRes is a colour resource id and is resolved here; the Window overload takes an
            // already resolved colour instead.
            setStatusBarColor(activity.getWindow(), ContextCompat.getColor(activity, colorRes));
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        setColor(activity, colorRes);
    }

    public static void setStatusBarColor(Dialog dialog, int colorRes) {
        if (dialog != null) {
            setStatusBarColor(dialog.getWindow(), ContextCompat.getColor(dialog.getContext(), colorRes));
        }
    }

    public static void setStatusBarColor(Window window, int color) {
        if (window == null) {
            return;
        }
        // Needed, as in setTranslucent, for the window to paint the bar in the given colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    // ---- content below the bar ----

    /** Height of the status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; an id of 0 means the resource is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the activity's root layout keep its content clear of the status bar. */
    public static void fitRootView(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // When no content view has been set yet, nothing is fitted.
        if (content != null && content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            // The layout set by setContentView is the content frame's first child; if that child
            // is not a ViewGroup, the content frame itself is fitted.
            setFitSystemWindows(child instanceof ViewGroup ? (ViewGroup) child : content);
        }
    }

    public static void setStatusBarFlags(Activity activity) {
        fitRootView(activity);
    }

    public static void setFitSystemWindows(ViewGroup rootView) {
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
            // Clipping to padding keeps children from drawing into the area taken up by the inset
            // padding.
            rootView.setClipToPadding(true);
        }
    }

    /** The views already fitted (a view tag needs an application id). */
    private static final java.util.Set<View> FITTED =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Adds the status bar height to the view's top padding, once. */
    public static void fitStatusBar(View view) {
        if (view != null) {
            fitStatusBar(view.getContext(), view);
        }
    }

    public static void fitStatusBar(Context context, View view) {
        // FITTED.add returns false for a view already in the set, so repeat calls do not add the
        // height again; the set holds its views weakly, so they can still be collected.
        if (context == null || view == null || !FITTED.add(view)) {
            return;
        }
        // With a 24 px bar and an existing top padding of 8 px, the view ends up with 32 px.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
