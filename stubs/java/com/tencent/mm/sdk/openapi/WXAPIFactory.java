/*
 * Stand-in for the WeChat SDK's API factory (outside SDK, not available here). The WeChat app is
 * not installed here: the API it gives registers nothing, reports API level 0 and sends no
 * request.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
