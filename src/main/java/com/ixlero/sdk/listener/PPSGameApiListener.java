/*
 * Generic result callback: loadFinish receives the typed result and loadFailed a message.
 */
package com.ixlero.sdk.listener;

/**
 * 接口请求回调
 */
public interface PPSGameApiListener<T> {

	public void loadFinish(T t);

	public void loadFailed(String msg);
}
