/*
 * Runs ServerApi.checkToken on an AsyncTask background thread. It makes up to three attempts until
 * a user id comes back, then hands the last bean to a callback on the main thread. Cancellation is
 * checked before each attempt and is reported through onCancel instead of onResult. Each callback
 * fires at most once, because the reference is cleared after use. execute must be given the token,
 * the channel id and the channel app key id, in that order.
 */
package com.ixbevan.pay.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixbevan.pay.core2.ServerApi;
import com.ixbevan.pay.core2.UserBean;

public class LoginTask extends AsyncTask<String, Void, UserBean> {
    public interface LoginCallback {
        public void onCancel();
        public void onResult(UserBean output);
    }

    private Context context;
    private LoginCallback callback;
    /**
     * Counts failed attempts. It is a field that is never reset, so one task instance makes at
     * most three attempts in total.
     */
    private int retryCount;

    public LoginTask(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected UserBean fetch(String... params) {
        UserBean output = null;
        while (retryCount < 3) {
            if (isCancelled()) {
                // A null result here is not delivered to onResult: a cancelled AsyncTask calls
                // onCancelled instead of onPostExecute.
                output = null;
                break;
            }
            output = ServerApi.checkToken(context, params[0], params[1], params[2]);
            // checkToken answers a failed check with a bean that carries no user id, never with null
            if (!TextUtils.isEmpty(output.userId)) {
                break;
            }
            ++retryCount;
        }
        // After three failures this is the last bean, whose userId is empty. It is null only when
        // the task was cancelled before the first attempt.
        return output;
    }

    @Override
    protected UserBean doInBackground(String... params) {
        return fetch(params);
    }

    @Override
    protected void onPostExecute(UserBean result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }
    }

    protected void deliverResult(UserBean output) {
        // Calls AsyncTask's own onPostExecute rather than the override above, so it does not
        // recurse.
        super.onPostExecute(output);
        if ((callback != null) && (!isCancelled())) {
            callback.onResult(output);
            callback = null;
        }
    }
}
