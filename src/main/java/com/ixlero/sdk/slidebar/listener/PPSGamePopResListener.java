package com.ixlero.sdk.slidebar.listener;

/**
 * 侧边栏弹出框的结果回调
 */
public interface PPSGamePopResListener {

	/**
	 * @param type
	 *            弹出框的结果类型
	 * @param result
	 *            结果内容（如验证码、手机号）
	 */
	void pop_res_call_back(int type, String... result);
}
