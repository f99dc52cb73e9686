package com.ixbevan.pay.login;

/**
 * 用户登录/登出回调，由游戏实现
 */
public interface IXUserActionListener {
	/** 登录并校验成功 */
	public void onLoginSuccess(IXUser user);

	/** 登录失败或取消 */
	public void onLoginFail(String reason);

	/** 用户已登出 */
	public void onLoginOut();
}
