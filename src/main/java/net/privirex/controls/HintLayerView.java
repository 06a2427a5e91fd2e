/*
 * A layer that switches between a loading panel and an error panel, both inflated into this
 * layout. The refresh button switches back to loading and then calls the listener's onRefresh.
 * showError chooses the error text from the current network state and shows the error panel. In
 * this class, only showError hides the loading panel again.
 */
package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.res.AppResources;
import net.privirex.utils.NetworkUtil;

/**
 * 进度和错误显示层
 * 
 * 进度和错误显示层 
 * 
 */
public class HintLayerView extends LinearLayout {

	/**
	 * Inflating with this as the parent attaches the layout here, and inflate returns this same
	 * view.
	 */
	private View contentView;

	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;

	private ImageView errorImage;
	private TextView errorText;

	private OnActionListener actionListener;

	public HintLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public HintLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HintLayerView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * 初始化视图
	 */
	private void initViews(Context context) {
		contentView = LayoutInflater.from(context)
		                            .inflate(AppResources.Layout.view_hint_layer, this);

		loadingLayout = (LinearLayout) contentView.findViewById(AppResources.Id.loadingLayout);
		errorLayout = (LinearLayout) contentView.findViewById(AppResources.Id.errorLayout);

		errorImage = (ImageView) contentView.findViewById(AppResources.Id.errorImage);
		errorText = (TextView) contentView.findViewById(AppResources.Id.errorText);

		TextView refreshBtn = (TextView) contentView.findViewById(AppResources.Id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, tapping refresh does nothing and the error panel stays
				// visible.
				if (actionListener == null) {
					return;
				}
				// 显示加载中视图
				loadingLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);

				// The panels switch before the callback, so loading is already showing while the
				// refresh work starts.
				actionListener.onRefresh();
			}
		});
	}

	/**
	 * 设置动作监听器
	 * 
	 * @param actionListener
	 */
	public void setOnActionListener(OnActionListener actionListener) {
		// The listener is read at tap time, so it can be replaced or cleared at any point.
		this.actionListener = actionListener;
	}

	/**
	 * 显示错误信息
	 */
	public void showError(int code, int errCode, String errMsg) {
		// With a network available the text reports an access error; without one it reports that
		// there is no network.
		if (NetworkUtil.isNetworkAvailable(getContext())) {
			errorText.setText(getContext().getString(AppResources.StringIds.text_access_error));
		}
		else {
			errorText.setText(getContext().getString(AppResources.StringIds.text_no_network));
		}
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 动作监听器
	 */
	public interface OnActionListener {
		
		/**
		 * 刷新按钮点击时被调用
		 */
		public void onRefresh();
	
	}

}
