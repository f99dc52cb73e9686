/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal library can't be had here): only the member its
 * callers override. FinalHttp calls onSuccess with the response body as text.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}
}
