/*
 * Wraps a ProgressDialog tied to one activity. Each show call creates and stores a new dialog.
 * setMessage and dismiss act on the stored dialog and do nothing when none is stored.
 */
package net.privirex.controls;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressBox {

	private Activity activity;
	private ProgressDialog progressDialog;

	public ProgressBox(Activity activity) {
		this.activity = activity;
	}

	public void show(String message) {
		// By default the dialog is indeterminate and can be cancelled.
		show(message, true, true);
	}

	public void show(String message, boolean indeterminate, boolean cancelable) {
		if (!activity.isFinishing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(indeterminate);
			progressDialog.setCancelable(cancelable);

			progressDialog.show();
		}
	}

	public void setMessage(String text) {
		if (progressDialog != null) {
			progressDialog.setMessage(text);
		}
	}

	public void dismiss() {
		if (!activity.isFinishing()) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The reference is cleared, so setMessage does nothing until the next show.
				progressDialog = null;
			}
		}
	}

}
