/*
 * Shows a non-cancelable waiting dialog that logs a remembered account back in after a countdown,
 * unless the user taps the switch-account button first. Before showing it, a caller sets the login
 * type and identifiers through one of the three setters. onShow reads them, fills the labels and
 * posts a first message whose what code picks the request: 1 for password login, 2 for third-party
 * cookie lookup, 3 for phone registration result. The handler re-posts that message each second
 * until delayCount reaches zero, then calls the matching request method. The isDelayLogin flag,
 * shared by that path and onClick, stops a login after the user has switched away.
 */
package com.ixlero.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSLoginDialog extends Dialog implements View.OnClickListener {

	private Activity context;
	
	/**
	 * Login type code; onShow compares it with the PPSGameApiConfig constants, and each request
	 * sends it on.
	 */
	private int type;
	
	private String userName;
	/**
	 * Only setThirdUserInfo sets this, and only getUserInfo reads it.
	 */
	private String loginCookie;
	/**
	 * Only setMobileUserInfo sets this, and only getPhoneUpRegisterResult reads it.
	 */
	private String mobileToken;
	
	private TextView currentAccount;
	private TextView accountType;
	private TextView waitTime;
	private Button changeAccountLogin;
	/**
	 * Number of one-second ticks left before the request fires; onShow reloads it from
	 * PPSUserManager.getDelayTime() on every show.
	 */
	private int delayCount = 0;
	/**
	 * True from onShow until the user taps switch account; each request method checks it first, so
	 * a message that is still queued after the switch does nothing.
	 */
	private boolean isDelayLogin;

	/**
	 * Runs the countdown on the thread that constructed the dialog. With a delay of 3, the first
	 * message runs at once and drops the count to 2. Re-posts at 1 s and 2 s drop it to 0, and the
	 * one at 3 s calls the request, so login starts about delayCount seconds after showing.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
				if(delayCount > 0){
					waitTime.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_checkuserid"));
					delayCount --;
					// A new Message is built because the looper recycles the one being handled
					// once handleMessage returns; obj is carried over unchanged.
					Message mdMessage = new Message();
					mdMessage.what  = 1;
					mdMessage.obj = msg.obj;
					handler.sendMessageDelayed(mdMessage, 1000);
				}else{
					dealAutoLogin(msg);
					// Drops any code-1 messages still queued, so no further ticks follow the
					// login.
					handler.removeMessages(1);
				}
			}else if(msg.what == 2){
				if(delayCount > 0){
					waitTime.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_checkuserid"));
					delayCount --;
					Message mdMessage = new Message();
					mdMessage.what  = 2;
					mdMessage.obj = msg.obj;
					handler.sendMessageDelayed(mdMessage, 1000);
				}else{
					getUserInfo(msg);
					handler.removeMessages(2);
				}
			}else if(msg.what == 3){
				if(delayCount > 0){
					waitTime.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_checkuserid"));
					delayCount --;
					Message mdMessage = new Message();
					mdMessage.what  = 3;
					mdMessage.obj = msg.obj;
					handler.sendMessageDelayed(mdMessage, 1000);
				}else{
					getPhoneUpRegisterResult();
					handler.removeMessages(3);
				}
			}
		}
		
	};

	/**
	 * 
	 * 自动登录
	 */
	private void dealAutoLogin(Message msg){
		if(isDelayLogin){
			if(PPSConfigManager.isDebug){
				Log.i("pps-sdk", "autoLogin");
			}
			// The stored password for this user name, which is sent with the login request.
			String cachePw = GeneraryUsing.getPasswordByUsername(context,this.userName);
			// Without a network the request is not attempted: the dialog closes, a toast explains
			// why and the user account screen opens.
			if(!GeneraryUsing.isNetworkAvailable(context)){ 
				dismiss();
				GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_net_invalid"));
				Intent intent = new Intent(context,PPSUserActivity.class);
				context.startActivity(intent);
			}else{
				waitTime.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_voluntary"));
				// Hidden once the request starts, so accounts cannot be switched mid-login.
				changeAccountLogin.setVisibility(View.GONE);
				PPSGameLoginApi.userLogin(context, userName,
						cachePw, this.type, new PPSGameApiListener<Object>() {

							@Override
							public void loadFailed(String s) {
								// On failure the dialog closes, the returned message is shown as a
								// toast and the platform listener gets result 0 with no data; on
								// success the dialog only closes.
								dismiss();
								GeneraryUsing.showToast(context, s);
								PPSPlatform.getInstance().getListener().loginResult(0, null);
							}

							@Override
							public void loadFinish(Object hm) {
								dismiss();
							}
						});
			}
		}
	}
	/**
	 * 获取第三方用户信息
	 */
	private void getUserInfo(Message msg) {
		if(isDelayLogin){
			waitTime.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_voluntary"));
			changeAccountLogin.setVisibility(View.GONE);
			// Third-party types resume by sending the stored login cookie instead of a password;
			// results are handled as in dealAutoLogin.
			PPSGameLoginApi.getThirdLoginInfoByCookie(context, this.type, loginCookie, new PPSGameApiListener<Object>() {

				@Override
				public void loadFailed(String s) {
					dismiss();
					GeneraryUsing.showToast(context, s);
					PPSPlatform.getInstance().getListener().loginResult(0, null);
				}

				@Override
				public void loadFinish(Object hm) {
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Centres the window and sizes it to a share of the screen. A portrait 1080x1920 display gives
	 * 918x960 (85% by 50%); a landscape 1920x1080 display gives 1152x810 (60% by 75%).
	 */
	private void initDialogSize() {
		Display dis = context.getWindowManager().getDefaultDisplay();
		Window wm = this.getWindow();
		WindowManager.LayoutParams params = wm.getAttributes();
		wm.setGravity(Gravity.CENTER);

		if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			Log.d(PPSPlatform.TAG,"竖屏");
			params.width =(int)(dis.getWidth()*0.85);
			params.height = (int)(dis.getHeight()*0.50);
		}else{
			params.width =(int)(dis.getWidth()*0.6);
			Log.d(PPSPlatform.TAG,"横屏");
			params.height = (int)(dis.getHeight()*0.75);
		}
		wm.setAttributes(params);
	}
	
	/**
	 * 轮询手机号注册结果
	 */
	public void getPhoneUpRegisterResult(){
		// Phone types send the stored mobile token to fetch the registration result; though
		// public, it still does nothing unless isDelayLogin is set.
		if(isDelayLogin){
			waitTime.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_voluntary"));
			changeAccountLogin.setVisibility(View.GONE);
			PPSGameRegisterApi.getPhoneUpRegisterResult(context, this.type, mobileToken, new PPSGameApiListener<Object>() {

				@Override
				public void loadFailed(String s) {
					dismiss();
					GeneraryUsing.showToast(context, s);
					PPSPlatform.getInstance().getListener().loginResult(0, null);
				}

				@Override
				public void loadFinish(Object hm) {
					dismiss();
				}
			});
		}
	}

	/**
	 * 切换用户
	 */
	@Override
	public void onClick(View v) {
		// Cleared before dismissing, so a late tick cannot start a login after the user picked
		// another account.
		isDelayLogin = false;
		dismiss();
		Intent intent = new Intent(context,PPSUserActivity.class);
		context.startActivity(intent);
		// All three codes are removed because this method does not track which one is pending.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
	}

	public PPSLoginDialog(Activity context) {
		super(context);
		this.context = context;
	}


	public PPSLoginDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "pps_login_dialog"));
		initDialogSize();
		
		currentAccount = (TextView)findViewById(PPSResourcesUtil.getViewID(context,"ppsgame_current_account"));
		accountType = (TextView)findViewById(PPSResourcesUtil.getViewID(context,"ppsgame_account_type"));
		waitTime = (TextView)findViewById(PPSResourcesUtil.getViewID(context,"ppsgame_wait_time"));
		
		
		changeAccountLogin = (Button)findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_change_user"));
		changeAccountLogin.setOnClickListener(this);
		
		// The dialog closes only through dismiss calls in this class, never through back or
		// outside touches.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				delayCount = PPSUserManager.getDelayTime();
				isDelayLogin = true;//防止取消了登录之后还在自动登录
				
				Message msg = new Message();
				// A type matching none of the cases leaves msg.what at 0; the handler ignores
				// that, so no request is made.
				switch (type) {
				case PPSGameApiConfig.PPSLOGIN:
				case PPSGameApiConfig.FASTLOGIN://账号登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_iqiyi"));
					msg.what = 1;
					msg.obj = userName;
					break;
				// Each third-party type shows its own account label and shares code 2, the cookie
				// lookup.
				case PPSGameApiConfig.BAIDULOGIN://百度登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_baidu"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.SINALOGIN://新浪登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_sina"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.RENRENLOGIN://人人登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_rr"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.TENGXUNLOGIN://腾讯微博登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_tencent"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.ZHIFUBAOLOGIN://支付宝登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_zhifubao"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.KAIXINLOGIN://开心网登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_kaixin"));
					msg.what = 2;
					break;
				case PPSGameApiConfig.FACEBOOKLOGIN://fb登录
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_fb"));
					msg.what = 2;
					break;
				// Phone login and fast phone login use code 3, the registration-result lookup.
				case PPSGameApiConfig.PHONELOGIN:
				case PPSGameApiConfig.FASTPHONELOGIN://手机登录与注册
					currentAccount.setText(userName);
					accountType.setText(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_account_iqiyi"));
					msg.what = 3;
					msg.obj = userName;
					break;
				}
				
				handler.sendMessage(msg);
			}
		});
		
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
	}
	
	/**
	 * Starts the loading animation on gaining focus; the image's background must be an
	 * AnimationDrawable, or the cast throws.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			ImageView imageView = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_loading_image"));
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
		}
	}

	/**
	 * 手机号
	 * @param type
	 * @param userName
	 * @param mobileToken
	 */
	public void setMobileUserInfo(int type,String userName,String mobileToken){
		// For phone types; call it before show, since onShow reads these fields.
		this.type = type;
		this.userName = userName;
		this.mobileToken = mobileToken;
	}
	

	/**
	 * 第三方
	 * @param type
	 * @param userName
	 * @param loginCookie
	 */
	public void setThirdUserInfo(int type,String userName,String loginCookie){
		this.type = type;
		this.userName = userName;
		this.loginCookie = loginCookie;
	}
	
	/**
	 * For password-based types; dealAutoLogin looks up the password by this name when it runs.
	 */
	public void setUerInfo(int type,String userName){
		this.type = type;
	    this.userName = userName;
	}

}
