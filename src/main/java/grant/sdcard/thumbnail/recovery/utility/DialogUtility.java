/*
 * Shows a message in a dialog whose one OK button, having a null listener, only closes it.
 */
package grant.sdcard.thumbnail.recovery.utility;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import grant.sdcard.thumbnail.recovery.R;

public class DialogUtility {
    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.okay, null)
                .create().show();
    }
}
