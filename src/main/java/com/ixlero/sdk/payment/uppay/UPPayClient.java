/*
 * Starts a UnionPay payment from an order string and picks one of two paths by payType. "UPMP"
 * hands the string straight to UPPayAssistEx with PayActivity, while "BYPAY" parses it into a
 * UPPayBean, requires a merchant order id, sets up the plugin and launches SplashActivity with the
 * raw string. Any other payType does nothing.
 */
package com.ixlero.sdk.payment.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.upomp.bypay.activity.SplashActivity;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;
import com.unionpay.uppay.PayActivity;

/**
 * 获取银联订单支付
 */
public class UPPayClient {

	// 模式设置：测试模式:"00"
	private static final String MODE_TEST = "00";
	/**
	 * 银联支付接口
	 * 
	 * @param activity
	 *            页面这里只允许传入Activity
	 * @param orderInfo
	 *            订单信息
	 * @param payType
	 *            支付方式：UPMP 或 BYPAY
	 */
	public static void pay(Activity activity, String orderInfo, String payType) {
		// A null, empty or whitespace-only order string stops here with an error dialog, so
		// neither payment path is reached.
		if (orderInfo == null || orderInfo.trim().length() == 0) {
			GeneraryUsing.createPPSGameDialog(activity, PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_order_info_wrong"), false, null);
			return;
		}
		if("UPMP".equals(payType)){
			// MODE_TEST is passed as the mode argument on every call down this path.
			UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null,null, orderInfo,MODE_TEST);
		} else if("BYPAY".equals(payType)) {
			UPPayBean upPayBean = new UPPayBean();
			upPayBean.xmlParseObject(orderInfo);
			// The parsed bean is used only for this check; SplashActivity receives the original
			// order string under the "xml" key.
			if(upPayBean.getMerchantOrderId() == null || upPayBean.getMerchantOrderId().trim().length() == 0) {
				GeneraryUsing.createPPSGameDialog(activity, PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_order_creat_wrong"), false, null);
				return;
			}
			Utils.setPackageName(activity.getPackageName());
			UPOMP.init();
			Intent splash = new Intent(activity, SplashActivity.class);
			Bundle b = new Bundle();
			b.putString("xml", orderInfo);
			splash.putExtras(b);
			activity.startActivity(splash);
		}
	}

}
