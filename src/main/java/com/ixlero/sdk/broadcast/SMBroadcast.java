/*
 * Receives the sent-SMS result broadcast and turns it into a message on the handler given at
 * construction. On success, the "mobileToken" extra rides as msg.obj on a SENT_SMS_SUCCESS message
 * delayed by DELAY_TIME. Any other result code posts SENT_SMS_FAILE at once. Pending messages of
 * the same kind are removed first, so only the newest one stays queued.
 */
package com.ixlero.sdk.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlero.sdk.platform.PPSPlatform;

/**
 * 短信发送结果广播
 */
public class SMBroadcast extends BroadcastReceiver {
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public static final String SENT_SMS_DELIVERY = "SENT_SMS_DELIVERY";
	public static final int SENT_SMS_SUCCESS = 1;
	public static final int SENT_SMS_FAILE = 2;
	private static final int DELAY_TIME = 5000;   //发送短信到获得token的等待时间
	private Handler handler;
	
	public SMBroadcast(Handler handler) {
		this.handler = handler;
	}

	public void onReceive(Context context, Intent intent) {
		if (SENT_SMS_ACTION.equals(intent.getAction())) {
			Message msg = handler.obtainMessage();
			// The result code comes from whoever sent the SMS; every value other than RESULT_OK
			// counts as a failure.
			switch (getResultCode()) {
			case Activity.RESULT_OK: {
				Log.d(PPSPlatform.TAG, "Send Message to success!");
				msg.obj = intent.getStringExtra("mobileToken");
				msg.what = SENT_SMS_SUCCESS;
				// A second success within five seconds cancels the first, so the handler sees one
				// success, five seconds after the last result.
				handler.removeMessages(SENT_SMS_SUCCESS);
				handler.sendMessageDelayed(msg, DELAY_TIME);
				break;
			}
			default: {
				Log.d(PPSPlatform.TAG, "Send Message to fail! code = " + getResultCode());
				msg.what = SENT_SMS_FAILE;
				handler.removeMessages(SENT_SMS_FAILE);
				handler.sendMessage(msg);
				break;
			}
			}
		}
	}
}
