/*
 * Posts a form body over HTTP and returns the response text. When the first URL does not answer
 * with text that looks like a JSON object, it tries a second URL. Each post builds a fresh Apache
 * HttpClient with 60-second connect and read timeouts and redirects enabled. A proxy is chosen
 * from the active network's extra info, which on mobile data is usually the access point name.
 * Failures are logged through Logger and become an empty string instead of being thrown, so
 * callers must check the returned text rather than catch exceptions.
 */
package com.ixbevan.pay.core2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils2 {
    private static String tag = "HttpUtils";

    /**
     * Maps a network name to a port-80 HTTP proxy by its lower-cased prefix. A null or empty name
     * returns null, which means no proxy is set.
     */
    private static HttpHost proxyFor(String name) {
        HttpHost proxy = null;
        if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase();
	        if (name.startsWith("uniwap") || name.startsWith("")) {
	            proxy = new HttpHost("", 80);
	        } else if (name.startsWith("")) {
	            proxy = new HttpHost("", 80);
	        } else if (name.startsWith("ctwap")) {
	            proxy = new HttpHost("", 80);
	        }
        }
        return proxy;
    }

    private static HttpClient createClient(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        // 0x32000 bytes is 204,800 bytes (200 KiB) of socket buffer.
        HttpConnectionParams.setSocketBufferSize(params, 0x32000);
        HttpClientParams.setRedirecting(params, true);
        // With no active or available network, getNetworkExtraInfo returns an empty string and
        // proxyFor returns null, so the client connects directly.
        HttpHost proxy = proxyFor(getNetworkExtraInfo(context));
        if (proxy != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        return new DefaultHttpClient(params);
    }

    /**
     * The active network's extra info is read only when that network is available. getExtraInfo
     * itself may return null, and proxyFor accepts that. Any exception, such as a missing
     * connectivity service, is logged and leaves the empty default.
     */
    private static String getNetworkExtraInfo(Context context) {
        String info = "";
        try {
            ConnectivityManager manager;
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            if ((network != null) && network.isAvailable()) {
                info = network.getExtraInfo();
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
        return info;
    }

    /**
     * An empty url skips the request and returns an empty string. param is sent as is, so callers
     * pass form text that is already URL-encoded.
     */
    private static String post(Context context, String url, String param) {
        String output = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                HttpPost post = new HttpPost(url);
                StringEntity entity = new StringEntity(param);
                post.setEntity(entity);
                HttpClient client = createClient(context);
                HttpResponse response = client.execute(post);
                StatusLine line = response.getStatusLine();
                // The body is read whenever a status line exists, whatever the status code. An
                // error page is therefore returned as text too; only the brace check in
                // requestWithFallback filters it out.
                if (line != null) {
                    output = EntityUtils.toString(response.getEntity());
                }
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                Logger.logException(tag, e);
            }
        }
        Logger.debug(tag, "Post url: " + url + ", response: " + output);
        return output;
    }

    /**
     * Example: if url1 returns "{...}", that text is returned and url2 is never contacted. If url1
     * returns an empty string, an HTML page or anything that does not both start with '{' and end
     * with '}', the same param is posted to url2. That second answer is returned without checks,
     * even when it is empty.
     */
    public static String requestWithFallback(Context context, String url1, String url2, String param) {
        String output = post(context, url1, param);
        boolean fallback = true;
        if (!TextUtils.isEmpty(output)) {
            if (output.startsWith("{") && output.endsWith("}")) {
                fallback = false;
            }
        }
        if (fallback) {
            output = post(context, url2, param);
        }
        return output;
    }
}
