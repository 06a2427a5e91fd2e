package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import net.privirex.FontManager;

/**
 * Button drawn in the app-wide font from FontManager.
 */
public class ExButton extends Button {
	private OnClickListener clickListener;
	private OnClickListener internalClickListener;
	private ExButton selfButton;

	public ExButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public ExButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public ExButton(Context context) {
		super(context);
		applyTypeface();
	}

	private void applyTypeface() {
		// selfButton lets the wrapping listener reach this view.
		selfButton = this;
		setTypeface(FontManager.getInstance().getFont());
	}

	/**
	 * The given listener is wrapped so the button stays disabled while it runs. The finally block
	 * re-enables it even if the listener throws. A null listener installs no wrapper.
	 */
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		this.clickListener = listener;
		this.internalClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				selfButton.setEnabled(false);
				try {
					clickListener.onClick(view);
				}
				finally {
					selfButton.setEnabled(true);
				}
			}
		};
		super.setOnClickListener(listener == null ? null : internalClickListener);
	}
}
