/*
 * Shows a bottom sheet of share options over the current activity. When its view is created, the
 * fragment hides the soft keyboard, draws a dimmed full-screen backdrop with a bottom-aligned
 * panel straight into the window's decor view, and animates both in. Builder puts the options into
 * the fragment arguments, attaches the listener and calls show, which adds the fragment to the
 * back stack; dismiss pops and removes it. A tapped option reports its string tag through
 * onShareClick, and view teardown animates the sheet out, removes it after 300 ms and reports
 * onDismiss. The isDismissed flag stops show and dismiss from acting twice.
 */
package net.privirex.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.privirex.res.AppResources;

/**
 * ShareSheetFragment<br>
 * 分享窗口
 *
 */
public class ShareSheet extends Fragment implements View.OnClickListener {

	/**
	 * Sizes, colors and drawables from the theme, set by loadStyle in onCreateView before
	 * addShareButtons reads actionSheetPadding.
	 */
	ActionSheetStyle style;
	/**
	 * Bottom-aligned vertical panel built by createContentView; it holds the inflated share
	 * options.
	 */
	LinearLayout actionPanel;
	/**
	 * sheetView is the full-screen frame added to the decor view; dimBackground is its tinted
	 * backdrop, whose clicks reach onClick with id 10.
	 */
	private View sheetView, dimBackground;
	/**
	 * isDismissed starts true so the first show call goes ahead; cancelled stays true unless a
	 * share option is clicked, and it is the value onDismiss reports.
	 */
	private boolean isDismissed = true, cancelled = true;
	private ShareSheetListener listener;
	/**
	 * Window root that sheetView is added to in onCreateView and removed from after
	 * onDestroyView's animations.
	 */
	private ViewGroup decorView;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/**
	 * show adds this fragment without a container view, so on that path container is null and
	 * inflate returns the new, unattached layout, which is then added to the panel. Each option
	 * sends its clicks to onClick, and the tag set on it is the string passed to onShareClick.
	 */
	protected void addShareButtons(LayoutInflater inflater,
			ViewGroup container) {
		View shareView = inflater.inflate(AppResources.Layout.view_sharesheet,
				container);
		actionPanel.addView(shareView);
		LinearLayout wxFriendGroup = (LinearLayout) shareView
				.findViewById(AppResources.Id.wxfriendGroup);
		wxFriendGroup.setOnClickListener(this);
		wxFriendGroup.setTag("wxfriend");

		LinearLayout wxGroupGroup = (LinearLayout) shareView.findViewById(AppResources.Id.wxgroupGroup);
		wxGroupGroup.setOnClickListener(this);
		wxGroupGroup.setTag("wxgroup");

		
		LinearLayout qqFriendGroup = (LinearLayout) shareView
				.findViewById(AppResources.Id.qqfriendGroup);
		qqFriendGroup.setOnClickListener(this);
		qqFriendGroup.setTag("qqfriend");


		LinearLayout sinaWeiboGroup = (LinearLayout) shareView
				.findViewById(AppResources.Id.sinaweiboGroup);
		sinaWeiboGroup.setOnClickListener(this);
		sinaWeiboGroup.setTag("sinaweibofriend");
		// Padding comes from style, so loadStyle must run before this method.
		actionPanel.setPadding(style.actionSheetPadding, style.actionSheetPadding,
				style.actionSheetPadding, style.actionSheetPadding);
	}

	/**
	 * Sizes both the frame and the backdrop to the display's pixel width and height, then adds the
	 * panel after the backdrop so it draws on top of it.
	 */
	private View createContentView() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		FrameLayout contentFrame = new FrameLayout(getActivity());
		contentFrame.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels,
				dm.heightPixels));
		dimBackground = new View(getActivity());
		dimBackground.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels,
				dm.heightPixels));
		// Alpha 136 of 255 darkens the activity behind by about 53 percent.
		dimBackground.setBackgroundColor(Color.argb(136, 0, 0, 0));
		// Id 10 is how onClick tells a backdrop tap from a share option.
		dimBackground.setId(10);
		dimBackground.setOnClickListener(this);
		actionPanel = new LinearLayout(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		actionPanel.setLayoutParams(layoutParams);
		actionPanel.setOrientation(LinearLayout.VERTICAL);
		contentFrame.addView(dimBackground);
		contentFrame.addView(actionPanel);
		return contentFrame;
	}

	private Animation createFadeInAnimation() {
		AlphaAnimation ani = new AlphaAnimation(0, 1);
		ani.setDuration(300);
		return ani;
	}

	/**
	 * setFillAfter keeps the backdrop transparent after the 300 ms fade, until onDestroyView's
	 * delayed task removes the frame.
	 */
	private Animation createFadeOutAnimation() {
		AlphaAnimation ani = new AlphaAnimation(1, 0);
		ani.setDuration(300);
		ani.setFillAfter(true);
		return ani;
	}

	/**
	 * With RELATIVE_TO_SELF, a Y start of 1 places the panel one full panel height lower, so it
	 * rises from the bottom edge over 200 ms.
	 */
	private Animation createSlideInAnimation() {
		TranslateAnimation ani = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ani.setDuration(200);
		return ani;
	}

	/**
	 * Mirror of the slide-in; fillAfter keeps the panel off-screen until the frame is removed.
	 */
	private Animation createSlideOutAnimation() {
		TranslateAnimation ani = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		ani.setFillAfter(true);
		ani.setDuration(200);
		return ani;
	}

	/**
	 * Full-width, content-high parameters for a child of a vertical LinearLayout.
	 */
	@SuppressWarnings("deprecation")
	public LinearLayout.LayoutParams createButtonLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 弹出框消失
	 */
	public void dismiss() {
		// The flag makes a second call do nothing, such as a backdrop tap after an option tap.
		// popBackStack undoes the entry that show added, and the remove is queued after it; both
		// are scheduled rather than run at once, so onDestroyView runs only after the caller
		// returns.
		if (!isDismissed) {
			isDismissed = true;
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(ShareSheet.this);
			ft.commit();
		}
	}

	/**
	 * Reads the flag that Builder.prepareArguments stored; it decides whether a backdrop tap
	 * closes the sheet.
	 */
	private boolean isCancelableOnTouchOutside() {
		return getArguments().getBoolean("cancelable_ontouchoutside");
	}

	/**
	 * Starts from the ActionSheetStyle defaults and overrides each one with what the theme
	 * supplies through the actionSheetStyle attribute. Drawables replace a default only when
	 * present, while colors and sizes fall back to the default passed in. getDimension yields a
	 * float in pixels that the casts truncate, so 20.7 becomes 20.
	 */
	private ActionSheetStyle loadStyle() {
		ActionSheetStyle style = new ActionSheetStyle(getActivity());
		TypedArray ta = getActivity().getTheme().obtainStyledAttributes(null,
				AppResources.Styleable.ActionSheet, AppResources.Attr.actionSheetStyle, 0);
		Drawable drawable = ta
				.getDrawable(AppResources.Styleable.ActionSheet_actionSheetBackground);
		if (drawable != null) {
			style.actionSheetBackground = drawable;
		}
		drawable = ta.getDrawable(AppResources.Styleable.ActionSheet_cancelButtonBackground);
		if (drawable != null) {
			style.cancelButtonBackground = drawable;
		}
		drawable = ta.getDrawable(AppResources.Styleable.ActionSheet_otherButtonTopBackground);
		if (drawable != null) {
			style.otherButtonTopBackground = drawable;
		}
		drawable = ta.getDrawable(AppResources.Styleable.ActionSheet_otherButtonMiddleBackground);
		if (drawable != null) {
			style.otherButtonMiddleBackground = drawable;
		}
		drawable = ta.getDrawable(AppResources.Styleable.ActionSheet_otherButtonBottomBackground);
		if (drawable != null) {
			style.otherButtonBottomBackground = drawable;
		}
		drawable = ta.getDrawable(AppResources.Styleable.ActionSheet_otherButtonSingleBackground);
		if (drawable != null) {
			style.otherButtonSingleBackground = drawable;
		}
		style.cancelButtonTextColor = ta.getColor(
				AppResources.Styleable.ActionSheet_cancelButtonTextColor, style.cancelButtonTextColor);
		style.otherButtonTextColor = ta.getColor(
				AppResources.Styleable.ActionSheet_otherButtonTextColor, style.otherButtonTextColor);
		style.actionSheetPadding = (int) ta.getDimension(
				AppResources.Styleable.ActionSheet_actionSheetPadding, style.actionSheetPadding);
		style.otherButtonSpacing = (int) ta.getDimension(
				AppResources.Styleable.ActionSheet_otherButtonSpacing, style.otherButtonSpacing);
		style.cancelButtonMarginTop = (int) ta.getDimension(
				AppResources.Styleable.ActionSheet_cancelButtonMarginTop, style.cancelButtonMarginTop);
		style.actionSheetTextSize = ta.getDimensionPixelSize(
				AppResources.Styleable.ActionSheet_actionSheetTextSize, (int) style.actionSheetTextSize);
		// The TypedArray must be recycled after its last read.
		ta.recycle();

		return style;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// A backdrop tap (id 10) closes the sheet only when it is cancelable on touch outside; any
		// other click closes it.
		if (v.getId() != 10 || isCancelableOnTouchOutside()) {
			dismiss();
			// Views with id 100 or 10 close the sheet without a share callback. For an option,
			// cancelled is cleared here; because dismiss only scheduled the removal, onDestroyView
			// later reports onDismiss with isCancel false.
			if (!(v.getId() == 100 || v.getId() == 10)) {
				if (listener != null) {
					listener.onShareClick(this, (String) v.getTag());
				}
				cancelled = false;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The sheet shows while its view exists, also when a recreated activity restores it.
		isDismissed = false;
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()
				&& getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0); // 強制隐藏键盘
		}
		// Order matters: style feeds the padding in addShareButtons, and createContentView builds
		// the actionPanel and dimBackground that addShareButtons and the animations use.
		style = loadStyle();
		sheetView = createContentView();
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		addShareButtons(inflater, container);
		decorView.addView(sheetView);
		dimBackground.startAnimation(createFadeInAnimation());
		actionPanel.startAnimation(createSlideInAnimation());
		// The sheet lives in the decor view, not in the fragment's own view, so the superclass
		// result is returned as the fragment view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The 300 ms delay equals the longer fade, so the frame leaves the decor view only after
		// both the 200 ms slide and the 300 ms fade have run.
		actionPanel.startAnimation(createSlideOutAnimation());
		dimBackground.startAnimation(createFadeOutAnimation());
		sheetView.postDelayed(new Runnable() {
			@Override
			public void run() {
				decorView.removeView(sheetView);
			}
		}, 300);
		// cancelled is still true here unless onClick handled a share option.
		if (listener != null) {
			listener.onDismiss(this, cancelled);
		}
		super.onDestroyView();
	}

	public void setShareSheetListener(
			ShareSheetListener listener) {
		this.listener = listener;
	}

	/**
	 * The isDismissed guard means repeated calls add the fragment once. The back-stack entry lets
	 * the back key close the sheet, and it is the entry that dismiss pops.
	 */
	public void show(FragmentManager fragmentManager, String tag) {
		if (isDismissed) {
			isDismissed = false;
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(ShareSheet.this, tag);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Holds the sheet's drawables, colors and pixel sizes; the constructor sets defaults that
	 * loadStyle may override from the theme.
	 */
	static class ActionSheetStyle {
		Drawable actionSheetBackground;
		Drawable cancelButtonBackground;
		Drawable otherButtonTopBackground;
		Drawable otherButtonMiddleBackground;
		Drawable otherButtonBottomBackground;
		Drawable otherButtonSingleBackground;
		int cancelButtonTextColor;
		int otherButtonTextColor;
		int actionSheetPadding;
		int otherButtonSpacing;
		int cancelButtonMarginTop;
		float actionSheetTextSize;
		private Context context;

		public ActionSheetStyle(Context context) {
			this.context = context;
			actionSheetBackground = new ColorDrawable(Color.TRANSPARENT);
			cancelButtonBackground = new ColorDrawable(Color.BLACK);
			otherButtonBottomBackground = otherButtonMiddleBackground = otherButtonTopBackground = otherButtonSingleBackground = new ColorDrawable(
					Color.GRAY);
			cancelButtonTextColor = Color.WHITE;
			otherButtonTextColor = Color.BLACK;
			actionSheetPadding = dpToPx(20);
			otherButtonSpacing = dpToPx(2);
			cancelButtonMarginTop = dpToPx(10);
			actionSheetTextSize = dpToPx(16);
		}

		/**
		 * Converts density-independent pixels with the context's display metrics and truncates, so
		 * 20 dp gives 40 px at density 2.0 and 30 px at 1.5.
		 */
		private int dpToPx(int dp) {
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
							.getDisplayMetrics());
		}
	}

	/**
	 * Collects the options, then show creates the fragment with them as arguments; each setter
	 * returns the builder so calls can be chained.
	 */
	public static class Builder {

		private Context context;
		private boolean cancelableOnTouchOutside;
		private FragmentManager fragmentManager;
		private ShareSheetListener listener;
		private String[] otherButtonTitles;
		private String cancelButtonTitle;
		/**
		 * Fragment tag used by show unless setTag changes it.
		 */
		private String tag = "shareSheet";

		public Builder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		/**
		 * Stores the titles and the touch-outside flag under the keys the fragment reads from
		 * getArguments; the listener is not a Bundle value, so show sets it on the instance
		 * instead.
		 */
		public Bundle prepareArguments() {
			Bundle bundle = new Bundle();

			bundle.putString("cancel_button_title", cancelButtonTitle);
			bundle.putStringArray("other_button_titles", otherButtonTitles);
			bundle.putBoolean("cancelable_ontouchoutside",
					cancelableOnTouchOutside);
			return bundle;
		}

		public Builder setCancelButtonTitle(int resId) {
			return setCancelButtonTitle(context.getString(resId));
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ShareSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherButtonTitles = titles;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * Fragment.instantiate creates the fragment by class name and attaches the arguments; show
		 * then commits the transaction, so the sheet appears once the manager runs it.
		 */
		public ShareSheet show() {
			ShareSheet fragment = (ShareSheet) Fragment.instantiate(
					context,
					ShareSheet.class.getName(),
					prepareArguments());

			fragment.setShareSheetListener(listener);
			fragment.show(fragmentManager, tag);
			return fragment;
		}
	}

	/**
	 * onShareClick receives the clicked option's tag; onDismiss runs at view teardown, with
	 * isCancel true unless an option was clicked.
	 */
	public static interface ShareSheetListener {
		public void onDismiss(ShareSheet actionSheet, boolean isCancel);

		public void onShareClick(ShareSheet actionSheet, String tag);
	}
}
