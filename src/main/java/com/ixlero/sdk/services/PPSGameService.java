/*
 * A bound service whose handler reschedules itself every 5 seconds while a client is bound,
 * logging each tick. onBind starts the loop and onUnbind stops it; onBind returns null.
 */
package com.ixlero.sdk.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixlero.sdk.platform.PPSPlatform;

public class PPSGameService extends Service{

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(PPSPlatform.TAG, "handleMessage");
			// Clearing pending messages with the same what before reposting keeps at most one tick
			// queued.
			this.removeMessages(msg.what);
			Message message = new Message();
			message.what = 1;
			sendMessageDelayed(message, 5000);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(PPSPlatform.TAG, "onBind");
		Message message = new Message();
		message.what = 1;
		handler.sendMessageDelayed(message, 5000);
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(PPSPlatform.TAG, "onUnbind");
		// Stops the loop by removing the queued tick; without this, the handler would keep
		// reposting.
		handler.removeMessages(1);
		return super.onUnbind(intent);
	}
	
}
