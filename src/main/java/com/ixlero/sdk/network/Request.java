/*
 * Base Volley request that shapes parameters by method. For GET, the constructor folds them into
 * the URL with getUrlWithQueryString; for other methods, the body comes from getParams. Caching is
 * turned off, and a null error listener silences errors.
 */
package com.ixlero.sdk.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley 请求基类：GET 时参数拼在地址后，POST 时以表单提交；空值作空串，监听可为空
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

	private final Map<String, String> mParams;

	public Request(int method, String url, Map<String, String> params,
			Response.ErrorListener errorListener) {
		super(method, method == Method.GET ? getUrlWithQueryString(url, params,
				"UTF-8") : url, errorListener);
		mParams = params;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		// A null result tells Volley there is no form body. GET requests also keep mParams, but
		// Volley reads getParams only for methods that send a body.
		if (mParams == null) {
			return null;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		return form;
	}

	@Override
	public void deliverError(VolleyError error) {
		if (getErrorListener() != null) {
			super.deliverError(error);
		}
	}

	/**
	 * 把参数拼接到地址后，空值作空串
	 */
	public static String getUrlWithQueryString(String url,
			Map<String, String> params, String charset) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// The separator is '&' when the URL already has a query. Example: url "p?a=1" with {b:
		// null} gives "p?a=1&b=" once the trailing '&' is cut.
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
						.append(URLEncoder.encode(value, charset)).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return sb.substring(0, sb.length() - 1);
	}
}
