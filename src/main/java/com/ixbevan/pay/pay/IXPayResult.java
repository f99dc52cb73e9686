/*
 * Read-only result passed to IXPayListener.onSuccess. It holds the order id and the paying user's
 * channel id and name exactly as given, nulls included.
 */
package com.ixbevan.pay.pay;

/**
 * 支付成功的结果
 */
public class IXPayResult {
	private String orderId;
	private String channelUserId;
	private String channelUserName;

	public IXPayResult(String orderId, String channelUserId, String channelUserName) {
		this.orderId = orderId;
		this.channelUserId = channelUserId;
		this.channelUserName = channelUserName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getChannelUserName() {
		return channelUserName;
	}
}
