/*
 * Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime interface, served only
 * from Google's Maven repository, not from Maven Central): a generated binding gives its root view.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
