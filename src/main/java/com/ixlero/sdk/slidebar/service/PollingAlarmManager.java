/*
 * Schedules and cancels a repeating alarm that starts PollingService with the polling tag and the
 * current User's game id and uid. A single lazily created instance keeps the context from the
 * first getInstance call. Start cancels any earlier alarm before registering a new one. Stop can
 * cancel it without the extras because PendingIntent matching ignores extras, and both use the
 * same target class and request code 0.
 */
package com.ixlero.sdk.slidebar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.LogUtil;

public class PollingAlarmManager {

	/**
	 * Repeat interval in milliseconds: 1000 * 60 * 5 = 300000, five minutes. PollingService
	 * divides it by 1000 to get its default poll interval of 300 seconds.
	 */
	public static final int SCANTIME = 1000 * 60 * 5;

	static PollingAlarmManager mPollingAlarmManager;
	static Context mContext;
	private static boolean isOpen = true;

	private PollingAlarmManager() {
	}

	public static PollingAlarmManager getInstance(Context context) {
		if (mPollingAlarmManager == null) {
			mPollingAlarmManager = new PollingAlarmManager();
			mContext = context;
		}
		return mPollingAlarmManager;
	}

	public  void startPollingService() {
		if (isOpen) {
			try {
				stopPollingService();
				AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				Intent alarmIntent = new Intent();
				alarmIntent.setClass(mContext, PollingService.class);
				alarmIntent.putExtra(PollingService.INTENT_TAG, PollingService.POLLING_MESSAGE);
				alarmIntent.putExtra("game_id", User.getInstance().gameId);
				alarmIntent.putExtra("userid", User.getInstance().uid);
				// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the
				// alarm carries the current game id and uid.
				PendingIntent mPendingIntent = PendingIntent.getService(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				long sync = SystemClock.elapsedRealtime();
				mgr.cancel(mPendingIntent);
				mgr.setRepeating(AlarmManager.RTC, sync, SCANTIME, mPendingIntent);
				LogUtil.e("开启推送轮询");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopPollingService() {
		if (isOpen) {
			try {
				AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				Intent alarmIntent = new Intent();
				alarmIntent.setClass(mContext, PollingService.class);
				PendingIntent mPendingIntent = PendingIntent.getService(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mgr.cancel(mPendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
