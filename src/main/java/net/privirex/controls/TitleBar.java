/*
 * A custom title bar that inflates its layout into itself and wires a back view, a menu view and
 * three action views (button, text, image) to pass their clicks to listeners held in fields.
 * Because of this, a listener can be set or replaced at any time after construction, and while
 * none is set the clicks do nothing. The background and the title and action-text colors come from
 * the app's resource service, and XML attributes can set the title, action text and action image.
 * The three action views share one listener, so each action setter replaces it for all three and
 * shows only its own view.
 */
package net.privirex.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.AppConfig;
import net.privirex.res.AppResources;

/**
 * 通用标题栏
 * 
 * 
 */
public class TitleBar extends LinearLayout {

	private LinearLayout root;
	private TextView titleText;
	private ImageView backButton;
	private Button actionButton;
	private ImageView actionImage;
	private TextView actionText;
	private View menuButton;
	private View.OnClickListener backListener;
	private View.OnClickListener menuListener;
	/**
	 * Shared by actionButton, actionText and actionImage; whichever setter ran last decides what
	 * all three do.
	 */
	private View.OnClickListener actionListener;

	public TitleBar(Context context) {
		super(context);
		init(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this bar as root, inflate attaches the layout and returns this bar, so root is the
		// TitleBar itself.
		this.root = (LinearLayout) inflater.inflate(AppResources.Layout.view_titlebar, this);
		root.setBackgroundResource(AppConfig.getInstance().getResourceService().getTitlebarBgDrawable());
		this.backButton = (ImageView) root.findViewById(AppResources.Id.backBtn);
		// Each handler reads its listener field at click time, so a listener set later takes
		// effect without registering again.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (backListener != null)
					backListener.onClick(view);
			}
		});
		menuButton = root.findViewById(AppResources.Id.menuBtn);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (menuListener != null)
					menuListener.onClick(view);
			}
		});
		actionButton = (Button) root.findViewById(AppResources.Id.actionBtn);
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (actionListener != null)
					actionListener.onClick(view);
			}
		});
		actionText = (TextView) root.findViewById(AppResources.Id.actionText);
		actionText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (actionListener != null)
					actionListener.onClick(view);
			}
		});
		actionImage = (ImageView) root.findViewById(AppResources.Id.actionImage);
		actionImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (actionListener != null)
					actionListener.onClick(view);
			}
		});
		titleText = (TextView) root.findViewById(AppResources.Id.titleText);
		titleText.setTextColor(AppConfig.getInstance().getResourceService().getTitlebarTextColor());
		actionText.setTextColor(AppConfig.getInstance().getResourceService().getTitlebarTextColor());
		// Only bars inflated from XML have attrs, and each attribute applies only when present, so
		// otherwise the layout's own values stay.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.titleBar);
			if (ta.hasValue(AppResources.Styleable.titleBar_android_text)) {
				titleText.setText(ta.getString(AppResources.Styleable.titleBar_android_text));
			}

			if (ta.hasValue(AppResources.Styleable.titleBar_action_text)) {
				String actionTitle = ta.getString(AppResources.Styleable.titleBar_action_text);
				// The same text goes to both the button and the text view; which one shows depends
				// on which setter makes it visible.
				actionButton.setText(actionTitle);
				actionText.setText(actionTitle);
			}

			if (ta.hasValue(AppResources.Styleable.titleBar_action_image)) {
				Drawable actionImg = ta.getDrawable(AppResources.Styleable.titleBar_action_image);
				actionImage.setImageDrawable(actionImg);
			}
			ta.recycle();
		}
	}

	/**
	 * Replaces the shared action listener and shows the button; the other action views keep their
	 * visibility.
	 */
	public void setActionListener(View.OnClickListener listener) {
		this.actionListener = listener;
		actionButton.setVisibility(View.VISIBLE);
	}

	public void setActionTextListener(View.OnClickListener listener) {
		this.actionListener = listener;
		actionText.setVisibility(View.VISIBLE);
	}

	public void setActionImageListener(View.OnClickListener listener) {
		this.actionListener = listener;
		actionImage.setVisibility(View.VISIBLE);
	}

	public void setBackListener(View.OnClickListener listener) {
		this.backListener = listener;
	}

	/**
	 * Uses the same listener slot as setBackListener and puts the close icon in the back button.
	 */
	public void setCloseListener(View.OnClickListener listener) {
		this.backListener = listener;
		backButton.setImageResource(AppResources.Drawable.closebtn);
	}

	/**
	 * Shows the menu button; setMenuVisibility can hide it again without clearing the listener.
	 */
	public void setMenuListener(View.OnClickListener listener) {
		this.menuListener = listener;
		menuButton.setVisibility(View.VISIBLE);
	}

	public void setMenuVisibility(int visibility) {
		menuButton.setVisibility(visibility);
	}

	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public class OnBackListener {
		public void onClick(View v) {

		}

		public void onMenu(View v) {

		}
	}
}
