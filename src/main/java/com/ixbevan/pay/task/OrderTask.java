/*
 * Runs ServerApi.requestOrder on an AsyncTask background thread and delivers the resulting
 * OrderBean to a callback on the main thread, at most once. A cancel calls onCancel instead.
 * execute must be given channId, productName, productId, amount, extraInfo and createTime, in that
 * order. The notify URL is filled in by this class, not by the caller.
 */
package com.ixbevan.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbevan.pay.core2.OrderBean;
import com.ixbevan.pay.core2.ServerApi;

public class OrderTask extends AsyncTask<String, Void, OrderBean> {
    public interface OrderCallback {
        public void onCancel();
        public void onResult(OrderBean output);
    }

    private Context context;
    private OrderCallback callback;
    private int retryCount;

    public OrderTask(Context context, OrderCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected OrderBean fetch(String... params) {
        OrderBean output = null;
        // requestOrder returns a bean rather than null, so the loop ends after the first call
        // whatever the outcome. A failed order shows up as an empty orderId, not as a retry.
        while ((output == null) && (retryCount < 3)) {
            if (isCancelled()) {
                output = null;
                break;
            }
            output = ServerApi.requestOrder(
                    context,
                    params[0],
                    params[1],
                    params[2],
                    params[3],
                    params[4],
                    "",
                    params[5]);
            if (output != null) {
                break;
            }
            ++retryCount;
        }
        return output;
    }

    @Override
    protected OrderBean doInBackground(String... params) {
        return fetch(params);
    }

    @Override
    protected void onPostExecute(OrderBean result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        // Runs on the main thread in place of onPostExecute once cancel has been called. Clearing
        // callback stops deliverResult from reporting a second time.
        super.onCancelled();
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }
    }

    protected void deliverResult(OrderBean output) {
        // Calls AsyncTask's own onPostExecute, not the override, so there is no recursion; the
        // isCancelled check keeps onResult from firing for a cancelled task.
        super.onPostExecute(output);
        if ((callback != null) && (!isCancelled())) {
            callback.onResult(output);
            callback = null;
        }
    }
}
