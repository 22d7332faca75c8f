/*
 * Reports whether the active network is connected and, when it is not and a dialog is wanted,
 * offers a Retry that checks again and runs the callback only once the device is back online. Each
 * failed Retry opens a fresh dialog through the same method.
 */
package solderel.topya.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online. When it is not, it can show a dialog whose "Retry" runs the
 * given callback once the connection is back.
 */
public class CheckConnection {

    public static boolean CheckInternetConnectivity(final Activity activity, final boolean showDialog, final Runnable retry) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so both null and not-connected
        // count as offline.
        if (info != null && info.isConnected()) {
            return true;
        }
        // A finishing activity gets no dialog, so none opens over a window that is going away.
        if (showDialog && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle("No internet connection")
                    .setMessage("Check your connection and try again.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checking again with the dialog on means a device still offline gets
                            // a new dialog, and retry runs only when the check passes.
                            if (CheckInternetConnectivity(activity, true, retry)) {
                                retry.run();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        return false;
    }
}
