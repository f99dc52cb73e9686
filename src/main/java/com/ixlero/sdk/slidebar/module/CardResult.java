/*
 * Read-only holder for a gift claim's status, message and card code; it declares no setters.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * 领取礼包的结果：status为1时code为礼包码，否则msg为提示
 */
public class CardResult {

	private int status;

	private String msg;

	private String code;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}
}
