/*
 * Holder for the channel account passed to onLoginSuccess. All four values come from the
 * constructor unchecked, so any may be null. channelToken is stored but has no getter, so callers
 * cannot read it back.
 */
package com.ixbevan.pay.login;

/**
 * 登录成功后的渠道用户
 */
public class IXUser {
	private String channel;
	private String channelUserId;
	private String channelToken;
	private String channelUserName;

	/**
	 * @param channel 渠道标识
	 * @param channelUserId 渠道用户ID
	 * @param channelToken 渠道令牌（本渠道不使用，为空串）
	 * @param channelUserName 渠道用户名
	 */
	public IXUser(String channel, String channelUserId, String channelToken, String channelUserName) {
		this.channel = channel;
		this.channelUserId = channelUserId;
		this.channelToken = channelToken;
		this.channelUserName = channelUserName;
	}

	public String getChannel() {
		return channel;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getChannelUserName() {
		return channelUserName;
	}
}
