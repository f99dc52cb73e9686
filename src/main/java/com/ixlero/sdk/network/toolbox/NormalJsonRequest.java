/*
 * JSON-object request built on Request. The body is decoded with the response's charset, UTF-8 if
 * none is given, parsed into a JSONObject and passed to the listener on delivery. A body that is
 * not a JSON object becomes a ParseError, which goes to the error listener if there is one.
 */
package com.ixlero.sdk.network.toolbox;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlero.sdk.network.Request;

/**
 * 以普通参数（GET 地址参数或 POST 表单）请求，返回 JSON 对象
 */
public class NormalJsonRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;

	public NormalJsonRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, params, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(
					response.headers, "UTF-8"));
			// parseCacheHeaders still supplies cache metadata, but Request turns caching off, so
			// nothing is stored.
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
