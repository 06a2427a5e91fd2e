/*
 * A bottom sheet of plain buttons built on ShareSheet's fragment. The Builder stores the titles
 * and options as fragment arguments, and show() creates the fragment and attaches the listener.
 * addShareButtons, which ShareSheet calls to fill actionPanel, reads those arguments back. A click
 * reaches ShareSheet's onClick, which reports the button's tag string, and setActionSheetListener
 * turns that back into a title index.
 */
package net.privirex.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * ActionSheetFragment<br>
 * 底部弹出的按钮列表: 按给定的标题生成按钮, 另加取消按钮.
 * 弹出框、动画、样式和参数与ShareSheet共用, 只是按钮不同.
 */
public class ActionSheet extends ShareSheet {

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/**
	 * 按钮的tag是标题的序号, 取消按钮的id为100(ShareSheet.onClick把它当作取消).
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void addShareButtons(LayoutInflater inflater, ViewGroup container) {
		Bundle args = getArguments();
		String[] titles = args.getStringArray("other_button_titles");
		String cancelTitle = args.getString("cancel_button_title");
		actionPanel.setBackgroundDrawable(style.actionSheetBackground);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				// Backgrounds depend on position so the group looks joined: 1 title gets the
				// single shape, and 3 titles get top, middle and bottom.
				Button button = createButton(titles[i], otherButtonBackground(i, titles.length),
						style.otherButtonTextColor);
				// The index is stored as a string, and the listener bridge parses it back, so tag
				// "2" reports index 2.
				button.setTag(String.valueOf(i));
				LinearLayout.LayoutParams params = createButtonLayoutParams();
				// Spacing goes only between buttons, never above the first.
				if (i > 0) {
					params.topMargin = style.otherButtonSpacing;
				}
				actionPanel.addView(button, params);
			}
		}
		if (cancelTitle != null) {
			Button button = createButton(cancelTitle, style.cancelButtonBackground,
					style.cancelButtonTextColor);
			button.setId(100);
			LinearLayout.LayoutParams params = createButtonLayoutParams();
			params.topMargin = style.cancelButtonMarginTop;
			actionPanel.addView(button, params);
		}
		actionPanel.setPadding(style.actionSheetPadding, style.actionSheetPadding,
				style.actionSheetPadding, style.actionSheetPadding);
	}

	@SuppressWarnings("deprecation")
	private Button createButton(String title, Drawable background, int textColor) {
		Button button = new Button(getActivity());
		// 同一个Drawable不能由多个View共用状态, 每个按钮用一份拷贝
		Drawable.ConstantState state = background.getConstantState();
		// Without a ConstantState there is nothing to copy from, so the one shared drawable is
		// used as is.
		button.setBackgroundDrawable(state != null ? state.newDrawable() : background);
		button.setText(title);
		button.setTextColor(textColor);
		// Taken as raw pixels, so style.actionSheetTextSize must already be in px.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.actionSheetTextSize);
		// Every button, cancel included, reports to the onClick this fragment inherits from
		// ShareSheet.
		button.setOnClickListener(this);
		return button;
	}

	private Drawable otherButtonBackground(int index, int count) {
		// With count 4, index 0 gets top, 1 and 2 get middle, and 3 gets bottom.
		if (count == 1) {
			return style.otherButtonSingleBackground;
		} else if (index == 0) {
			return style.otherButtonTopBackground;
		} else if (index == count - 1) {
			return style.otherButtonBottomBackground;
		}
		return style.otherButtonMiddleBackground;
	}

	private void setActionSheetListener(final ActionSheetListener listener) {
		// Adapts the index-based listener onto ShareSheet's tag-based one; a null listener makes
		// both callbacks do nothing.
		setShareSheetListener(new ShareSheetListener() {
			@Override
			public void onShareClick(ShareSheet actionSheet, String tag) {
				if (listener != null) {
					// parseInt relies on the tag being the digit string set in addShareButtons.
					listener.onOtherButtonClick((ActionSheet) actionSheet, Integer.parseInt(tag));
				}
			}

			@Override
			public void onDismiss(ShareSheet actionSheet, boolean isCancel) {
				if (listener != null) {
					listener.onDismiss((ActionSheet) actionSheet, isCancel);
				}
			}
		});
	}

	/**
	 * 参数(标题、取消标题、点外部是否关闭)由ShareSheet.Builder写入.
	 */
	public static class Builder extends ShareSheet.Builder {

		private Context context;
		private FragmentManager fragmentManager;
		private ActionSheetListener listener;
		/**
		 * The FragmentManager tag used by show unless setTag replaces it.
		 */
		private String tag = "actionSheet";

		public Builder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
			// Kept here as well, since show needs them to instantiate and attach the fragment.
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		/**
		 * These overrides only narrow the return type, so a chain of calls can still reach
		 * setListener.
		 */
		@Override
		public Builder setCancelButtonTitle(String title) {
			super.setCancelButtonTitle(title);
			return this;
		}

		@Override
		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			super.setCancelableOnTouchOutside(cancelable);
			return this;
		}

		@Override
		public Builder setOtherButtonTitles(String... titles) {
			super.setOtherButtonTitles(titles);
			return this;
		}

		@Override
		public Builder setTag(String tag) {
			// Unlike the other setters, this one does not call the parent; show reads this field.
			this.tag = tag;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		@Override
		public ActionSheet show() {
			// The arguments come from ShareSheet.Builder's prepareArguments, and addShareButtons
			// reads them back when the view is built.
			ActionSheet fragment = (ActionSheet) Fragment.instantiate(
					context,
					ActionSheet.class.getName(),
					prepareArguments());
			// The listener is set before show, so it is in place before any button can be clicked.
			fragment.setActionSheetListener(listener);
			fragment.show(fragmentManager, tag);
			return fragment;
		}
	}

	/**
	 * index是setOtherButtonTitles中标题的序号. isCancel为true表示没有选择任何按钮.
	 */
	public static interface ActionSheetListener {
		public void onDismiss(ActionSheet actionSheet, boolean isCancel);

		public void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
