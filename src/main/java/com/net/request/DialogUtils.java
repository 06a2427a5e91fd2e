/*
 * Shows non-cancelable alert dialogs with a single positive button. Calls are skipped when the
 * activity is already finishing, so no dialog is attached to a window that is going away. The
 * activity must not be null, since isFinishing is called on it first.
 */
package com.net.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    public static void showMessage(
            final Activity activity,
            String msg) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public static void showMessageWithAction(
            final Activity activity,
            String msg,
            final DialogInterface.OnClickListener listener) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When a listener is given, it receives the click with the dialog and
                            // button index in place of the explicit dismiss below.
                            if (listener != null) {
                                listener.onClick(dialog, which);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

}
