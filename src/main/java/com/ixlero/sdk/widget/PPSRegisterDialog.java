/*
 * Offers three choices: phone registration by SMS, normal login or the user agreement. onCreate
 * registers an SMBroadcast receiver built with this class's handler, and the dismiss listener
 * unregisters it. With a SIM present, register shows a progress dialog and requests a registration
 * number. A SENT_SMS_SUCCESS message then carries a mobile token to getPhoneUpRegisterResult. Each
 * failure along the way hides the progress and falls back to the registration screen.
 */
package com.ixlero.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.widget.TextView;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.broadcast.SMBroadcast;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSRegisterDialog extends Dialog implements View.OnClickListener{

	private Activity context;

	private SMBroadcast mSMSReceiver;

	private Button normalLoginBtn;
	private Button registerBtn;
	private TextView agreeBtn;
	/**
	 * Progress dialog that showDialog creates on first use and reuses after that.
	 */
	private PPSProgressDialog dialog;
	
	
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==SMBroadcast.SENT_SMS_SUCCESS){
				// The token arrives as the message obj and is passed as is to the result query.
				String mobileToken = (String) msg.obj;
				getPhoneUpRegisterResult(mobileToken);
			}else if(msg.what==SMBroadcast.SENT_SMS_FAILE){
				hiddenDialog();
				redirectRegister();
			}
		};
	};
	
	/**
	 * Does nothing when no progress dialog exists or it is already hidden.
	 */
	private void hiddenDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * Same sizing as the login dialog: 85% by 50% of the screen in portrait, 60% by 75% in
	 * landscape.
	 */
	private void initDialogSize() {
		Display dis = context.getWindowManager().getDefaultDisplay();
		Window wm = this.getWindow();
		WindowManager.LayoutParams params = wm.getAttributes();
		wm.setGravity(Gravity.CENTER);

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(PPSPlatform.TAG, "竖屏");
			params.width = (int) (dis.getWidth() * 0.85);
			params.height = (int) (dis.getHeight() * 0.50);
		} else {
			params.width = (int) (dis.getWidth() * 0.6);
			Log.d(PPSPlatform.TAG, "横屏");
			params.height = (int) (dis.getHeight() * 0.75);
		}

		wm.setAttributes(params);
	}

	/**
	 * Opens the user activity with register=true, then dismisses, which also unregisters the SMS
	 * receiver through the dismiss listener.
	 */
	private void redirectRegister(){
		Intent intent = new Intent(context,PPSUserActivity.class);
		intent.putExtra("register",true);
		context.startActivity(intent);
		dismiss();
	}
	
	/**
	 * 显示进度提示
	 * 
	 * @param text
	 */
	private void showDialog(String text) {
		if (dialog == null) {
			dialog = PPSProgressDialog.createDialog(context,"pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(text);
		// Any exception from show is printed and not rethrown, so the caller carries on.
		try {
			if (!dialog.isShowing())
				dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 轮询手机号注册结果
	 */
	public void getPhoneUpRegisterResult(String mobileToken){
		showDialog(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_loading"));
		// Queried with the phone-registration type. On success both the progress and this dialog
		// close; on failure the user goes to the registration screen.
		PPSGameRegisterApi.getPhoneUpRegisterResult(context,PPSGameApiConfig.PHONEREGISTE, mobileToken, new PPSGameApiListener<Object>() {

			@Override
			public void loadFailed(String s) {
				hiddenDialog();
				GeneraryUsing.showToast(context, s);
				redirectRegister();
			}

			@Override
			public void loadFinish(Object hm) {
				hiddenDialog();
				dismiss();
			}
		});
	}

	public PPSRegisterDialog(Activity context) {
		super(context);
		this.context = context;
	}

	public PPSRegisterDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if(normalLoginBtn.getId()==v.getId()){
			Intent intent = new Intent(context,PPSUserActivity.class);
			context.startActivity(intent);
			dismiss();
		}else if(registerBtn.getId() == v.getId()){
			registerAction();
		}else if(agreeBtn.getId() == v.getId()){
			// The agreement screen opens over this dialog, which stays open.
			Intent intent = new Intent(context,PPSUserActivity.class);
			intent.putExtra("type", PPSUserActivity.ARGEEMENT);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "pps_register_dialog"));
		initDialogSize();
		
		registerBtn = (Button)findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_register_btn"));
		registerBtn.setOnClickListener(this);
		normalLoginBtn = (Button)findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_normal_login"));
		normalLoginBtn.setOnClickListener(this);
		agreeBtn = (TextView)findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_register_agress"));
		agreeBtn.setOnClickListener(this);
		
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		
		// Dismissal is the only point where the receiver registered below is unregistered.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(mSMSReceiver!=null){
					context.unregisterReceiver(mSMSReceiver);
				}
			}
		});
		
		mSMSReceiver = new SMBroadcast(handler);  
        IntentFilter filter = new IntentFilter();  
        filter.addAction(SMBroadcast.SENT_SMS_ACTION);  
        filter.addAction(SMBroadcast.SENT_SMS_DELIVERY);  
        context.registerReceiver(mSMSReceiver, filter);  		
	}	
	
	public void registerAction() {
		// Without a SIM the SMS path is skipped and the user goes straight to the registration
		// screen.
		if(DeviceInfo.isInstallSim(context)){
			showDialog(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_dialog_loading"));
			PPSGameRegisterApi.getCellphoneUpRegisterNumber(context, new PPSGameApiListener<Object>() {

				@Override
				public void loadFailed(String s) {
					hiddenDialog();
					GeneraryUsing.showToast(context, s);
					redirectRegister();
				}

				// Nothing happens here on success; the flow resumes when a SENT_SMS_SUCCESS
				// message reaches the handler.
				@Override
				public void loadFinish(Object hm) {
				}
			});
		}else{
			redirectRegister();
		}
	}


}
