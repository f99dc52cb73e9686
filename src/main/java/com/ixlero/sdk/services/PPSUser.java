/*
 * Public-field holder for the signed-in user's profile and login signature data.
 */
package com.ixlero.sdk.services;

/**
 * 登录用户
 */
public class PPSUser {

	public String uid;

	/**
	 * 头像地址
	 */
	public String face;

	public String name;

	public String email;

	public String nickName;

	public String phone;

	/**
	 * 登录验证签名及时间，由 loginkey 接口返回
	 */
	public String sign;

	public String timestamp;
}
