/*
 * Checks a list of runtime permissions and runs the onGranted action when all are held.
 * checkPermission filters the list with findDenied; when some are missing and the activity is a
 * FragmentActivity it adds a headless RequestFragment, hands it this finder, the tip and the
 * missing permissions through plain fields, and the fragment requests them. On the result the
 * fragment runs the finder's action only when every permission was granted, otherwise shows the
 * tip, and then removes itself.
 */
package app.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Picks out the permissions that are not granted yet.
 */
public final class DeniedPermissionFinder {

    private final Runnable onGranted;

    private DeniedPermissionFinder() {
        this(null);
    }

    /**
     * @param onGranted run once every permission asked for in checkPermission is granted
     */
    public DeniedPermissionFinder(Runnable onGranted) {
        this.onGranted = onGranted;
    }

    /**
     * Runs the action at once when the permissions are granted; otherwise asks the user for the
     * missing ones and runs it after they are all granted, or shows deniedTip when one is refused.
     */
    public void checkPermission(Activity activity, String deniedTip, String... permissions) {
        if (activity == null) {
            return;
        }
        // With no permissions passed the list is empty and the action runs at once.
        ArrayList<String> denied = findDenied(activity, permissions);
        if (denied.isEmpty()) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        // Only a FragmentActivity can host the request fragment, so any other activity just sees
        // the tip and the action never runs.
        if (!(activity instanceof FragmentActivity)) {
            Toast.makeText(activity, deniedTip, Toast.LENGTH_LONG).show();
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.finder = this;
        fragment.deniedTip = deniedTip;
        fragment.permissions = denied.toArray(new String[0]);
        // commitAllowingStateLoss lets the request start even after the activity saved its state.
        manager.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    /** Headless fragment that asks for the permissions and reports the answer to its finder. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "DeniedPermissionFinder";
        private static final int REQUEST_CODE = 0x5E;

        DeniedPermissionFinder finder;
        String deniedTip;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fields are not in the fragment's arguments, so a fragment rebuilt by the system
            // has them null; it then removes itself without asking.
            if (finder == null || permissions == null) {
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, perms, grantResults);
            // Ignores results of requests this fragment did not make.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array counts as refused, so the action does not run.
            boolean all = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    all = false;
                    break;
                }
            }
            if (all) {
                if (finder.onGranted != null) {
                    finder.onGranted.run();
                }
            } else if (getContext() != null) {
                Toast.makeText(getContext(), deniedTip, Toast.LENGTH_LONG).show();
            }
            // Removed in both outcomes so a later check adds a new fragment.
            remove();
        }

        private void remove() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Keeps the order of the arguments, and a permission passed twice is listed twice if denied.
     */
    public static ArrayList<String> findDenied(Context context, String... permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
