/*
 * Buys a single resource passed in the intent. It shows the resource's title and price, and each
 * pay button submits an order through PurchaseController whose response chooses Alipay or WeChat
 * pay. For WeChat the result arrives after the app has been left, so waitingForWxpay and tradeNo
 * survive recreation and onResume queries the pay status on return. A confirmed payment ends the
 * screen with RESULT_OK.
 */
package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.net.request.ApiResponse;
import com.net.request.pay.wxpay.WxPayHelper;

import java.util.Map;

import net.privirex.AppConfig;
import net.privirex.ProviderInfoListener;
import net.privirex.res.AppResources;
import net.privirex.controllers.PurchaseController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.ProviderInfoView;
import net.privirex.controls.TitleBar;
import net.privirex.model.Resource;

public class ResPurchaseActivity extends Activity {
	private PurchaseController controller;
	
	private TextView payfaqsText;
	private Button alipayButton;
	private Button wxPayButton;
	private ProviderInfoView providerInfoView;
	private ProgressBox progressBox;
	
	/**
	 * Restored from the saved state on recreation. It supplies the id for the order, the provider,
	 * and the title and price shown.
	 */
	private Resource resource;
	
	/**
	 * Null on a fresh screen, then holds the trade number from the last submitted order.
	 */
	private String tradeNo;
	private int waitingForWxpay = 0;
	
	private void showPaySuccess() {
		MessageBox.show(this, "支付成功。", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * Sends the resource id through submitOrder; payType 2 is Alipay and 3 is WeChat.
	 */
	private void startPayment(int payType) {
		progressBox.show("正在发起支付，请稍候...");
		
		controller.submitOrder(this, tradeNo, resource.getId(), payType,
				new PurchaseController.PurchaseActionListener() {
					@Override
					public void onError(String message) {
						progressBox.setMessage("读取数据失败.");
						// The pay buttons come back, so that the user can try again.
						alipayButton.setEnabled(true);
						wxPayButton.setEnabled(true);
					}

					@Override
					public void onSuccess(Object data) {
						ApiResponse r = (ApiResponse)data;
						// Branches on the pay type echoed by the server in the response extra.
						int payType = Integer.parseInt((String)r.getExtra());
						Map<String, String> m = r.getDataMap();
						tradeNo = (String)m.get("tradeNo");

						if (payType == 2) {
							controller.payWithAlipay(tradeNo, m, ResPurchaseActivity.this, new PurchaseController.PurchaseActionListener() {
								@Override
								public void onError(String message) {
								}

								@Override
								public void onSuccess(Object data) {
									showPaySuccess();
								}
							});
							alipayButton.setEnabled(true);
						} else if (payType == 3) {
							// Flags the hand-off so that the next onResume checks the payment
							// status.
							ResPurchaseActivity.this.waitingForWxpay = 1;
							String appId = (String)m.get("appId");
							new WxPayHelper().pay(appId, m, ResPurchaseActivity.this);
							
							wxPayButton.setEnabled(true);
						}

						progressBox.dismiss();
					}
					
				});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_res_purchase);
		
		if (savedInstanceState == null) {
			resource = (Resource)getIntent().getExtras().getParcelable("resource");
		} else {
			resource = (Resource)savedInstanceState.getParcelable("resource");
			tradeNo = savedInstanceState.getString("tradeNo");
			waitingForWxpay = savedInstanceState.getInt("waitingForWxpay");
		}
		
		TitleBar titleBar = (TitleBar)this.findViewById(AppResources.Id.titleBar);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		providerInfoView = (ProviderInfoView)findViewById(AppResources.Id.providerInfoView);
		providerInfoView.setProviderInfo(resource.getProviderId(), resource.getProviderName(), new ProviderInfoListener() {
			public void onLogin() {
				AppConfig.getInstance().getProfile().startLogin(ResPurchaseActivity.this);
			}
			
			public void showProviderHome(int providerId, String providerName) {
				AppConfig.getInstance().getProfile().startProviderHome(providerId, providerName, ResPurchaseActivity.this);
			}
		});
		
		TextView title = (TextView)findViewById(AppResources.Id.nameText);
		title.setText(resource.getTitle());
		
		TextView price = (TextView)findViewById(AppResources.Id.priceText);
		// The bean count divided by ten gives the yuan price: 30 beans shows "￥3.0" next to 30.
		price.setText("￥" + resource.getBeans() / 10.0 + " (学豆：" + resource.getBeans() + ")");
		
		alipayButton = (Button)findViewById(AppResources.Id.purchase_alipay);
		// Both buttons start enabled, because there is nothing to select first. Each one disables
		// itself until the order call answers.
		alipayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alipayButton.setEnabled(false);
				startPayment(2);
			}
		});
		
		wxPayButton = (Button)findViewById(AppResources.Id.purchase_wxpay);
		
		// With WeChat pay turned off, the button is hidden and gets no click handler.
		if (AppConfig.getInstance().isWeixinPayEnabled()) {
			wxPayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wxPayButton.setEnabled(false);
					startPayment(3);
				}
			});
		} else {
			wxPayButton.setVisibility(View.GONE);
		}
		
		payfaqsText = (TextView)this.findViewById(AppResources.Id.payfaqs_text);
		payfaqsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.getInstance().getProfile().openBrowser(AppConfig.getInstance().getFaqsUrl(), "支付问题", ResPurchaseActivity.this);
			}
		});
		
		progressBox = new ProgressBox(this);
		
		controller = new PurchaseController();
	}
	
	@Override
	protected void onDestroy() {
		progressBox.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			resource = (Resource)savedInstanceState.getParcelable("resource");
			tradeNo = savedInstanceState.getString("tradeNo");
			waitingForWxpay = savedInstanceState.getInt("waitingForWxpay");
		} 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Cleared before the query so the check runs once per hand-off. A status of 1 shows
		// success; anything else shows a not-completed message.
		if (waitingForWxpay == 1) {
			progressBox.show("检查支付结果...");
			
			waitingForWxpay = 0;
			controller.loadPayStatus(this, tradeNo, new PurchaseController.PurchaseActionListener() {
				@Override
				public void onError(String message) {
					progressBox.dismiss();
					MessageBox.show(ResPurchaseActivity.this, message);
				}

				@Override
				public void onSuccess(Object data) {
					progressBox.dismiss();
					int payStatus = (Integer)data;
					
					if (payStatus == 1) {
						showPaySuccess();
					} else {
						MessageBox.show(ResPurchaseActivity.this, "支付未完成。");
					}
				}
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreate and onRestoreInstanceState.
		outState.putParcelable("resource", resource);
		outState.putString("tradeNo", tradeNo);
		outState.putInt("waitingForWxpay", waitingForWxpay);
		
		super.onSaveInstanceState(outState);
	}
}
