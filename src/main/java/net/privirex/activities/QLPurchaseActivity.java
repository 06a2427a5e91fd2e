/*
 * Sells the exam product for the course field inherited from CourseActivity. onCreate keeps the
 * pay buttons disabled, loads the product through PurchaseController and enables the buttons on
 * success. A click disables its button and calls startPayment, which confirms an order and
 * branches on the pay type returned in the reply. tradeNo and waitingForWxpay carry the order
 * across the hand-off to the WeChat pay app, are kept in saved state, and are consumed by onResume
 * to check the outcome. A confirmed payment ends the screen with RESULT_OK.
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
import net.privirex.res.AppResources;
import net.privirex.controllers.PurchaseController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.ProgressBox;
import net.privirex.controls.TitleBar;
import net.privirex.model.ExamProduct;

/**
 * Buys the exam product for the inherited course. Pay type 2 goes through payWithAlipay, and type
 * 3 hands off to WxPayHelper, whose outcome is checked by querying the order status on return.
 */
public class QLPurchaseActivity extends CourseActivity
{
    /**
     * Null until the first confirmOrder reply. It is sent to confirmOrder on each attempt,
     * replaced by the tradeNo in the reply, and then used by loadPayStatus.
     */
    private String tradeNo;
    private ExamProduct product;
    private Button alipayButton;
    private Button wxpayButton;
    private ProgressBox progressBox;
    private PurchaseController purchaseController;
    /**
     * Set to 1 once a WeChat payment has been handed off and not yet checked. onResume resets it
     * to 0 before querying, so each hand-off is checked once.
     */
    private int waitingForWxpay=0;

    private void showPaySuccess()
    {
        // It is the tap on the message, not the message itself, that sets RESULT_OK and closes the
        // screen.
        MessageBox.show(QLPurchaseActivity.this, "支付成功。", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void startPayment(int payType)
    {
        progressBox.show("正在发起支付，请稍候...");
        purchaseController.confirmOrder(this, tradeNo, product.getProductNo(), payType, new PurchaseController.PurchaseActionListener()
        {
            @Override
            public void onError(String s)
            {
                // On failure the progress box stays open with a failure text in place of the
                // progress message.
                progressBox.setMessage("读取数据失败.");
            }

            @Override
            public void onSuccess(Object dataObj)
            {
                ApiResponse response = (ApiResponse)dataObj;
                // The branch follows the pay type echoed in the response's extra as a numeric
                // string, which shadows the payType parameter; a non-numeric extra makes parseInt
                // throw NumberFormatException.
                int payType = Integer.parseInt((String)response.getExtra());

                Map dataMap = response.getDataMap();
                // The reply's tradeNo overwrites the field, so later attempts and onResume use the
                // number the server returned.
                tradeNo = (String)dataMap.get("tradeNo");

                if(payType==2)
                {
                    purchaseController.payWithAlipay(tradeNo, dataMap, QLPurchaseActivity.this, new PurchaseController.PurchaseActionListener()
                    {
                        @Override
                        public void onError(String s)
                        {
                        }

                        @Override
                        public void onSuccess(Object o)
                        {
                            showPaySuccess();
                        }
                    });

                    // The Alipay button is enabled again once payWithAlipay returns, so the user
                    // can start another attempt.
                    alipayButton.setEnabled(true);
                }
                else if(payType==3)
                {
                    // Set before leaving for the WeChat pay app, so the onResume that follows the
                    // return queries the order status.
                    waitingForWxpay = 1;

                    String appId = (String)dataMap.get("appId");
                    WxPayHelper wxPayer = new WxPayHelper();
                    wxPayer.pay(appId, dataMap, QLPurchaseActivity.this);
                    wxpayButton.setEnabled(true);
                }

                // The progress box closes for any pay type. A value other than 2 or 3 does nothing
                // else.
                progressBox.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_lib_purchase);

        // Restoring here puts tradeNo and the flag back before the first onResume of the recreated
        // screen.
        if(savedInstanceState!=null)
        {
            tradeNo = savedInstanceState.getString("tradeNo");
            waitingForWxpay = savedInstanceState.getInt("waitingForWxpay");
        }

        TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        alipayButton = (Button)findViewById(AppResources.Id.purchase_alipay);
        // Both buttons stay disabled until the product has loaded, because startPayment reads
        // product.getProductNo().
        alipayButton.setEnabled(false);
        alipayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alipayButton.setEnabled(false);
                startPayment(2);
            }
        });

        wxpayButton = (Button)findViewById(AppResources.Id.purchase_wxpay);
        AppConfig appConfig = AppConfig.getInstance();
        // With WeChat pay turned off, the button is hidden and gets no click listener. The later
        // setEnabled(true) still runs on it, but the button is not shown.
        if(appConfig.isWeixinPayEnabled())
        {
            wxpayButton.setEnabled(false);
            wxpayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    wxpayButton.setEnabled(false);
                    startPayment(3);
                }
            });
        }
        else
        {
            wxpayButton.setVisibility(View.GONE);
        }

        TextView faqText = (TextView)findViewById(AppResources.Id.payfaqs_text);
        faqText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppConfig.getInstance().getProfile().openBrowser(AppConfig.getInstance().getFaqsUrl(), "支付问题", QLPurchaseActivity.this);
            }
        });

        // Created in onCreate, before the first onResume, which uses it when a WeChat check is
        // pending.
        progressBox = new ProgressBox(this);
        progressBox.show(getString(AppResources.StringIds.info_loading));

        purchaseController = new PurchaseController();
        // The success value is cast to a single ExamProduct and fills the name, summary and price
        // texts.
        purchaseController.loadExamProducts(this, course.getId(), new PurchaseController.PurchaseActionListener()
        {
            @Override
            public void onError(String s)
            {
                progressBox.dismiss();
                MessageBox.show(QLPurchaseActivity.this, s);
            }

            @Override
            public void onSuccess(Object dataObj)
            {
                progressBox.dismiss();

                product = (ExamProduct)dataObj;

                TextView textView = (TextView)findViewById(AppResources.Id.product_name_text);
                textView.setText(product.getName());

                textView = (TextView)findViewById(AppResources.Id.product_descr_text);
                textView.setText(product.getSummary());

                textView = (TextView)findViewById(AppResources.Id.product_price_text);
                textView.setText("价格：￥" + product.getPrice());

                alipayButton.setEnabled(true);
                wxpayButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState!=null)
        {
            tradeNo = savedInstanceState.getString("tradeNo");
            waitingForWxpay = savedInstanceState.getInt("waitingForWxpay");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("tradeNo", tradeNo);
        outState.putInt("waitingForWxpay", waitingForWxpay);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, including the first one after onCreate. After recreation the
        // restored flag still triggers the check.
        if (waitingForWxpay == 1)
        {
            progressBox.show("检查支付结果...");

            waitingForWxpay = 0;
            purchaseController.loadPayStatus(this, tradeNo, new PurchaseController.PurchaseActionListener()
            {
                @Override
                public void onError(String s)
                {
                    progressBox.dismiss();
                    MessageBox.show(QLPurchaseActivity.this, "查询订单支付状态失败。");
                }

                @Override
                public void onSuccess(Object dataObj)
                {
                    progressBox.dismiss();

                    // Status 1 shows the success message. Any other value shows a not-completed
                    // message and leaves the screen open for another attempt.
                    int status = (Integer) dataObj;
                    if (status == 1)
                    {
                        showPaySuccess();
                    }
                    else
                    {
                        MessageBox.show(QLPurchaseActivity.this, "支付未完成。");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses the progress box before teardown so no dialog outlives the activity's window.
        progressBox.dismiss();
        super.onDestroy();
    }
}
