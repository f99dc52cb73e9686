package com.ixbevan.pay.pay;

/**
 * 支付结果回调，由游戏实现
 */
public interface IXPayListener {
	/** 支付成功 */
	public void onSuccess(IXPayResult result);

	/** 下单失败、支付失败或取消 */
	public void onFail(String reason);
}
