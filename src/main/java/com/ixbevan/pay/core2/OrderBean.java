/*
 * Holds the result of an order request. parse reads the server's JSON reply, decrypts its data
 * field with the request's sign key through DeviceUtils.decrypt, and copies the order id, time,
 * callback URL and extra data into public fields. Every field starts as an empty string and stays
 * empty when the reply is empty, parse returns early or any step throws; exceptions are logged and
 * swallowed. An empty orderId is what ServerApi treats as failure.
 */
package com.ixbevan.pay.core2;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderBean {
	
    private static String TAG = "APOrderBean";

    public String orderId = "";
    public String orderTime = "";
    public String callbackUrl = "";
    public String extraData = "";

    public OrderBean() {
    }

    /**
     * key must be the same sign key that was sent with the request, because it is what decrypts
     * the data field.
     */
    public void parse(String key, String buf) {
        try {
            if (!TextUtils.isEmpty(buf)) {
                JSONObject json = new JSONObject(buf);
                if (!json.isNull("")) {
                    if (!"".equals(json.getString(""))) {
                    	return;
                    }
                    if (!json.isNull("data")) {
                        String data = DeviceUtils.decrypt(key, json.getString("data"));
                        Logger.debug(TAG, "info: " + data);

                        // If decryption yields text that is not JSON, this constructor throws and
                        // all four fields keep their empty defaults.
                        JSONObject info = new JSONObject(data);
                        if (!info.isNull("orderId")) {
                            orderId = info.getString("orderId");
                        }
                        if (!info.isNull("time")) {
                            orderTime = info.getString("time");
                        }
                        if (!info.isNull("mpCallback")) {
                            callbackUrl = info.getString("mpCallback");
                        }
                        if (!info.isNull("")) {
                            extraData = info.getString("");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
