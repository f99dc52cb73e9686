/*
 * Stand-in for the WeChat SDK's response base class (outside SDK, not available here). Written
 * from its caller WeChatPay.dealWXResult: the error code, the response type (5 = pay response)
 * and the error code constants it switches on.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_COMM = -1;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_SENT_FAILED = -3;
		public static final int ERR_AUTH_DENIED = -4;
		public static final int ERR_UNSUPPORT = -5;
	}
}
