/*
 * Single-method callback that passes an int method code together with data of type T.
 */
package com.ixlero.sdk.listener;

/**
 * 版本更新回调
 */
public interface UpdateAppCallBackListener<T> {

	public void asynCallBack(int method, T data);
}
