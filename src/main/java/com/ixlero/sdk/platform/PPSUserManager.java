/*
 * Static entry points for the SDK's login, logout, account switching and account center; every
 * int-returning call gives 9 when PPSConfigManager reports the SDK is not initialized, and 10 once
 * its work is applied or scheduled. ppsLogin chooses guest, third-party or ordinary-user auto
 * login from data cached through GeneraryUsing. Each auto-login path either shows a PPSLoginDialog
 * with the cached credentials or falls back to PPSUserActivity. Static fields hold shared state:
 * isShowDelayLogin picks dialog or full screen, GAME_ID drives fast-login detection, and ROLE_ID,
 * SERVER_ID and DEV_SERVER_ID are filled by the account center.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSExitInfo;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSExitDialog;
import com.ixlero.sdk.widget.PPSLoginDialog;
import com.ixlero.sdk.widget.PPSProgressDialog;
import com.ixlero.sdk.widget.PPSRegisterDialog;

import java.util.List;

public class PPSUserManager {
   
	/**
	 * When true, each auto-login path shows a PPSLoginDialog with cached credentials; when false
	 * it opens PPSUserActivity instead. Written by setDelayLogin.
	 */
	private static boolean isShowDelayLogin = true;//是否显示自动登录的对话框

	private static boolean isShowAutoLoginView = true;//是否显示自动登录的视图


	/**
	 * Only stored here and read back through getDelayTime.
	 */
	private static int delayTime = 3;//延迟时间	

	/** 登录有关 */
	private static boolean OPENGUEST = true;// 默认是打开游客模式
    //自动第三方登录
    private static void autoThirdLogin(Activity mActivity) {
		// Auto third-party login needs the auto-login flag plus a non-empty stored login type and
		// cookie; otherwise the full login screen opens.
		boolean isLogin = GeneraryUsing.getIsAutoLogin(mActivity);
		String loginType = GeneraryUsing.getLoginType(mActivity);
		String cookie = GeneraryUsing.getCookie(mActivity);
		String userName = GeneraryUsing.getNickName(mActivity);

		if (isLogin && loginType != null && !"".equals(loginType)
				&& cookie != null && !"".equals(cookie)) {
			if(isShowDelayLogin){
				// The stored login type must be a decimal integer, since parseInt throws
				// NumberFormatException on anything else and nothing here catches it.
				int type = Integer.parseInt(loginType);
				
				PPSLoginDialog loginDialog=new PPSLoginDialog(mActivity, PPSResourcesUtil.getStyleId(mActivity, "PPSProgressDialog"));
				loginDialog.setThirdUserInfo(type, userName, cookie);
				loginDialog.show();

			}else{
				Intent intent = new Intent(mActivity, PPSUserActivity.class);
				mActivity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(mActivity, PPSUserActivity.class);
			mActivity.startActivity(intent);
		}
	}

	//自动普通用户登录
	private static void autoUserLogin(Activity mActivity) {
		boolean isLogin = GeneraryUsing.getIsAutoLogin(mActivity);
		// When no last user is stored, the name falls back to the cached "LastLoginName" entry.
		String userName = GeneraryUsing.getLastLoginUser(mActivity);//获取最后一次登录用户名
		boolean fastLogin = false;// 快速注册模式

		if (userName == null || "".equals(userName)) {

			userName = GeneraryUsing
					.getCacheDataByKey(mActivity, "LastLoginName");
			List<String> gameIds = GeneraryUsing
					.getFastLoginGameId(mActivity);
			// Fast-login mode is only possible on this fallback path, when the game-id list is
			// non-null and lacks GAME_ID; e.g. list ["10001"] with GAME_ID "10002" gives fastLogin
			// true.
			if (gameIds == null || gameIds.contains(GAME_ID)) {
				fastLogin = false;
			} else {
				fastLogin = true;
			}
		}
		if (isLogin && userName != null && !"".equals(userName)) {
			String password = GeneraryUsing.getPasswordByUsername(mActivity, userName);

			// A user with no saved password is treated as a phone-number account and handled by
			// phoneUserAutoLogin.
			if (TextUtils.isEmpty(password)) {
				//自动手机号码登录
				phoneUserAutoLogin(mActivity, userName, fastLogin);
			}else{
				if(isShowDelayLogin){
					
					// PPSLOGIN is the default dialog type; fast-login mode switches it to
					// FASTLOGIN.
					int dialogType = PPSGameApiConfig.PPSLOGIN;// 要弹出的对话框类型，如快速注册等
					if (fastLogin) {
						dialogType = PPSGameApiConfig.FASTLOGIN;
					} 
					PPSLoginDialog loginDialog=new PPSLoginDialog(mActivity, PPSResourcesUtil.getStyleId(mActivity, "PPSProgressDialog"));
					loginDialog.setUerInfo(dialogType,userName);
					loginDialog.show();
				}else{
					Intent intent = new Intent(mActivity, PPSUserActivity.class);
					mActivity.startActivity(intent);
				}
			}
		} else {
			//最后登录用户为空，并且为中国版
			if(TextUtils.isEmpty(userName) && PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China ){
				PPSRegisterDialog registerDialog=new PPSRegisterDialog(mActivity, PPSResourcesUtil.getStyleId(mActivity,"PPSProgressDialog"));
				try {
					registerDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(mActivity, PPSUserActivity.class);
					mActivity.startActivity(intent);
				}
			}else{
				Intent intent = new Intent(mActivity, PPSUserActivity.class);
				mActivity.startActivity(intent);
			}
		}
	}

	//自动手机号码登录
	private static void phoneUserAutoLogin(Activity mActivity, String userName, boolean fastLogin) {
		String mobileToken = GeneraryUsing
				.getMobileToken(mActivity);
		// The token must hold the user and secret joined by '&': "u&s" gives user "u" and secret
		// "s". A token with no '&' makes tokins[1] throw.
		if (mobileToken != null) {
			String user = "";
			String secret = "";
			String[] tokins = mobileToken.split("&");
			user = tokins[0];
			secret = tokins[1];
			//手机号存的用户名和上次登录用户名相等，自动登录
			if (userName.equals(user)) {
				if(isShowDelayLogin){
					// FASTPHONELOGIN or PHONELOGIN, mirroring the PPSLOGIN/FASTLOGIN choice for
					// password accounts.
					int dialogType = 0;// 要弹出的对话框类型，如快速注册等
					if (fastLogin) {
						dialogType = PPSGameApiConfig.FASTPHONELOGIN;
					} else {
						dialogType = PPSGameApiConfig.PHONELOGIN;
					}
	
					PPSLoginDialog loginDialog=new PPSLoginDialog(mActivity, PPSResourcesUtil.getStyleId(mActivity,"PPSProgressDialog"));
					loginDialog.setMobileUserInfo(dialogType, user, secret);
					loginDialog.show();
				}else{
					Intent intent = new Intent(mActivity, PPSUserActivity.class);
					mActivity.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(mActivity, PPSUserActivity.class);
				mActivity.startActivity(intent);
			}

		} else {
			Intent intent = new Intent(mActivity, PPSUserActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/** 游戏ID */
	public static String GAME_ID = "10002";

	/** 区服ID */
	public static String SERVER_ID = "";

	/** 测试环境区服ID，与SERVER_ID配合使用 */
	public static String DEV_SERVER_ID = "";
			
	/** 角色 ID */
	public static String ROLE_ID = "";
	
	/**
	 * 
	 * 设置是否显示自动登录对话框
	 * 
	 * @param isDelay
	 */
	public static int setDelayLogin(boolean isDelay) {
		// 9 means the SDK is not initialized and nothing changed; 10 means the flag was applied.
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			if(PPSConfigManager.isDebug){
				Log.i("pps-sdk", "setDelayLogin " + isDelay);
			}
			isShowDelayLogin = isDelay;	
			result = 10;	
		}
		
		return result;
	}
	/**
	 * 
	 * 设置是否显示自动登录视图
	 * @param isShowView
	 */
	public static void setShowAutoLoginView(boolean isShowView) {
		// Unlike setDelayLogin, this has no initialization check.
		isShowAutoLoginView =isShowView;				
	}
    /**
     * 是否显示自动登录的视图
     */
	public static boolean getShowAutoLoginView() {
		return isShowAutoLoginView;				
	}
	
	/**
	 * 
	 * 设置延迟 秒
	 * 
	 * @param isDelay
	 * @param delay
	 */
	public static int setDelayLogin(boolean isDelay, int delay) {
		// delayTime is written before the init check, so it keeps the new value even when 9 is
		// returned.
		delayTime= delay;
		return setDelayLogin( isDelay);	
	}

	/**
	 * 
	 * 将提现中心从账户隐藏(包括导航)
	 * 
	 * @param isHidden
	 */
	public static int setPruchaseIsHiddenInAccountCenter(boolean isHidden) {
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			if(PPSConfigManager.isDebug){
				Log.i(PPSPlatform.TAG, "setPruchaseIsHiddenInAccountCenter "+isHidden);
			}
			// The flag lives on PPSPaymetManager; the two ppsAccountCenter overloads overwrite it
			// each time they run.
			PPSPaymetManager.isHiddenPruchase = isHidden;
			result = 10;	
		}
		return result;
	}

	/**
	 * 
	 *游客登录
	 */
	public static int ppsGeustLogin(final Activity activity, final PPSPlatformListener listener) {
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			PPSConfigManager.setListener(listener);
			// On failure the progress dialog closes and the listener gets loginResult(0, null); on
			// success this callback only dismisses the dialog.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog","PPSLoginingDialog");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					PPSGameLoginApi.GuestAccountLogin(activity, new PPSGameApiListener<Object>() {

						@Override
						public void loadFailed(String msg) {
							dialog.dismiss();
							if(listener != null){
								listener.loginResult(0, null);
							}
						}

						@Override
						public void loadFinish(Object obj) {
							dialog.dismiss();
						}
					});		
				}
			});
			result = 10;	
		}
		return result;
	}
	
	/**
	 * 登录
	 */
	public static int ppsLogin(final Activity activity, final PPSPlatformListener listener) {
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			if(PPSConfigManager.isDebug){
				Log.i("pps-sdk", "ppsLogin");
			}
			// Listener registration and path choice both run on the UI thread. The guest flag is
			// checked first, then the third-party flag; otherwise ordinary auto login runs.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PPSConfigManager.setListener(listener);

					// 是否是游客登录
					if (GeneraryUsing.getGuestFlag(activity)) {
						// 游客登录
						ppsGeustLogin(activity,listener);
					} else if (GeneraryUsing.getIsThirdLogin(activity)) {
						// 说明存在第三方数据
						autoThirdLogin(activity);
					} else {
						// 普通用户自动登录
						autoUserLogin(activity);
					}
					
				}
			});
			result = 10;	
		}
		return result;
	}

	/**
	 * 退出登录，显示退出引导
	 */
	public static int ppsLogout(Activity activity ,PPSPlatformListener listener) {
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			if(PPSConfigManager.isDebug){
				Log.i("pps-sdk","ppsLogout");
			}
			PPSConfigManager.setListener(listener);
			// The listener must be registered before the exit guide starts, because the exit flow
			// may end in a logout.
			getExitGuide(activity);
			result = 10;	
		}
		return result;
	}
	
	/**
	 * Shows a progress dialog while exit info loads. On failure it logs the user out directly with
	 * a null listener. On success it shows PPSExitDialog on the UI thread.
	 */
	private static void getExitGuide(final Activity activity) {
		final Dialog dialog = PPSProgressDialog
				.createDialog(activity, "pps_payment_progress_dialog",
						"PPSExitDialog");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final String tag = PPSGameLogoutApi.getExitInfo(activity,
				new PPSGameApiListener<PPSExitInfo>() {
					@Override
					public void loadFailed(String msg) {
						dialog.dismiss();
						PPSGameLogoutApi.userLogout(activity, null);
					}

					@Override
					public void loadFinish(final PPSExitInfo info) {
						dialog.dismiss();
						// Skips the exit dialog when the activity is already closing, since the
						// dialog needs a live window.
						if (activity.isFinishing()) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final PPSExitDialog dialog = new PPSExitDialog(activity,
										PPSResourcesUtil.getStyleId(activity,
												"PPSExitDialog"));
								dialog.setActivity(activity,info);
								dialog.show();
							}
						});
					}
				});

		// Attached after the request starts because it needs the tag that getExitInfo returns, so
		// canceling the progress dialog can cancel that request.
		dialog.setOnCancelListener(new ExitCancelListener(activity,tag));
	}

	/**
	 * 切换账号：注销后打开登录界面
	 */
	public static int ppsChangeAccount(final Activity activity,
			final PPSPlatformListener listener) {
		
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			if(PPSConfigManager.isDebug){
				Log.i(PPSPlatform.TAG,"ppsChangeAccount");
			}
			// 未登录时不切换
			if(!PPSGameLoginApi.isLogin()){
				return 0;
			}
			PPSConfigManager.setListener(listener);

			// 关闭自动登录
			GeneraryUsing.setIsAutoLogin(activity,false);
			// 执行退出处理
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PPSGameLogoutApi.userLogout(activity, null);
					
					Intent intent = new Intent(activity,PPSUserActivity.class);
					activity.startActivity(intent);
				}
			});
			result = 10;	
		}
		return result;
	}

	/**
	 * Cancels the request identified by tag on the UI thread when the exit progress dialog is
	 * canceled.
	 */
	private static class ExitCancelListener implements DialogInterface.OnCancelListener {
		private final Activity activity;
		private final String tag;
		ExitCancelListener(Activity activity, String tag) {
			this.activity = activity;
			this.tag = tag;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PPSGameLoginApi.cancelRequest(activity, tag);
				}
			});
		}
	}

	/**
	 * 帐号中心入口
	 */
	public static int ppsAccountCenter(final Activity activity,String roleId, String serverId,
			PPSPlatformListener listener) {
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			if(PPSConfigManager.isDebug){
				Log.i(PPSPlatform.TAG, "ppsAccountCenter");
			}
			PPSConfigManager.setListener(listener);

			// 验证角色ID和区服ID
			try {

				// Order matters: a bad role id returns 5 and leaves ROLE_ID and the server ids
				// untouched. A bad server id returns 4 after ROLE_ID is already updated, and the
				// center is not opened.
				DataVerification.verifyRoleId(roleId);
				ROLE_ID = roleId;
				
				// In the dev setup the verified id goes to DEV_SERVER_ID and SERVER_ID is cleared;
				// otherwise the reverse.
				if(PPSConfigManager.verifyServerIdIsDev(activity)){
					SERVER_ID = "";
					DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				}else{
					DEV_SERVER_ID = "";
					SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				
				// With role and server ids, the purchase section stays visible; the two-argument
				// overload hides it. The inner call's result is ignored because initialization was
				// already checked.
				setPruchaseIsHiddenInAccountCenter(false);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity,PPSUserCenterActivity.class);
						activity.startActivity(intent);
					}
				});
				
				result = 10;	
			} catch (RoleIdException e2) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(activity,
						"ppsgame_payment_roleid_invalid"));
				result = 5;	
			} catch (ServerIdException e1) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(activity,
						"ppsgame_payment_serverid_invalid"));
				result = 4;	

			}
		}
		return result;
	}
	
	
	/**
	 * Opens the account center without touching ROLE_ID or the server ids, which keep their
	 * earlier values, and hides the purchase section.
	 */
	public static int ppsAccountCenter(final Activity activity,PPSPlatformListener listener) {
		int result = 9;
		if (PPSConfigManager.isInitSDK()) {
			if(PPSConfigManager.isDebug){
				Log.i(PPSPlatform.TAG, "ppsAccountCenter");
			}
			PPSConfigManager.setListener(listener);			
			
			setPruchaseIsHiddenInAccountCenter(true);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(activity,PPSUserCenterActivity.class);
					activity.startActivity(intent);
				}
			});
			result = 10;				
			
		}
		return result;
	}
	
	/**
	 * OPENGUEST is only stored and read here; none of the login paths in this class consult it.
	 */
	public static void setOPENGUEST(boolean open) {
		OPENGUEST= open ;
	}
	
	public static boolean getOPENGUEST() {
		return OPENGUEST ;
	}
	
	/**
	 * Reflects the last value passed to setDelayLogin(boolean, int), or 3 if it was never called.
	 */
	public static int getDelayTime() {
		return delayTime;
	}
	
}
