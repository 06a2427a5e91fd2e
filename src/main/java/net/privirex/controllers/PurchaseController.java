/*
 * Wraps the purchase server calls in background tasks and turns each response into a two-method
 * callback for the caller. Every public method builds a fresh task, registers a response listener
 * with setup, then starts it with execute, so each call is one independent asynchronous request
 * and no state is kept between calls. The order methods hand back the whole ApiResponse on
 * success, with one of their inputs stored in its extra field, while the product and status
 * loaders hand over only the data. payWithAlipay runs the payment SDK and, for one result status,
 * chains into submitInfo.
 */
package net.privirex.controllers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;
import com.net.request.pay.PayResult;
import com.net.request.pay.PayTask;

import java.util.Map;

import net.privirex.AppConfig;
import net.privirex.ExamApi;
import net.privirex.ExamDataRepository;
import net.privirex.model.ExamProduct;
import net.privirex.model.PeriodProduct;

public class PurchaseController {

    /**
     * Fetches exam products for the category id passed as the only parameter; loadExamProducts
     * classifies the outcome.
     */
    private class ExamProductTask extends ApiRequestTask<Integer, Integer, ExamProduct> {

        @Override
        protected ApiResponse<ExamProduct> doInBackground(Integer... params) {
            return ExamApi.getInstance().getExamProduct(params[0]);
        }
    }

    /**
     * Requests a pay sign from getPaySignForRes with product number, quantity and tch, in that
     * parameter order, as submitOrder supplies them.
     */
    private class OrderSubmitTask extends ApiRequestTask<String, Integer, String> {

        @Override
        protected ApiResponse<String> doInBackground(String... params) {
            ApiResponse<String> r = null;
            try {
                String productNo = params[0];
                String quantity = params[1];
                String tch = params[2];
                r = ExamApi.getInstance().getPaySignForRes(productNo, quantity, tch);
                // On success tch is stored as the response extra, so the listener in submitOrder,
                // which receives the whole response, can read back the value it sent.
                if (r.getErrCode() == 0) {
                    r.setExtra(tch);
                }
            }
            catch (Exception e){
                Log.e(AppConfig.getInstance().getLogTag(), e.getMessage(), e);
                r = new ApiResponse<String>();
                r.setCode(-1);
            }
            return r;
        }
    }

    /**
     * Calls getPaySignForPeriod with order number, product number and quantity; updateOrder is the
     * caller.
     */
    private class OrderCreateTask extends ApiRequestTask<String, Integer, String> {
        @Override
        protected ApiResponse<String> doInBackground(String... params) {
            ApiResponse<String> r = null;
            try {
                String orderNo = params[0];
                String productNo = params[1];
                String quantity = params[2];
                r = ExamApi.getInstance().getPaySignForPeriod(orderNo, productNo, quantity);
                // On success the quantity string is kept in extra, so updateOrder with quantity 2
                // gives the listener a response whose extra is "2".
                if (r.getErrCode() == 0) {
                    r.setExtra(quantity);
                }
            }
            catch (Exception e){
                Log.e(AppConfig.getInstance().getLogTag(), e.getMessage(), e);
                r = new ApiResponse<String>();
                r.setCode(-1);
            }
            return r;
        }
    }

    /**
     * Calls getPaySignForLib with order number, pay channel and amount; confirmOrder is the
     * caller.
     */
    private class OrderUpdateTask extends ApiRequestTask<String, Integer, String> {
        @Override
        protected ApiResponse<String> doInBackground(String... params) {
            ApiResponse<String> r = null;
            try {
                String orderNo = params[0];
                String payChannel = params[1];
                String amount = params[2];
                r = ExamApi.getInstance().getPaySignForLib(orderNo, payChannel, amount);
                // The amount string goes into extra on success, with the same code -1 fallback on
                // exception as the other order tasks.
                if (r.getErrCode() == 0) {
                    r.setExtra(amount);
                }
            }
            catch (Exception e){
                Log.e(AppConfig.getInstance().getLogTag(), e.getMessage(), e);
                r = new ApiResponse<String>();
                r.setCode(-1);
            }
            return r;
        }
    }

    /**
     * Fetches period products for an exam id; loadPeriodProducts reads the result as a list.
     */
    private class PeriodProductTask extends ApiRequestTask<Integer, Integer, PeriodProduct> {

        @Override
        protected ApiResponse<PeriodProduct> doInBackground(Integer... params) {
            return ExamApi.getInstance().getPeriodProducts(params[0]);
        }
    }

    /**
     * Passes the three strings straight to syncSerialNumbers on a new repository, with no
     * exception handling here, unlike the order tasks.
     */
    private class InfoSubmitTask extends ApiRequestTask<String, Integer, String> {

        @Override
        protected ApiResponse<String> doInBackground(String... params) {
            ExamDataRepository components = new ExamDataRepository();
            return components.syncSerialNumbers(params[0], params[1], params[2]);
        }
    }

    /**
     * Asks for the trade state of one order number; the state arrives as an Integer in the
     * response data.
     */
    private class PayStatusTask extends ApiRequestTask<String, Integer, Integer> {

        @Override
        protected ApiResponse<Integer> doInBackground(String... params) {
            return ExamApi.getInstance().getTradeState(params[0]);
        }
    }

    /**
     * Shared by every public method; onSuccess receives a different object type per method, so
     * callers cast according to the method they called.
     */
    public interface PurchaseActionListener {
        void onSuccess(Object obj);
        void onError(String errMsg);
    }

    /**
     * Error codes split three ways: 0 passes the product data on, a positive code forwards the
     * server's message, and any negative code gets a fixed local message.
     */
    public void loadExamProducts(Context context, int cateId, final PurchaseActionListener listener) {
        ExamProductTask task = new ExamProductTask();
        task.setup(context, new ApiRequestTask.ResponseListener<ExamProduct>() {
            @Override
            public void onResponse(ApiResponse<ExamProduct> response) {
                if (response.getErrCode() == 0) {
                    listener.onSuccess(response.getData());
                }
                else if (response.getErrCode() > 0) {
                    listener.onError(response.getErrMsg());
                }
                else {
                    listener.onError("读取数据失败.");
                }
            }
        });
        task.execute(cateId);
    }

    /**
     * quantity and tch become strings because the task takes String parameters, e.g. 3 and 2
     * become "3" and "2". Any nonzero error code collapses into one fixed message, so the server's
     * own text is not shown.
     */
    public void submitOrder(Context context, String productNo, int quantity, int tch, final PurchaseActionListener listener) {
        OrderSubmitTask task = new OrderSubmitTask();
        task.setup(context, new ApiRequestTask.ResponseListener<String>() {
            @Override
            public void onResponse(ApiResponse<String> r) {
                if (r.getErrCode() == 0) {
                    listener.onSuccess(r);
                }
                else {
                    listener.onError("访问异常，请重试");
                }
            }
        });
        task.execute(productNo, ""+quantity, ""+tch);
    }

    /**
     * Same shape as submitOrder but backed by OrderCreateTask; on success the listener gets the
     * full response with the quantity in extra.
     */
    public void updateOrder(Context context, String orderNo, String productNo, int quantity, final PurchaseActionListener listener) {
        OrderCreateTask task = new OrderCreateTask();
        task.setup(context, new ApiRequestTask.ResponseListener<String>() {
            @Override
            public void onResponse(ApiResponse<String> r) {
                if (r.getErrCode() == 0) {
                    listener.onSuccess(r);
                } else {
                    listener.onError("访问异常，请重试");
                }
            }
        });
        task.execute(orderNo, productNo, ""+quantity);
    }

    /**
     * Backed by OrderUpdateTask; amount travels as its decimal string, e.g. 1500 becomes "1500".
     */
    public void confirmOrder(Context context, String orderNo, String payChannel, int amount, final PurchaseActionListener listener) {
        OrderUpdateTask task = new OrderUpdateTask();
        task.setup(context, new ApiRequestTask.ResponseListener<String>() {
            @Override
            public void onResponse(ApiResponse<String> r) {
                if (r.getErrCode() == 0) {
                    listener.onSuccess(r);
                }
                else {
                    listener.onError("访问异常，请重试");
                }
            }
        });
        task.execute(orderNo, payChannel, ""+amount);
    }

    /**
     * Mirrors loadExamProducts, except the success value is response.getList() rather than
     * getData().
     */
    public void loadPeriodProducts(Context context, int examId, final PurchaseActionListener listener) {
        PeriodProductTask task = new PeriodProductTask();
        task.setup(context, new ApiRequestTask.ResponseListener<PeriodProduct>() {
            @Override
            public void onResponse(ApiResponse<PeriodProduct> response) {
                if (response.getErrCode() == 0) {
                    listener.onSuccess(response.getList());
                }
                else if (response.getErrCode() > 0) {
                    listener.onError(response.getErrMsg());
                }
                else {
                    listener.onError("读取数据失败.");
                }
            }
        });
        task.execute(examId);
    }

    /**
     * The listener always receives onSuccess(null), whatever the response, and onError is never
     * called from here.
     */
    public void submitInfo(Context context, String userName, String phone, String email, final PurchaseActionListener listener) {
        InfoSubmitTask task = new InfoSubmitTask();
        task.setup(context, new ApiRequestTask.ResponseListener<String>() {
            @Override
            public void onResponse(ApiResponse<String> r) {
                listener.onSuccess(null);
            }
        });
        task.execute(userName, phone, email);
    }

    /**
     * On success the listener gets the Integer trade state; any nonzero error code gives a single
     * fixed message.
     */
    public void loadPayStatus(Context context, String orderNo, final PurchaseActionListener listener) {
        PayStatusTask task = new PayStatusTask();
        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> r) {
                if (r.getErrCode() == 0) {
                    listener.onSuccess(r.getData());
                } else {
                    listener.onError("查询订单支付状态失败。");
                }
            }
        });
        task.execute(orderNo);
    }

    /**
     * The callback is set before pay starts so the result has somewhere to go; the activity is
     * also the context for the toasts and for submitInfo.
     */
    public void payWithAlipay(final String tch, Map<String, String> params, final Activity activity, final PurchaseActionListener listener) {
        PayTask alipay = new PayTask();
        alipay.setCallback(new PayTask.PayCallback() {
            @Override
            public void onResult(PayResult result) {
                // The result is parsed before its status is read, and the status is then compared
                // as an exact string.
                result.parseResult();
                String resultStatus = result.getResultStatus();
                // Only status 9000 continues into submitInfo, passing tch, an empty string and the
                // status as its three values; that call is what reaches listener.onSuccess.
                if (TextUtils.equals(resultStatus, "9000")) {
                    submitInfo(activity, tch, "", result.getResultStatus(), listener);
                } else {
                    // Status 8000 shows a short notice, 6001 does nothing, and any other status
                    // shows a failure toast; the listener is not called in any of these cases.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        alipay.pay(params, activity);
    }
}
