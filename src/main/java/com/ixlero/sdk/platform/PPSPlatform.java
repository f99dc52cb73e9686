/*
 * Exposes the SDK's public entry points as a facade that forwards most calls to static managers
 * (PPSAdManager, PPSUserManager, PPSPaymetManager, PPSConfigManager, PPSUpdateManager) and to
 * PPSGameSlidebar. Reporting, setup and init methods are static, while login, payment and account
 * methods sit on the lazily created singleton returned by getInstance. initPPSPlatform has to
 * succeed before update checks can run: it stores the game id, marks the SDK initialised through
 * PPSConfigManager.setInitSDK, reports a game start, then triggers updateAppVersion. State such as
 * the game id, channel source, debug flag, country and billing mode lives in static fields of
 * those managers, so the setters here change behaviour for the whole process.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.util.GeneraryUsing;

public class PPSPlatform {
	public static final String TAG = PPSPlatform.class.getSimpleName();
	/**
	 * Single shared instance, created on the first getInstance call; nothing in this class resets
	 * it.
	 */
	private static PPSPlatform platform;

	private PPSPlatform() {
	}

	/**
	 * ************************************************************************<br/>
	 * 创建角色上报
	 * */
	public static int createRole(Context context, String serverId) {
		return PPSAdManager.createRole(context, serverId);
	}

	/**
	 * ************************************************************************<br/>
	 * 进入游戏上报
	 * */
	public static int enterGame(Context context, String serverId) {
		return PPSAdManager.enterGame(context, serverId);
	}

	/**
	 * ************************************************************************<br/>
	 * 得到PPSPlatform单例对象
	 * */
	public static PPSPlatform getInstance() {
		// Locks on the class object so two threads calling at the same time cannot each construct
		// an instance; every call takes the lock, even after creation.
		synchronized (PPSPlatform.class) {
			if (platform == null) {
				platform = new PPSPlatform();
			}
		}
		return platform;
	}

	/**
	 * ************************************************************************<br/>
	 * 取得sdk的版本号
	 * */
	public static String getSDKVersion() {
		return SDKVERSION;
	}

	private static final String SDKVERSION = "v3.6.4";

	/*
	 * 初始化SDK
	 */
	public static int initPPSPlatform(Activity activity, String gameId) {
		// Returns 7 for a null or empty id before any state is touched.
		if (gameId == null || gameId.length() == 0) {
			Log.e(TAG, "传入的gameId为空！");
			return 7;
		}

		try {
			// The parse only checks that gameId is a numeric int and its result is discarded:
			// "abc" or "12345678901" (beyond int range) jumps to the catch and returns 9 without
			// storing the id.
			Integer.parseInt(gameId);
			PPSUserManager.GAME_ID = gameId;
			// 读渠道号
			boolean isRight = GeneraryUsing.readChannelId(activity);
			if (isRight) {
				// The init flag must be set before updateAppVersion runs below, because
				// PPSUpdateManager returns 9 without checking for updates while the flag is false.
				PPSConfigManager.setInitSDK(activity, true);

				// A channel source containing the checked substring disables that posting with
				// setPostBaidu(false); other sources leave the PPSAdManager setting as it was.
				if (PPSMobileStatus.SOURCE.contains("baidu")) {
					PPSAdManager.setPostBaidu(false);
				}
				if (PPSConfigManager.isDebug)
					Log.i(TAG, "initPPSPlatform");

				// The start report comes first, then the update check with a null callback that
				// updateAppVersion swaps for a no-op, so the caller never hears the update result;
				// 10 is returned whatever either call returns.
				startGame(activity);
				updateAppVersion(activity, null);
				return 10;

			} else {
				return 8;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(TAG, gameId + " => gameid error");
			GeneraryUsing.showToast(activity, gameId + " => gameid error");
			return 9;
		}
	}

	@Deprecated
	public static int initPPSPlatform(Activity activity, String gameId, String qudaoId) {
		if (gameId == null || gameId.length() == 0) {
			Log.e(TAG, "传入的gameId为空！");
			return 7;
		}
		// Unlike the two-argument version, the channel id comes from the caller, and a null or
		// empty one returns 8.
		if (qudaoId == null || qudaoId.length() == 0) {
			Log.e(TAG, "传入的qudaoId为空！");
			return 8;
		}
		try {
			Integer.parseInt(gameId);
			PPSUserManager.GAME_ID = gameId;

			// The source is assigned directly instead of being read, so this path has no
			// channel-lookup failure case.
			PPSMobileStatus.SOURCE = qudaoId;
			PPSConfigManager.setInitSDK(activity, true);
			if (PPSMobileStatus.SOURCE.contains("baidu")) {
				PPSAdManager.setPostBaidu(false);
			}
			if (PPSConfigManager.isDebug)
				Log.i(TAG, "initPPSPlatform");

			startGame(activity);
			updateAppVersion(activity, null);
			return 10;

		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(TAG, gameId + " => gameid error");
			GeneraryUsing.showToast(activity, gameId + " => gameid error");
			return 9;
		}
	}

	public static void openGuest(boolean isOPENGUEST) {
		PPSUserManager.setOPENGUEST(isOPENGUEST);
	}

	/**
	 * Sets the country for the whole process; choosing Taiwan makes both ppsAccountCenter
	 * overloads return 20 instead of opening the account centre.
	 */
	public static void setCountry(PPSPlatformConstans.Country country) {
		PPSPlatformConstans.defaultCountry = country;
	}

	/**
	 * ************************************************************************<br/>
	 * 设置是否debug
	 * */
	public static void setDebug(boolean isDebug) {
		PPSConfigManager.isDebug = isDebug;
	}

	/**
	 * While this is false, googlePlay returns 21 and handleGoogleBillingResult drops billing
	 * results, so it has to be set before purchases start.
	 */
	public static void setGoogleBilling(boolean isGoogleBillingVal) {
		PPSPaymetManager.isGoogleBilling = isGoogleBillingVal;
	}

	/**
	 * ************************************************************************<br/>
	 * 测试用：设置是否使用开发服务器
	 * */
	@Deprecated
	public static void setIsDevServerId(boolean isDev) {
		PPSConfigManager.setDev(isDev);
	}

	/**
	 * ************************************************************************<br/>
	 * 打开游戏上报
	 * */
	public static int startGame(Context context) {
		return PPSAdManager.startGame(context);
	}

	/**
	 * ************************************************************************<br/>
	 * 更新版本<br/>
	 * */
	public static int updateAppVersion(Activity activity, UpdateAppCallBackListener<Integer> callBackListener) {
		// A null listener is replaced with an empty one, so PPSUpdateManager receives a non-null
		// callback from this method.
		if (callBackListener != null) {
			return PPSUpdateManager.updateAppVersion(activity, callBackListener);
		} else {
			return PPSUpdateManager.updateAppVersion(activity, new UpdateAppCallBackListener<Integer>() {
				@Override
				public void asynCallBack(int retValue, Integer data) {
				}
			});
		}
	}

	public PPSPlatformListener getListener() {
		return PPSConfigManager.getListener();
	}

	/**
	 * ************************************************************************<br/>
	 * 得到当前登录的User<br/>
	 */
	public PPSUser getLoginUser() {

		return PPSGameLoginApi.getUser();
	}

	/**
	 * ************************************************************************<br/>
	 * 支付<br/>
	 */
	public int googlePlay(Activity activity, String productId, int pType, String extra, String price,
			String currency, PPSPlatformListener listener) {
		// With Google billing off this returns 21 without reaching PPSPaymetManager.
		if (PPSPaymetManager.isGoogleBilling)
			return PPSPaymetManager.googlePlay(activity, productId, pType, extra, price, currency, listener);
		else
			return 21;
	}

	/**
	 * ************************************************************************<br/>
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleGoogleBillingResult(int requestCode, int resultCode, Intent data) {
		if (PPSPaymetManager.isGoogleBilling)// 谷歌支付下处理支付结果
			PPSPaymetManager.handleGoogleBillingResult(requestCode, resultCode, data);
	}

	/*
	 * 如果已登录，初始化浮动界面
	 */
	public void initSlideBar(final Activity activity) {

		PPSUser user = getLoginUser();
		// Without a logged-in user the slide bar is not initialised and no update listener is
		// registered.
		if (user == null)
			return;

		String gameId = PPSUserManager.GAME_ID;// gameid

		// The auth cookie comes from PPSGameApiConfig rather than from the user object, so the
		// slide bar gets whatever cookie is held at the moment of this call.
		String gctoken = PPSGameApiConfig.getAuthCookie();
		String userid = user.uid;// 用户userId
		String username = user.name;// 用户名
		String mobile = user.phone;// 用户手机号
		boolean isGuest = PPSGameLoginApi.GUESTISLOGIN;// 是否游客身份
		String email = user.email;// 用户email
		String avatar = user.face;// 头像

		// The listener is registered before initSlideBar, so uid and token updates reported by the
		// slide bar are saved through GeneraryUsing.saveLoginUser using the activity passed to
		// this call.
		PPSGameSlidebar.getInstance().setOnupdateUserInfoListener(new PPSGameSlidebar.OnUpdateUserInfoListener() {

			@Override
			public void update(String uid, String token) {
				GeneraryUsing.saveLoginUser(activity, uid, token); // 存储账号
			}
		});
		PPSGameSlidebar.getInstance().initSlideBar(activity, gameId, gctoken, userid, username, mobile, isGuest, email,
				avatar);
	}

	/**
	 * ************************************************************************<br/>
	 * 当前是否存在登陆用户<br/>
	 */
	public boolean isLogin() {

		return PPSGameLoginApi.isLogin();// 判断是否已经有登录的用户
	}

	/**
	 * ************************************************************************<br/>
	 * 显示用户中心<br/>
	 */
	public int ppsAccountCenter(Activity activity, PPSPlatformListener listener) {
		// Taiwan blocks the account centre entirely with code 20, before PPSUserManager is called.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			return 20;
		}
		return PPSUserManager.ppsAccountCenter(activity, listener); // 用户中心界面
	}

	public int ppsAccountCenter(Activity activity, String roleId, String serverId, PPSPlatformListener listener) {
		// Same country check as the two-argument overload, so role and server ids are ignored
		// under Taiwan.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			return 20;
		}
		return PPSUserManager.ppsAccountCenter(activity, roleId, serverId, listener); // 用户中心界面
	}

	/**
	 * ************************************************************************<br/>
	 * 切换到登陆窗口<br/>
	 */
	public int ppsChangeAccount(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsChangeAccount(activity, listener); // 切换账号界面
	}

	/**
	 * ************************************************************************<br/>
	 * 游客登陆<br/>
	 */
	public int ppsGeustLogin(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsGeustLogin(activity, listener); // 游客登录
	}

	/**
	 * ************************************************************************<br/>
	 * 显示登陆界面<br/>
	 */
	public int ppsLogin(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsLogin(activity, listener); // 登录界面
	}

	/**
	 * ************************************************************************<br/>
	 * 退出<br/>
	 */
	public int ppsLogout(Activity activity, PPSPlatformListener listener) {
		return PPSUserManager.ppsLogout(activity, listener); // 退出用户
	}

	/**
	 * ************************************************************************<br/>
	 * 进入支付<br/>
	 */
	public int ppsPayment(Activity activity, int pType, String extra, String price, String wing,
			PPSPlatformListener listener) {
		return PPSPaymetManager.ppsPayment(activity, pType, extra, price, wing, listener);
	}

	public int ppsPayment(Activity activity, String extra, String price, final PPSPlatformListener listener) {
		return PPSPaymetManager.ppsPayment(activity, extra, price, listener);
	}

	public int ppsPayment(Activity activity, String productName, String gold, String price,
			final PPSPlatformListener listener) {
		return PPSPaymetManager.ppsPayment(activity, productName, gold, price, listener);
	}

	/**
	 * ************************************************************************<br/>
	 * 自动登录<br/>
	 */
	@Deprecated
	public int setDelayLogin(boolean delayLogin) {
		return PPSUserManager.setDelayLogin(delayLogin);
	}

	public int setDelayLogin(boolean delayLogin, int delaytime) {
		return PPSUserManager.setDelayLogin(delayLogin, delaytime);
	}

	/**
	 * ************************************************************************<br/>
	 * 设置接口
	 */
	public void setListener(PPSPlatformListener listener) {
		PPSConfigManager.setListener(listener);
	}

	/**
	 * ************************************************************************<br/>
	 * 设置用户中心界面是否显示“游戏内道具”<br/>
	 */
	public int setPruchaseIsHiddenInAccountCenter(boolean ishidden) {
		return PPSUserManager.setPruchaseIsHiddenInAccountCenter(ishidden);
	}

	/**
	 * ************************************************************************<br/>
	 * 角色Id和区服Id的设置<br/>
	 */
	public int setRoleIdAndServerId(Context context, String roleid, String serverid) {
		return PPSConfigManager.setRoleIdAndServerId(context, roleid, serverid);
	}

	/**
	 * ************************************************************************<br/>
	 * 设置注销完后是否显示 快速登录窗口<br/>
	 */
	public void setShowSwitchAccount(boolean showSwitchAccount) {
		PPSUserManager.setShowAutoLoginView(showSwitchAccount);
	}

}
