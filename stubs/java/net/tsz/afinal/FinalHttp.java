/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (the afinal library can't be had here): only the members called,
 * working over loopj's AsyncHttpClient. The body comes back as text to AjaxCallBack.onSuccess, on the calling thread's
 * looper as afinal does; a failed request calls nothing.
 */
package net.tsz.afinal;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public <T> void get(String url, final AjaxCallBack<T> callBack) {
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(String content) {
				if (callBack != null) {
					callBack.onSuccess((T) content);
				}
			}
		});
	}
}
