/*
 * Sells a provider's period products. The list loads through PurchaseController, and a tap marks
 * one product as selected and enables the pay buttons. A pay button sends an order update, and the
 * response decides between an Alipay call and a WeChat pay request. The WeChat path leaves the
 * app, so waitingForWxpay and tradeNo are kept across recreation, and onResume asks the server for
 * the pay status when the user comes back. A confirmed payment ends the screen with RESULT_OK.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.request.ApiResponse;
import com.net.request.pay.wxpay.WxPayHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privirex.AppConfig;
import net.privirex.EmptyListAdapter;
import net.privirex.LoadingListAdapter;
import net.privirex.ProviderInfoListener;
import net.privirex.res.AppResources;
import net.privirex.controllers.PurchaseController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.ProviderInfoView;
import net.privirex.controls.TitleBar;
import net.privirex.model.PeriodProduct;

public class ResPurchase2Activity extends Activity {
	private PurchaseController controller;
	
	private TextView payfaqsText;
	private Button alipayButton;
	private Button wxPayButton;
	private ListView listView;
	private ProviderInfoView providerInfoView;
	private ProgressBox progressBox;
	
	private int providerId;
	private String providerName;
	private List<PeriodProduct> products;
	/**
	 * Selection state per product; a product missing from the map is drawn unchecked. At most one
	 * entry is true at a time, because a tap clears all of them before setting one.
	 */
	private Map<PeriodProduct, Boolean> checkedStates;
	/**
	 * Stays null while the list shows the loading or empty adapter, and the item click handler
	 * checks for that.
	 */
	private PeriodProductAdapter adapter;
	/**
	 * Set by a list tap and read by startPayment for the product number. The pay buttons stay
	 * disabled until it is set.
	 */
	private PeriodProduct selectedProduct;
	
	/**
	 * Trade number returned by the last order call. It is passed back on the next call and used by
	 * onResume to query the pay status.
	 */
	private String tradeNo;
	/**
	 * 1 while a WeChat payment has been handed off and its result not yet checked, otherwise 0.
	 */
	private int waitingForWxpay = 0;
	
	
	/**
	 * Draws each product row with its name, price, summary and a check image picked from
	 * checkedStates. Rows are reused through a ViewHolder tag.
	 */
	private class PeriodProductAdapter extends ArrayAdapter<PeriodProduct> {
		private class ViewHolder {
			private ImageView checkImage;
			private TextView nameText;
			private TextView priceText;
			private TextView summaryText;
		}
		
		public PeriodProductAdapter(Context context, int textViewResourceId,
				List<PeriodProduct> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A fresh row is inflated and its child views are looked up once, then kept in the tag
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(AppResources.Layout.listview_period_product, null);
				
				holder = new ViewHolder();
				holder.checkImage = (ImageView) convertView.findViewById(AppResources.Id.checkImage);
				holder.nameText = (TextView) convertView.findViewById(AppResources.Id.nameText);
				holder.priceText = (TextView) convertView.findViewById(AppResources.Id.priceText);
				holder.summaryText = (TextView) convertView.findViewById(AppResources.Id.summaryText);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			PeriodProduct item = this.getItem(position);
			boolean isChecked = false;
			if (checkedStates.containsKey(item)) {
				isChecked = checkedStates.get(item).booleanValue();
			}

			holder.nameText.setText(item.getName());
			// The price in yuan is the bean count divided by ten, shown beside the bean count: 25
			// beans reads as "￥2.5" followed by 25.
			holder.priceText.setText("￥" + item.getBeans() / 10.0 + " (学豆：" + item.getBeans() + ")");
			holder.summaryText.setText(item.getSummary());
			
			int checkImageId = isChecked ? AppResources.Drawable.xuanzhong : AppResources.Drawable.weixuan;
			holder.checkImage.setImageResource(checkImageId);
			
			return convertView;
		}
	}
	
	/**
	 * Closes the screen with RESULT_OK only after the user dismisses the success message.
	 */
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
	 * payType is 2 for Alipay and 3 for WeChat, as the two button handlers pass it. The progress
	 * box stays up until the server answers.
	 */
	private void startPayment(int payType) {
		progressBox.show("正在发起支付，请稍候...");
		
		controller.updateOrder(this, tradeNo, selectedProduct.getProductNo(), payType,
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
						// The branch follows the pay type echoed in the response extra, not the
						// argument passed in.
						int payType = Integer.parseInt((String)r.getExtra());
						Map<String, String> m = r.getDataMap();
						// Keeps the server's trade number so that a later attempt or the status
						// check refers to the same trade.
						tradeNo = (String)m.get("tradeNo");

						if (payType == 2) {
							controller.payWithAlipay(tradeNo, m, ResPurchase2Activity.this, new PurchaseController.PurchaseActionListener() {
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
							// Set before handing off to WeChat, so that onResume checks the
							// payment when the user returns.
							ResPurchase2Activity.this.waitingForWxpay = 1;
							String appId = (String)m.get("appId");
							new WxPayHelper().pay(appId, m, ResPurchase2Activity.this);
							
							// Re-enabled once the request is handed off, so the user can start
							// another attempt.
							wxPayButton.setEnabled(true);
						}

						progressBox.dismiss();
					}
					
				});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_res_purchase2);
		
		// A fresh start reads the provider from the intent. Recreation also restores the trade
		// number and the WeChat waiting flag.
		if (savedInstanceState == null) {
			providerId = getIntent().getExtras().getInt("providerid");
			providerName = getIntent().getExtras().getString("providername");
		} else {
			providerId = savedInstanceState.getInt("providerid");
			providerName = savedInstanceState.getString("providername");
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
		providerInfoView.setProviderInfo(providerId, providerName, new ProviderInfoListener() {
			public void onLogin() {
				AppConfig.getInstance().getProfile().startLogin(ResPurchase2Activity.this);
			}
			
			public void showProviderHome(int providerId, String providerName) {
				AppConfig.getInstance().getProfile().startProviderHome(providerId, providerName, ResPurchase2Activity.this);
			}
		});
		
		alipayButton = (Button)findViewById(AppResources.Id.purchase_alipay);
		// Disabled until a product is picked in the list.
		alipayButton.setEnabled(false);
		alipayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alipayButton.setEnabled(false);
				startPayment(2);
			}
		});
		
		wxPayButton = (Button)findViewById(AppResources.Id.purchase_wxpay);
		
		// When WeChat pay is off the button is hidden, though list taps still call setEnabled on
		// it.
		if (AppConfig.getInstance().isWeixinPayEnabled()) {
			wxPayButton.setEnabled(false);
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
				AppConfig.getInstance().getProfile().openBrowser(AppConfig.getInstance().getFaqsUrl(), "支付问题", ResPurchase2Activity.this);
			}
		});
			
			
		progressBox = new ProgressBox(this);
			
		listView = (ListView)findViewById(AppResources.Id.listView);
		listView.setAdapter(new LoadingListAdapter(this));
		// Taps are ignored until the products have loaded. After that, all check states are
		// cleared, the tapped product is marked and both pay buttons are enabled. Positions match
		// because the adapter wraps the same products list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (ResPurchase2Activity.this.adapter != null) {
					for (PeriodProduct offer : products) {
						checkedStates.put(offer, false);
					}
					selectedProduct = products.get(position);
					checkedStates.put(selectedProduct, true);
					adapter.notifyDataSetChanged();
					
					alipayButton.setEnabled(true);
					wxPayButton.setEnabled(true);
				}
			}
		});
		
		checkedStates = new HashMap<PeriodProduct, Boolean>();
		controller = new PurchaseController();
		// A null or empty list shows the empty adapter and leaves adapter null, so no product can
		// be selected.
		controller.loadPeriodProducts(this, providerId, new PurchaseController.PurchaseActionListener() {
			@Override
			public void onError(String message) {
				MessageBox.show(ResPurchase2Activity.this, message);
			}

			@Override
			public void onSuccess(Object data) {
				products = (List<PeriodProduct>)data;
				
				if (products == null || products.size() == 0) {
					listView.setAdapter(new EmptyListAdapter(ResPurchase2Activity.this));
				} else {
					adapter = new PeriodProductAdapter(ResPurchase2Activity.this,
							android.R.layout.simple_list_item_1, products);
					listView.setAdapter(adapter);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		progressBox.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same keys as the recreation branch of onCreate. It runs after onStart and
		// before onResume.
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			providerId = savedInstanceState.getInt("providerid");
			providerName = savedInstanceState.getString("providername");
			tradeNo = savedInstanceState.getString("tradeNo");
			waitingForWxpay = savedInstanceState.getInt("waitingForWxpay");
		} 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared before the query so that a later resume does not check the same
		// trade again. A pay status of 1 shows success; any other value shows the not-completed
		// message.
		if (waitingForWxpay == 1) {
			progressBox.show("检查支付结果...");
			
			waitingForWxpay = 0;
			controller.loadPayStatus(this, tradeNo, new PurchaseController.PurchaseActionListener() {
				@Override
				public void onError(String message) {
					progressBox.dismiss();
					MessageBox.show(ResPurchase2Activity.this, message);
				}

				@Override
				public void onSuccess(Object data) {
					progressBox.dismiss();
					int payStatus = (Integer)data;
					
					if (payStatus == 1) {
						showPaySuccess();
					} else {
						MessageBox.show(ResPurchase2Activity.this, "支付未完成。");
					}
				}
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves what onCreate and onRestoreInstanceState read back.
		outState.putInt("providerid", providerId);
		outState.putString("providername", providerName);
		outState.putString("tradeNo", tradeNo);
		outState.putInt("waitingForWxpay", waitingForWxpay);
		
		super.onSaveInstanceState(outState);
	}
}
