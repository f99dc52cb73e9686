/*
 * Holds the static endpoint addresses in test and production variants, the login-type codes, a
 * payment key and one lazily created Volley RequestQueue for the process. Callers obtain the queue
 * through getRequestQueue, and cancelRequest does nothing until that has run at least once. Most
 * address fields are non-final statics and can be reassigned at runtime, while the payment and
 * statistics addresses are final. The auth cookie starts empty and is read through getAuthCookie.
 */
package com.ixlero.sdk.services;

import android.content.Context;

import com.ixlero.sdk.network.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * API地址配置类。
 *
 */
public class PPSGameApiConfig {

	/**
	 * Null until the first getRequestQueue call, then created once and reused by every later
	 * caller.
	 */
	private static RequestQueue mRequestQueue;

	/**
	 * PPS登录
	 */
	public static final int PPSLOGIN = 0;

	/**
	 * 百度登录
	 */
	public static final int BAIDULOGIN = 1;

	/**
	 * 新浪微博登录
	 */
	public static final int SINALOGIN = 2;

	/**
	 * 人人网登录
	 */
	public static final int RENRENLOGIN = 3;

	/**
	 * 腾讯微博登录
	 */
	public static final int TENGXUNLOGIN = 4;

	/**
	 * 支付宝登录
	 */
	public static final int ZHIFUBAOLOGIN = 5;

	/**
	 * 开心网登录
	 */
	public static final int KAIXINLOGIN = 6;

	/**
	 * 游客登录
	 */
	public static final int GUESTLOGIN = 20;

	/**
	 * 快速注册
	 */
	public static final int FASTREGISTER = 21;

	/**
	 * 快速登录
	 */
	public static final int FASTLOGIN = 22;

	/**
	 * 手机注册
	 */

	public static final int PHONEREGISTE = 23;
	/**
	 * 手机登录
	 */

	public static final int PHONELOGIN = 24;

	/**
	 * 手机快速登录
	 */
	public static final int FASTPHONELOGIN = 25;

	/**
	 * facebook登录
	 */
	public static final int FACEBOOKLOGIN = 11;

	// 支付相关
	protected static final String PAYMENTURLDEBUG = "https://testmobile.pay.gamesvc.example/interface/pay/gateway";
	/**
	 * Payment gateway and pay-type addresses come in four sets, debug or production crossed with
	 * plain or TW_. The constants do not choose among them, so each caller picks the set it needs.
	 */
	protected static final String PAYMENTTYPEURLDEBUG = "https://testmobile.pay.gamesvc.example/interface/pay/paytype";
	protected static final String TW_PAYMENTURLDEBUG = "https://test.pay.twgame.example/mobile/api/pay";
	protected static final String TW_PAYMENTTYPEURLDEBUG = "https://test.pay.twgame.example/mobile/api/paytype";
	protected static final String PAYMENTURL = "https://pay.gamesvc.example/interface/pay/gateway";
	protected static final String PAYMENTTYPEURL = "https://pay.gamesvc.example/interface/pay/paytype";
	protected static final String TW_PAYMENTURL = "https://pay.twgame.example/mobile/api/pay";
	protected static final String TW_PAYMENTTYPEURL = "https://pay.twgame.example/mobile/api/paytype";

	// 统计相关
	protected static final String PAYMENTSTATISTICURL = "http://count.gamesvc.example/stat.gif";

	/**
	 * Protected statics are visible to this package and to subclasses, which can also reassign
	 * them.
	 */
	protected static String iQiyiRegister = "https://passport.account.example/apis/user/register.action";
	protected static String iQiyiLogin = "https://passport.account.example/apis/user/login.action";
	protected static String iQiyiLogout = "https://passport.account.example/apis/user/logout.action";
	protected static String iQiyiUserInfo = "https://passport.account.example/apis/user/info.action";

	/**
	 * Public and non-final, so code outside the package can read and replace the third-party login
	 * address and its callback.
	 */
	public static String iQiyiThirdLogin = "http://passport.account.example/oauth/login.php";

	// 第三方登录回调地址
	public static String iQiyiThirdCallBack = "http://i.videosvc.example/oauth/iqiyi_oauth_callback.php";

	public static String iQiyiAgentType = "35";
	// 登录cookie
	protected static String iQiyiAuthCookie = "";

	protected static String iQiyiGetMacId = "https://passport.account.example/apis/subaccount/generate_macid.action";
	protected static String iQiyiGuestToUser = "https://passport.account.example/apis/subaccount/set_email_password.action";
	protected static String iQiyiGuestLogin = "https://passport.account.example/apis/subaccount/login.action";

	// 手机接口
	// 发送短信
	protected static String iQiyiPhoneCode = "https://passport.account.example/apis/phone/send_cellphone_authcode.action";
	// 验证验证码
	protected static String iQiyiValidPhoneCode = "https://passport.account.example/apis/phone/verify_cellphone_authcode.action";
	// 手机注册
	protected static String iQiyiPhoneRegister = "https://passport.account.example/apis/phone/cellphone_reg.action";
	// 获取手机注册码
	protected static String iQiyiPhoneUpRegisterNumber_DEBUG = "http://passport.account-test.example/apis/phone/getCellphoneUpRegisterNumber.action";
	// 通过手机登录获取登录信息
	protected static String iQiyiGetInfoByMobileToken_DEBUG = "http://passport.account-test.example/apis/phone/getInfoByMobileToken.action";
	// 获取手机注册码
	protected static String iQiyiPhoneUpRegisterNumber = "https://passport.account.example/apis/phone/getCellphoneUpRegisterNumber.action";
	// 通过手机登录获取登录信息
	protected static String iQiyiGetInfoByMobileToken = "https://passport.account.example/apis/phone/getInfoByMobileToken.action";

	// 验证用户是否登录
	protected static String UserCheckUrl = "http://pay.gamesvc.example/interface/pay/loginkey";// 手机游戏token验证
	/**
	 * This is the test-host variant of the game token check address.
	 */
	protected static String UserCheckUrlDEBUG = "http://testmobile.pay.gamesvc.example/interface/pay/loginkey";// 手机游戏token验证
	// 台湾用户验证
	protected static String TAIWAN_UserCheckUrl = "http://pay.twgame.example/mobile/api/loginkey";// 台湾用户验证
	/**
	 * The debug value equals the production value, so the debug setting does not change the host
	 * used for this check.
	 */
	protected static String TAIWAN_UserCheckUrlDEBUG = "http://pay.twgame.example/mobile/api/loginkey";// 台湾用户验证

	// 支付宝安全支付
	public static String AlixCheckSecurePay = "http://pay.gamesvc.example/interface/pay/checkSecurePay";
	/**
	 * This is the test-host variant of the secure-pay check address.
	 */
	public static String AlixCheckSecurePayDebug = "http://testmobile.pay.gamesvc.example/interface/pay/checkSecurePay";// 手机游戏安全支付验证地址
	/**
	 * Non-final, so the payment key can be set at runtime.
	 */
	protected static String paymentKey = "YOUR_PAYMENT_KEY";

	/**
	 * Public, non-final addresses opened by UI code for password recovery, the about page,
	 * customer service, the agreement page and the exit page.
	 */
	public static String findPassWord = "http://passport.account.example/user/backpwd.php";
	// 关于获取地址
	public static String AboutUrl = "http://pay.gamesvc.example/interface/pay/about";

	// 客服中心地址
	public static String kServiceURL = "http://m.53kf.com/70740563/54/1";

	// 台湾iphone协议地址
	public static String kIPhoneAgreementURL = "http://pay.gamesvc.example/interface/pay/detail";

	// 退出有礼掉用h5 URL
	public static String EXIT_URL = "http://mobile.gamesvc.example/app/quit_guide";

	/**
	 * Gets an instance of the RequestQueue.
	 */
	public static RequestQueue getRequestQueue(Context ctx) {
		// Only the first call uses ctx; later calls return the existing queue and ignore their
		// argument.
		if (mRequestQueue == null) {

			// The application context is taken so the shared queue does not keep the caller's
			// Activity alive.
			mRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * 取消请求
	 * 
	 */
	public static void cancelRequest(Request<?> request) {
		// Cancellation is by tag, so every queued request whose tag matches is cancelled, not only
		// this one.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(request.getTag());
		}
	}

	public static String getAuthCookie() {
		// Returns the current static value, which is "" until some code assigns it.
		return iQiyiAuthCookie;
	}

}
