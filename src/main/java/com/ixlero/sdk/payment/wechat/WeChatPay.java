/*
 * Turns a server JSON reply into a WeChat PayReq, sends it through a lazily created IWXAPI, and
 * later maps WeChat's response to a platform payment result. wxPay stores the activity, reads
 * seven fields from business_data and calls sendPayReq, which shows a non-cancelable progress
 * dialog before sending. dealWXResult closes that dialog and reports through PPSPlatform's
 * listener. The single shared instance keeps the activity, api and dialog between these calls, so
 * dealWXResult's dialogs and finish act on the activity from the latest wxPay call.
 */
package com.ixlero.sdk.payment.wechat;

import android.app.Activity;
import android.util.Log;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.ixlero.sdk.widget.PPSProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay {

	/**
	 * Created lazily by getInstence with no locking; the private constructor prevents other
	 * instances.
	 */
	private static WeChatPay instence;
	private Activity activity;
	private IWXAPI api;
	private PPSProgressDialog dialog;

	public static WeChatPay getInstence() {
		if(instence == null)
			instence = new WeChatPay();
		return instence;
	}

	private WeChatPay() {

	}
	
	/**
	 * A null wx does nothing, so no dialog is shown.
	 */
	private void sendPayReq(Wechat wx) {
		if (wx != null) {
			// 1:显示加载中条。
			dialog = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);// 是否可以按“返回键”消失
			dialog.setMessage(PPSResourcesUtil.getStringFormResouse(activity, "wx_loading_pay"));
			dialog.show();
			PayReq req = new PayReq();
			req.appId = wx.appId;
			req.partnerId = wx.partnerId;
			req.prepayId = wx.prepayId;
			req.nonceStr = wx.nonceStr;
			req.timeStamp = wx.timeStamp;
			req.packageValue = wx.packageValue;
			req.sign = wx.sign;
			// The api is created and registered once, with the first appId seen; later calls reuse
			// it even if their appId differs.
			if (api == null) {
				api = WXAPIFactory.createWXAPI(activity, wx.appId);// 第一次调用，传递appid
				api.registerApp(wx.appId);// 将该app注册到微信
			}
			// The installed WeChat's supported API level must reach this fixed threshold; below it
			// the progress dialog is closed and an error dialog is shown instead of sending.
			boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;// 判断已安装的微信是否支持支付
			if (isPaySupported) {
				api.sendReq(req);
			} else {
				dialog.dismiss();
				String msg = PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_paymen_weixin_error");
				GeneraryUsing.createPPSGameDialog(activity, msg, false, null);
			}
		}
	}

	public void dealWXResult(BaseResp resp) {
		Log.d(PPSPlatform.TAG, "onPayFinish, errCode = " + resp.errCode);
		dismissLoadingDialog();
		// 5：微信支付请求的返回
		if (resp.getType() == 5) {
			// Failure codes and user cancel report result 3 only after the user taps the dialog,
			// while success reports 2 at once; each of these then finishes the stored activity.
			// Any other code reports nothing and leaves the activity open.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_SENT_FAILED:
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			case BaseResp.ErrCode.ERR_COMM:
				String err = PPSResourcesUtil.getStringFormResouse(activity, "psgame_paymen_weixin_msg");
				// The resource string is a format pattern whose placeholder receives the code as
				// text; for example, an errCode of -1 is inserted as "-1".
				String msg = String.format(err, String.valueOf(resp.errCode));
				GeneraryUsing.createPPSGameDialog(activity, msg, false, new PPSGameDailog.PPSGameDialogListener() {
					
					@Override
					public void onclick() {
						PPSPlatform.getInstance().getListener().paymentResult(3);
						finishActivity();
					}
				});
				break;
			case BaseResp.ErrCode.ERR_OK:
				PPSPlatform.getInstance().getListener().paymentResult(2);
				finishActivity();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				String removeMsg = PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_cancel_msg");
				GeneraryUsing.createPPSGameDialog(activity, removeMsg, false, new PPSGameDailog.PPSGameDialogListener() {
					
					@Override
					public void onclick() {
						PPSPlatform.getInstance().getListener().paymentResult(3);
						finishActivity();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	private void finishActivity() {
		if (activity != null)
			activity.finish();
	}

	private void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public IWXAPI getIWXAPI() {
		return api;
	}

	/**
	 * 微信支付主函数
	 * 
	 * @param activity
	 * @param jsonStr
	 */
	public void wxPay(Activity activity, String jsonStr) {
		Log.d(PPSPlatform.TAG, "wx => " + jsonStr);
		this.activity = activity;
		try {
			// Malformed JSON or any missing field throws JSONException, which is only printed, so
			// no request is sent and no dialog appears.
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject busi = jsonObject.getJSONObject("business_data");
			Wechat wx = new Wechat();
			wx.appId = busi.getString("appid");
			wx.partnerId = busi.getString("partnerid");
			wx.prepayId = busi.getString("prepayid");
			wx.timeStamp = busi.getString("timestamp");
			wx.nonceStr = busi.getString("noncestr");
			wx.packageValue = busi.getString("package");
			wx.sign = busi.getString("sign");
			sendPayReq(wx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
