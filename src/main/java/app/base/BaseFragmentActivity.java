/*
 * A connectivity receiver is created and registered in onResume and unregistered in onPause, so
 * reports arrive only in the foreground. lastConnected keeps its value across pauses, so after the
 * first report only real flips are passed on. getActivity and getContext both return this
 * activity.
 */
package app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.widget.dialog.loading.LoadingDialog;

/**
 * Fragment-capable activity that app.base.BaseActivity stands on. It gives its subclasses the
 * activity and context accessors their helpers expect, the shared loading dialog, and, while the
 * activity is in the foreground, onConnectionChanged when the network connection comes or goes.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Non-null only between onResume and onPause; onPause relies on null to know that nothing is
     * registered.
     */
    public BroadcastReceiver connectionReceiver;
    /** The connection state last reported, null before the first report. */
    public Boolean lastConnected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver on every resume, matching the unregister in onPause.
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = isNetworkConnected();
                // The broadcast can arrive more than once for the same state. Only the first
                // value, or a flip from the last reported one, reaches onConnectionChanged.
                if (lastConnected == null || lastConnected != connected) {
                    lastConnected = connected;
                    onConnectionChanged(connected);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A system broadcast: other apps need not reach this receiver.
            registerReceiver(connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectionReceiver, filter);
        }
        // The first report comes as the activity reaches the foreground, also where no sticky
        // connectivity broadcast is delivered.
        if (lastConnected == null) {
            // Example: the first resume while offline sets false and reports false. A later
            // broadcast while still offline is ignored, and one after connecting reports true.
            lastConnected = isNetworkConnected();
            onConnectionChanged(lastConnected);
        }
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the null check and the reset.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        super.onPause();
    }

    /**
     * Called while the activity is in the foreground whenever the network connection changes
     * (and once when it comes to the foreground). Returns whether the change was handled.
     */
    public boolean onConnectionChanged(boolean isConnected) {
        // By default changes are ignored; subclasses override this. The return value is not read
        // anywhere in this class.
        return false;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives a null NetworkInfo, which counts as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * The loading dialog bound to this activity (one instance per activity).
     */
    public LoadingDialog getLoadingDialog() {
        return LoadingDialog.getInstance(this);
    }
}
