/*
 * Launch activity that hands the app's lifecycle to IXProxy. onCreate registers the application
 * and this activity, installs a login listener that only logs results, then starts login. Resume,
 * pause and activity results are forwarded to the proxy. The back key runs the proxy's exit flow
 * instead of finishing directly.
 */
package com.android.shengame.ttsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;

/**
 * 游戏启动Activity：初始化SDK并登录，转发生命周期，返回键走SDK退出流程
 */
public class GameClientZS extends Activity {

	private static final String TAG = "GameClientZS";

	/** 当前游戏Activity，推送服务用它停止自己 */
	public static GameClientZS mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static and overwritten only by the next onCreate, so it keeps pointing at the last
		// created instance even after that one finishes.
		mClient = this;

		IXProxy.getInstance().applicationCreate(getApplication());
		IXProxy.getInstance().launchActivityCreate(this);

		IXProxy.getInstance().setUserActionListener(new IXUserActionListener() {
			@Override
			public void onLoginSuccess(IXUser user) {
				Log.i(TAG, "login success: " + user.getChannel() + " " + user.getChannelUserId() + " "
						+ user.getChannelUserName());
			}

			@Override
			public void onLoginFail(String reason) {
				Log.i(TAG, "login fail: " + reason);
			}

			@Override
			public void onLoginOut() {
				Log.i(TAG, "logout");
			}
		});
		IXProxy.getInstance().userLogin(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IXProxy.getInstance().activityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IXProxy.getInstance().activityPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IXProxy.getInstance().activityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity closes only when the proxy invokes
		// onExit; showGameExitDialog is ignored and the game shows no dialog of its own.
		IXProxy.getInstance().applicationExit(this, new IXAppExitListener() {
			@Override
			public void onExit(Activity activity, boolean showGameExitDialog) {
				activity.finish();
			}
		});
	}
}
