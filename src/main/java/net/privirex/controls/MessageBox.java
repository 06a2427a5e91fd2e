/*
 * Shows a modal popup with a message, an optional title and a single OK button, centred in the
 * activity's window. The OK button closes the popup and then hands the dialog view to the optional
 * listener.
 */
package net.privirex.controls;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.privirex.res.AppResources;
import net.privirex.utils.StringUtil;

public class MessageBox {

	public static void show(final Activity activity, String message) {
		show(activity, message, "", null);
	}

	public static void show(final Activity activity, String message, final View.OnClickListener listener) {
		show(activity, message, "", listener);
	}

	public static void show(final Activity activity, String message, String title) {
		show(activity, message, title, null);
	}

	public static void show(final Activity activity, String message, String title, final View.OnClickListener listener) {
		// A null or finishing activity makes the call do nothing.
		if (activity != null && !activity.isFinishing()) {
			// The root of the content view's hierarchy is the anchor for the popup. If it is null,
			// nothing is shown.
			final View rootView = activity.findViewById(android.R.id.content).getRootView();
			if (rootView != null) {
				final View dialogView = LayoutInflater.from(activity)
				                                      .inflate(AppResources.Layout.view_message_box, null, false);

				TextView messageText = (TextView) dialogView.findViewById(AppResources.Id.messageText);
				messageText.setText(message);

				TextView titleText = (TextView) dialogView.findViewById(AppResources.Id.contentText);
				// The title view has id contentText. An empty title, which the shorter overloads
				// pass, hides that view.
				if (!StringUtil.isEmpty(title)) {
					titleText.setText(title);
				}
				else {
					titleText.setVisibility(View.GONE);
				}

				// The popup is full-size and focusable, so it takes input focus from the activity
				// while shown.
				final PopupWindow popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT,
				                                                LayoutParams.MATCH_PARENT, true);
				dialogView.findViewById(AppResources.Id.okButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup closes before the listener runs. The listener receives the
						// whole dialog view rather than the OK button.
						popupWindow.dismiss();
						if (listener != null) {
							listener.onClick(dialogView);
						}
					}
				});
				popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			}
		}
	}

}
