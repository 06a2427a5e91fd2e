/*
 * Shows a modal popup with a message, an optional title and a row of equal-width buttons built
 * from a string array, anchored at the centre of the activity's window. Each button closes the
 * popup first and then reports its zero-based index to the optional listener. The shorter
 * overloads pass an empty title, which hides the title view, and a null listener, so those buttons
 * only close the popup. Nothing is shown while the activity is finishing.
 */
package net.privirex.controls;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.privirex.res.AppResources;
import net.privirex.utils.StringUtil;

public class DialogBox {

	/**
	 * 按钮点击监听器
	 */
	public interface OnClickListener {
		/**
		 * 按钮点击时被调用
		 * 
		 * @param dialogView
		 * @param buttonIndex 按钮索引，从0开始
		 */
		public void onClick(View dialogView, int buttonIndex);
	}

	public static void show(Activity activity, String message, String title, String[] buttons) {
		show(activity, message, title, buttons, null);
	}

	public static void show(final Activity activity, String message, String title, String[] buttons,
	                        final OnClickListener listener) {
		// When the activity is finishing the method returns without inflating or showing anything,
		// so the popup is never attached to a window that is going away.
		if (!activity.isFinishing()) {
			final View dialogView = LayoutInflater.from(activity)
			                                      .inflate(AppResources.Layout.view_dialog_box, null, false);

			TextView messageText = (TextView) dialogView.findViewById(AppResources.Id.messageText);
			messageText.setText(message);

			// The title goes into the view with id contentText. An empty title, as the shorter
			// overloads pass, sets that view to GONE so it takes no space.
			TextView titleText = (TextView) dialogView.findViewById(AppResources.Id.contentText);
			if (!StringUtil.isEmpty(title)) {
				titleText.setText(title);
			}
			else {
				titleText.setVisibility(View.GONE);
			}

			// The popup fills the parent in both directions and is focusable, so it takes input
			// focus from the activity while it is shown.
			final PopupWindow popupWindow = new PopupWindow(dialogView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
			LinearLayout buttonLayout =(LinearLayout) dialogView.findViewById(AppResources.Id.buttonLayout); 

			for (int i = 0; i < buttons.length; i++) {
				FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(activity)
				                                                      .inflate(AppResources.Layout.view_dialog_button,
				                                                               null);
				// The loop index is stored as the tag, boxed to an Integer, and read back in the
				// click handler. The anonymous class cannot capture the changing loop variable i.
				frameLayout.setTag(i);
				frameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View button) {
						// The popup is dismissed before the listener runs, so the callback always
						// runs with the dialog already closed.
						popupWindow.dismiss();
						if (listener != null) {
							int buttonIndex = (Integer) button.getTag();
							listener.onClick(dialogView, buttonIndex);
						}
					}
				});
				TextView textView = (TextView) frameLayout.findViewById(AppResources.Id.text);
				textView.setText(buttons[i]);
				// A single button gets the single-button background and purple text. With several
				// buttons, the first gets the left background, the last gets the right background
				// with purple text, and the rest get the middle background. For example, with
				// three buttons the backgrounds are left, middle and right (purple).
				if (buttons.length == 1) {
					frameLayout.setBackgroundResource(AppResources.Drawable.dialog_single_button);
					textView.setTextColor(activity.getResources().getColor(AppResources.Colors.button_purple));
				}
				else {
					if (i == 0) {
						frameLayout.setBackgroundResource(AppResources.Drawable.dialog_left_button);
					}
					else if (i == buttons.length - 1) {
						frameLayout.setBackgroundResource(AppResources.Drawable.dialog_right_button);
						textView.setTextColor(activity.getResources().getColor(AppResources.Colors.button_purple));
					}
					else {
						frameLayout.setBackgroundResource(AppResources.Drawable.dialog_middle_button);
					}

					// A one-pixel-wide gray divider goes before every button except the first, so
					// n buttons get n-1 dividers.
					if (i > 0) {
						View lineView = new View(activity);
						lineView.setBackgroundColor(activity.getResources().getColor(AppResources.Colors.button_gray));
						buttonLayout.addView(lineView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
					}
				}

				// A width of 0 with weight 1 makes all buttons share the row's width equally.
				LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				buttonLayout.addView(frameLayout, layoutParams);
			}

			popupWindow.showAtLocation(activity.findViewById(android.R.id.content).getRootView(), Gravity.CENTER, 0,0);
		}
	}

	public static void show(Activity activity, String message, String[] buttons) {
		show(activity, message, "", buttons, null);
	}

	public static void show(Activity activity, String message, String[] buttons, OnClickListener listener) {
		show(activity, message, "", buttons, listener);
	}

}
