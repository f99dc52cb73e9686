/*
 * A background service that runs one of several jobs, chosen by the integer tag in each start
 * intent. Alarm ticks poll the server for push messages for one game. The per-game poll interval
 * and last-success time are kept in SharedPreferences. Unseen messages become up to two
 * notifications, the list is stored in SlidebarDB, and a per-game broadcast is sent. Tapping a
 * notification restarts this service with ACTION_MESSAGE, which opens a URL or the slidebar
 * activity. Other tags fire a plain GET or start apk and plugin downloads on background threads.
 */
package com.ixlero.sdk.slidebar.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.DateUtil;
import com.ixlero.sdk.slidebar.util.HttpUtils;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.LogUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.util.AsyncImageLoader;

import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "ServiceCast", "NewApi" })
@SuppressWarnings("deprecation")
public class PollingService extends Service {

	// Extra key whose int value picks the branch in onStartCommand. A missing key yields DEAFULT,
	// which falls to the no-op default case.
	public static final String INTENT_TAG = "INTENT_TAG";

	public static final int POLLING_MESSAGE = 0;
	public static final int ACTION_MESSAGE = 1;
	public static final int ACTION_POST = 2;
	public static final int ACTION_SLIDEBAR_APK = 3;
	public static final int ACTION_SLIDEBAR_PLUG = 4;
	public static final int DEAFULT = -1;

	// Fixed notification ids, so at most two push notifications are visible at once. A newer
	// message at the same list index replaces the older notification.
	public static final int notification_id_1 = 1000000;
	public static final int notification_id_2 = 2000000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isDowning = false;
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		LogUtil.e("轮询服务启动");
	}

	NotificationManager mNotificationManager;
	Notification mNotification;
	public static int NOTIFY_ID = 1110;
	// Set only by the apk download thread and checked only for ACTION_SLIDEBAR_APK, so a second
	// apk request is ignored while a download runs.
	public boolean isDowning = false;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent, which this
		// check skips.
		if (intent != null) {
			int tag = intent.getIntExtra(INTENT_TAG, DEAFULT);
			switch (tag) {
			case POLLING_MESSAGE:
			
				final String game_id = intent.getStringExtra("game_id");
				final String userId = intent.getStringExtra("userid");
				// Polling needs a game id; the user id may be null and is still sent.
				if (!StringUtil.isEmpty(game_id)) {
					try {
						getPollingMessge(game_id, userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case ACTION_MESSAGE:
				SlidebarGamePushSingleM mSlidebarGamePushSingleMInDo = (SlidebarGamePushSingleM) intent.getSerializableExtra("SlidebarGamePushSingleM");
				if (mSlidebarGamePushSingleMInDo != null) {
					try {
						doByMessage(mSlidebarGamePushSingleMInDo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case ACTION_POST:
				String postRes = intent.getStringExtra("postRes");
				post(postRes);
				break;
			case ACTION_SLIDEBAR_APK:
				// Both download branches do nothing on a 2G connection.
				if (!HttpUtils.is2Gnetwork(getApplicationContext())) {
					if (!isDowning) {
						final String apkUrl = intent.getStringExtra("apkUrl");
						final String apkmd5 = intent.getStringExtra("apkmd5");
						new Thread(new Runnable() {
							public void run() {
								isDowning = true;
								Utils.downPPSSlidebarApk(apkUrl, apkmd5, getApplicationContext());
								isDowning = false;
							}
						}).start();
					}
				}
				break;
			case ACTION_SLIDEBAR_PLUG:
				if (!HttpUtils.is2Gnetwork(getApplicationContext())) {
					final String url = intent.getStringExtra("url");
					final String name = intent.getStringExtra("name");
					final String md5 = intent.getStringExtra("md5");
					new Thread(new Runnable() {
						public void run() {
							Utils.downPPSSlidebarPlug(url, md5, name, getApplicationContext());
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
		return START_STICKY;
	}

	/***
	 * @param game_id
	 */
	private synchronized void getPollingMessge(final String game_id, final String userId) {
		// 得到该游戏最新消息的时间
		String lastUpdateTime = SlidebarDB.getInstance(getApplicationContext()).getLastUpdateTime(game_id);
		// A stored literal "null" is treated like an empty time, so the server receives an empty
		// "updated" value.
		if (StringUtil.isEmpty(lastUpdateTime) || "null".equals(lastUpdateTime)) {
			lastUpdateTime = "";
		}
		// 得到更新频率
		int updateFrequency = StringUtil.str2Int(getPushSharePreferences(getApplicationContext(), game_id).getString("updateFrequency", "0"));
		// 0 is also the default when no frequency is stored, so the fallback is 300 seconds.
		if (updateFrequency == 0) {
			updateFrequency = PollingAlarmManager.SCANTIME / 1000;
		}
		// 上次轮询的时间
		long lastrecordingTime = 0;

		// With no stored time the value stays 0, the elapsed seconds become very large, and a
		// request is made at once.
		try {
			lastrecordingTime = getPushSharePreferences(getApplicationContext(), game_id).getLong("lastrecordingTime", 0);
		} catch (Exception e) {
		}

		// 两次轮询操作时间间隔
		long current_at_seconds = ((System.currentTimeMillis()) - lastrecordingTime) / 1000;
		// Example: frequency 300, last success 240 s ago gives 240 < 300, so this tick sends no
		// request. Only successful responses update the time, so a failed poll is retried on the
		// next alarm.
		if (current_at_seconds >= updateFrequency) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("game_id", game_id);
			params.put("updated", lastUpdateTime);
			params.put("user_id", userId);
			String url;
			// The location query value is 1 when JianToFan.isFanTi returns true, otherwise 0.
			if (JianToFan.isFanTi(getApplicationContext())) {
				url = "https://api.example/api_sidebar/getsidebarmsg?location=1";
			} else {
				url = "https://api.example/api_sidebar/getsidebarmsg?location=0";
			}
			client.get(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(Throwable e) {

				}

				@SuppressLint("CommitPrefEdits")
				@Override
				public void onSuccess(JSONObject rsp) {
					// 记录本次轮询的时间
					getPushSharePreferences(getApplicationContext(), game_id).edit().putLong("lastrecordingTime", System.currentTimeMillis()).commit();
					// 请求成功
					final List<SlidebarGamePushSingleM> list = SlidebarGamePushSingleM.getSlidebarGamePushSingleMListFromJSONObject(rsp);
					// Preference writes, database lookups and inserts run off the callback thread.
					new Thread(new Runnable() {
						public void run() {
							if (list != null && list.size() > 0) {
								// 把最新的更新频率记录下来
								getPushSharePreferences(getApplicationContext(), game_id).edit().putString("updateFrequency", list.get(0).getFREQUENCY()).commit();
								// 最多显示两条通知
								int showSize = list.size();
								// Only the first two messages can notify; the loop index picks the
								// notification id.
								if (showSize > 2) {
									showSize = 2;
								}
								for (int i = 0; i < showSize; i++) {
									try {
										String message_ID = list.get(i).getMESSAGE_ID();
										String game_ID = list.get(i).getGAME_ID();
										// The check runs before insertMessageList. Once a message
										// is stored, later polls that return it again do not
										// notify for it a second time.
										boolean isExist = SlidebarDB.getInstance(getApplicationContext()).isMessageExist(message_ID, game_ID);
										if (!isExist) {
											creatNotification(list.get(i), i);
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
								// 保存到数据库
								SlidebarDB.getInstance(getApplicationContext()).insertMessageList(list);
								// The broadcast action ends with the game id, so only receivers
								// registered for this game get it.
								sendNewsMsgB(game_id);
							}
						}
					}).start();

				}

			});
		}

	}

	// Each game has its own preferences file named "pushdata" plus the game id.
	private SharedPreferences getPushSharePreferences(Context context, String game_id) {
		return context.getSharedPreferences("pushdata" + game_id, Context.MODE_APPEND);
	}

	private void sendNewsMsgB(String game_id) {
		Intent intent = new Intent();
		intent.setAction("com.ixlero.sdk.slidebar.news.msg" + game_id);
		sendBroadcast(intent);
	}

	// Fire-and-forget GET: the response handler is empty and exceptions are swallowed.
	private void post(String postRes) {
		if (!StringUtil.isEmpty(postRes)) {
			AsyncHttpClient mPost = new AsyncHttpClient();
			try {
				mPost.get(getApplicationContext(), postRes, new AsyncHttpResponseHandler() {
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 创建消息
	 * 
	 * @param mSlidebarGamePushSingleM
	 */

	@SuppressLint({ "NewApi", "InlinedApi" })
	private synchronized void creatNotification(final SlidebarGamePushSingleM mSlidebarGamePushSingleM, final int index) {
		if (mSlidebarGamePushSingleM != null) {
			// The icon is downloaded in doInBackground. onPostExecute runs on the main thread and
			// builds and posts the notification.
			new AsyncTask<Void, Void, Bitmap>() {
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap = null;
					try {
						Drawable drawable = AsyncImageLoader.loadImageFromUrl(mSlidebarGamePushSingleM.getICON_URL());
						if (drawable != null) {
							bitmap = AsyncImageLoader.drawableToBitmap(drawable);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return bitmap;
				};

				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					int notificationid_icon = PPSResourcesUtil.getDrawableId(getApplicationContext(), "notification_icon");
					String title = mSlidebarGamePushSingleM.getCONTENT();
					// 定义Notification的各种属性
					Notification notification = new Notification();
					notification.icon = notificationid_icon;
					notification.tickerText = title;
					notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除通知

					RemoteViews rv = new RemoteViews(getPackageName(), PPSResourcesUtil.getLayoutId(getApplicationContext(), "notification_view"));
					// If the icon could not be loaded, the bundled notification_icon drawable is
					// shown instead.
					if (result != null) {
						rv.setImageViewBitmap(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_icon"), result);
					} else {
						rv.setImageViewResource(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_icon"),
								PPSResourcesUtil.getDrawableId(getApplicationContext(), "notification_icon"));
					}
					rv.setTextViewText(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_title"), mSlidebarGamePushSingleM.getTITLE());
					rv.setTextViewText(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_text"), mSlidebarGamePushSingleM.getCONTENT());
					rv.setTextViewText(PPSResourcesUtil.getViewID(getApplicationContext(), "notifi_time"),
							DateUtil.format("MM-dd HH:mm", System.currentTimeMillis()));
					notification.contentView = rv; // 指定个性化视图
					Intent intent = new Intent(PollingService.this, PollingService.class);
					intent.putExtra(PollingService.INTENT_TAG, PollingService.ACTION_MESSAGE);
					intent.putExtra("SlidebarGamePushSingleM", mSlidebarGamePushSingleM);
					// Using the current time as the request code gives each notification its own
					// PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite the
					// earlier notification's message extra.
					notification.contentIntent = PendingIntent.getService(PollingService.this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
					if (index == 0) {
						mNotificationManager.notify(notification_id_1, notification);
					} else {
						mNotificationManager.notify(notification_id_2, notification);
					}

				};
			}.execute();
		}
	}

	/**
	 * 通知事件
	 */
	private void doByMessage(final SlidebarGamePushSingleM mSlidebarGamePushSingleM) {
		PostDataUtil.post(getApplicationContext(), "position", "15");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The intent carries game_id and message_id for either open type.
				if (mSlidebarGamePushSingleM != null) {
					Intent intent = new Intent();
					intent.putExtra("game_id", mSlidebarGamePushSingleM.getGAME_ID());
					intent.putExtra("message_id", mSlidebarGamePushSingleM.getMESSAGE_ID());

					// Open type "1" marks the message read and opens its click URL with
					// ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
					// service context.
					if ("1".endsWith(mSlidebarGamePushSingleM.getOPEN_TYPE())) {
						try {
							SlidebarDB.getInstance(getApplicationContext()).setMessageIsRead(mSlidebarGamePushSingleM.getMESSAGE_ID(), mSlidebarGamePushSingleM.getGAME_ID());
							intent.setAction(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(mSlidebarGamePushSingleM.getCLICK_URL());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							// This runs on a worker thread, so the toast is posted to the main
							// looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											getApplicationContext().getResources().getString(PPSResourcesUtil.getStringId(getApplicationContext(), "slidebar_notice_goto_brower")),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
					// Open type "2" opens the slidebar activity on the news fragment and does not
					// mark the message read here.
					if ("2".endsWith(mSlidebarGamePushSingleM.getOPEN_TYPE())) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(getApplicationContext(), PPSGameSlidebarCommonActivity.class);
						intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderNewsFragment_mark);
						startActivity(intent);
					}
				}
			}
		});
		thread.start();

	}

}
