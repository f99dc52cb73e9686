/*
 * Request that returns the response body as text, decoded with the charset from the response
 * headers. The four-argument constructor defaults the method to GET, so its params go into the
 * query string.
 */
package com.ixlero.sdk.network.toolbox;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlero.sdk.network.Request;

/**
 * 带参数的字符串请求，返回响应正文
 */
public class StringRequest extends Request<String> {

	private final Response.Listener<String> mListener;

	public StringRequest(int method, String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, params, errorListener);
		mListener = listener;
	}

	public StringRequest(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, params, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The one-argument parseCharset falls back to ISO-8859-1 when the headers name no
			// charset, unlike NormalJsonRequest's UTF-8 default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset instead of
			// failing the request.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
