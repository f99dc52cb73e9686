/*
 * Talks to the payment server for two calls, order creation and token check, which follow the same
 * steps. Each builds a query path carrying the device id and SDK versions. It then assembles a
 * URL-encoded form string of call parameters, device details and a sign key from
 * DeviceUtils.getSignKey. That string is RSA-encrypted and posted as one content field through
 * HttpUtils2, with a fallback URL. The reply is decoded with that same key by OrderBean or
 * UserBean, and the outcome is reported to AStatAgent as an order or login event. Failures are not
 * thrown to the caller; a bean with an empty id comes back instead.
 */
package com.ixbevan.pay.core2;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevan.stat.AStatAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ServerApi {
    private static String tag = "IXServerApi";
    /**
     * Read by every Logger method; while false, nothing is logged.
     */
    public static boolean debugEnabled = false;

    public ServerApi() {

    }

    /**
     * Does blocking network I/O, so it must run off the main thread, as OrderTask does. The
     * returned bean is created up front and returned even when a step throws an exception.
     */
    public static OrderBean requestOrder(Context context, String channId,
            String productName, String productId, String amount,
            String extraInfo, String notifyUrl, String createTime) {
    	OrderBean bean = new OrderBean();
        try {
            String deviceId = DeviceUtils.getDeviceId(context);
            String params = "/pm/reqorder?t=" + urlEncode("") + ""
                    + urlEncode(deviceId) + "" + urlEncode("1.3") + ""
                    + urlEncode("3.6.4");
            String url1 = "" + params;
            String url2 = "" + params;
            // The same key goes inside the encrypted body and is later passed to OrderBean.parse
            // to decrypt the reply, so both uses must take it from this one call.
            String key = DeviceUtils.getSignKey();
            StringBuilder builder = new StringBuilder();
            builder.append("channId=").append(urlEncode(channId));
            builder.append("&productName=").append(urlEncode(productName));
            builder.append("&productId=").append(urlEncode(productId));
            builder.append("&amount=").append(urlEncode(amount));
            builder.append("&notifyUrl=").append(urlEncode(notifyUrl));
            // createTime is appended without URL encoding, so it must not contain '&', '=' or
            // other reserved characters.
            builder.append("&createTime=").append(createTime);
            builder.append("").append(DeviceUtils.getSimOperator(context));
            builder.append("").append(urlEncode(DeviceUtils.getIpAddress(context)));
            builder.append("").append(DeviceUtils.getAppVersion(context));
            builder.append("").append(DeviceUtils.describe(context));
            builder.append("&key=").append(key);
            builder.append("&packName=").append(context.getPackageName());
            builder.append("&extraInfo=").append(urlEncode(extraInfo));
            String channel = DeviceUtils.getChannel(context, "");
            if (!TextUtils.isEmpty(channel)) {
                builder.append("&channel=").append(channel);
            }
            // If encryption fails, content is an empty string and the post is still sent.
            String content = RSAUtils.encrypt(builder.toString());
            params = "";
            params += "content=" + urlEncode(content);
            String response = HttpUtils2.requestWithFallback(context, url1, url2, params);
            bean.parse(key, response);
            // A non-empty orderId is the only success test. The success event records the product
            // fields and the new order id; the failure event carries the same product fields with
            // status "fail" and no order id.
            if (!TextUtils.isEmpty(bean.orderId)) {
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("productId", productId);
                map.put("amount", amount);
                map.put("extraInfo", extraInfo);
                map.put("productName", productName);
                map.put("orderId", bean.orderId);
                map.put("status", "");
                AStatAgent.event(context, "order", map);
            } else {
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("productId", productId);
                map.put("amount", amount);
                map.put("extraInfo", extraInfo);
                map.put("productName", productName);
                map.put("status", "fail");
                AStatAgent.event(context, "order", map);
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return bean;
    }

    /**
     * 校验token
     * @param context 上下文
     * @param token 渠道token
     * @param channId 渠道ID
     * @param channAppKeyId 渠道游戏ID
     */
    public static UserBean checkToken(Context context, String token,
            final String channId, final String channAppKeyId) {
        // Blocking like requestOrder. It returns this bean, which is never null, and its userId is
        // empty on each failure path; LoginTask depends on that.
        UserBean bean = new UserBean();
        try {
            String deviceId = DeviceUtils.getDeviceId(context);
            String params = "/pm/checktoken?t=" + urlEncode("") + ""
                    + urlEncode(deviceId) + "" + urlEncode("1.3") + ""
                    + urlEncode("3.6.4");
            String url1 = "" + params;
            String url2 = "" + params;
            // A null token is sent as an empty value. channId and channAppKeyId below are added
            // only when non-empty, so in that case they are missing from the body rather than
            // blank.
            if (token == null)
                token = "";
            String key = DeviceUtils.getSignKey();
            StringBuilder builder = new StringBuilder();

            builder.append("token=").append(urlEncode(token));
            if (!TextUtils.isEmpty(channId)) {
                builder.append("&channId=").append(urlEncode(channId));
            }
            if (!TextUtils.isEmpty(channAppKeyId)) {
                builder.append("&channAppKeyId=").append(urlEncode(channAppKeyId));
            }
            builder.append("").append(
                    DeviceUtils.getSimOperator(context));
            builder.append("").append(
                    urlEncode(DeviceUtils.getIpAddress(context)));
            builder.append("")
                    .append(DeviceUtils.getAppVersion(context));
            builder.append("").append(DeviceUtils.describe(context));
            builder.append("&key=").append(key);
            builder.append("&packName=").append(context.getPackageName());
            String channel = DeviceUtils.getChannel(context, "");
            if (!TextUtils.isEmpty(channel)) {
                builder.append("&channel=").append(channel);
            }
            String content = RSAUtils.encrypt(builder.toString());
            params = "";
            params += "content=" + urlEncode(content);
            String response = HttpUtils2.requestWithFallback(context, url1, url2, params);
            bean.parse(key, response);
            // On success the user id is registered with AStatAgent and player details are sent,
            // with age and channel account passed through DeviceUtils.formatValue. On failure a
            // login event with reason -9 is recorded.
            if ((!TextUtils.isEmpty(bean.userId))) {
                AStatAgent.setQid(context, bean.userId, "");
                AStatAgent.player(bean.userId, bean.name,
                        DeviceUtils.formatValue(bean.age),
                        DeviceUtils.formatValue(bean.channelAccount), "", "", "",
                        "");
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("status", "");
                map.put("", bean.userId);
                AStatAgent.event(context, "login", map);
            } else {
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("status", "fail");
                map.put("reason", "-9");
                AStatAgent.event(context, "login", map);
            }

        } catch (Exception e) {
            Logger.logException(tag, e);
        } catch (Error e) {
            // Errors are caught as well as exceptions, so they also end in a returned bean instead
            // of propagating.
            Logger.logError(tag, e);
        }
        return bean;
    }

    /**
     * null becomes an empty string before encoding. UTF-8 is a charset every Java platform must
     * support, so the catch is not expected to run. Spaces turn into '+', so "a b" becomes "a+b".
     */
    private static String urlEncode(String encode) {
        String result = "";
        try {
            if (encode == null) {
                encode = "";
            }
            result = URLEncoder.encode(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logException(tag, e);
        }
        return result;
    }
}
