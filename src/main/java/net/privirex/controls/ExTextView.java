package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.privirex.FontManager;

/**
 * TextView drawn in the app-wide font from FontManager.
 */
public class ExTextView extends TextView {
	private OnClickListener clickListener;
	private OnClickListener internalClickListener;
	private ExTextView selfView;

	public ExTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public ExTextView(Context context) {
		super(context);
		applyTypeface();
	}

	private void applyTypeface() {
		// selfView lets the wrapping listener reach this view.
		selfView = this;
		setTypeface(FontManager.getInstance().getFont());
	}

	/**
	 * The given listener is wrapped so the view stays disabled while it runs. The finally block
	 * re-enables it even if the listener throws. A null listener installs no wrapper.
	 */
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		this.clickListener = listener;
		this.internalClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				selfView.setEnabled(false);
				try {
					clickListener.onClick(view);
				}
				finally {
					selfView.setEnabled(true);
				}
			}
		};
		super.setOnClickListener(listener == null ? null : internalClickListener);
	}
}
