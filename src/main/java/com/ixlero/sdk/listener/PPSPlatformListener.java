package com.ixlero.sdk.listener;

import com.ixlero.sdk.services.PPSUser;

/**
 * 平台回调，游戏按需覆盖
 */
public abstract class PPSPlatformListener {

	/**
	 * 登录结果
	 * @param code 1 成功，0 失败
	 * @param user 登录用户
	 */
	public void loginResult(int code, PPSUser user) {
	}

	/**
	 * 支付结果
	 * @param code 2 成功，3 失败
	 */
	public void paymentResult(int code) {
	}

	/**
	 * 离开平台界面
	 */
	public void leavePlatform() {
	}

	/**
	 * 注销
	 */
	public void logout() {
	}
}
