/*
 * Keeps scheduled push messages delivered by start intents and, once a second, posts a status-bar
 * notification when one of them falls due. onStart appends each message to a static list shared by
 * all instances. A daemon Timer started in onCreate calls checkPushStatue, which compares the
 * first four entries with the current hour and stores the due message's text and title in fields
 * that showNotification then reads. When the list is empty, the check asks the game client to stop
 * the service using the last stored start intent.
 */
package com.android.shengame.ttsg.QPushAgent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.shengame.ttsg.GameClientZS;
import com.android.shengame.ttsg.pps.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CCNotifitionService extends Service
{
	
	/**
	 * Static, so queued messages outlive a single service instance; entries are only added here,
	 * never removed.
	 */
	static List<NotificationModel>mMessageList = new ArrayList<NotificationModel>();

    String TitleStr = "";

	String mmessage = "";

	Intent m_intent = null;

	GameClientZS m_client = null;
	
	public CCNotifitionService(){
		m_client = GameClientZS.mClient;
	}
	
	public CCNotifitionService(Context con) {
		
		m_client = GameClientZS.mClient;

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// The true argument makes the timer thread a daemon, so it does not keep the process
		// alive; it runs with no initial delay and a 1000 ms period.
		Timer pushTimer = new Timer(true);
		
		pushTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (checkPushStatue())
				{
					showNotification();
				}
			}
		}, 0, 1000); // 每1000毫秒刷新
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null)
		{
			// Kept so that checkPushStatue can later stop the service with the same intent.
			m_intent = intent; 
			
			NotificationModel nModel = (NotificationModel)intent.getSerializableExtra("com.android.shengame.ttsg.QPushAgent.message");
			
			mMessageList.add(nModel);  //保存推送数据
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
     
     public class PushThread implements Runnable{
		@Override
		public void run() {
			
				while(true)
				{
					try {
						Thread.sleep(1);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(checkPushStatue())
					   showNotification();
				}
		}


     }
	
	public boolean checkPushStatue() // 检查推送队列中的数据 是否有时间符合
	{
		boolean bPush = false;

		if (mMessageList == null)
		{
			return bPush;
		}

		int iSize = mMessageList.size();
		
		if(iSize > 0)
		{
		   long currentTime = System.currentTimeMillis(); //得到当前时间
		
		   Date date =new Date(currentTime);
		   
		   int nHour = 0;
		   int nMinutes = 0;
		   int nSecond = 0;
		
		   if(date!=null){
			  nHour = date.getHours();
			  nMinutes = date.getMinutes();
			  nSecond = date.getSeconds();
		   }
		   
		   // Only the first four queued entries are examined; any later ones are ignored.
		   int nSize = iSize;
		   if(nSize > 4)
		   {
			   nSize = 4; // 最多有4条数据
		   }
		   
		   for(int i = 0 ;  i < nSize ; i ++)
		   {
			   int nTime = mMessageList.get(i).getMark();
			 
			   // A message is due when its mark equals the current hour at exactly minute 0 and
			   // second 0; for example, mark 20 matches 20:00:00. If several entries match, the
			   // last one checked supplies the title and text.
			   if(nTime == nHour && nMinutes == 0 && nSecond == 0)  //每天同一个时间 及0秒的时候 执行推送
			   {
				    bPush = true;
				    mmessage = mMessageList.get(i).getMessage();
				    TitleStr = mMessageList.get(i).getTitleStr();
			   }
		   }
		   
		}else{
			    //没有推送信息时  停止这个服务
			    if(m_client != null)
			    {
			    	if(m_intent != null)
			    	{
			    		m_client.stopService(m_intent);
			    	}
			    }
		}
		
		return bPush ;
	}

	public void showNotification()
	{
		// 在Android进行通知处理，首先需要重系统哪里获得通知管理器NotificationManager，它是一个系统Service

		// 实例化通知栏
		Notification notification = new Notification(R.drawable.notification_icon, mmessage,System.currentTimeMillis()); 

		// 消息到的时候提示音 
		notification.defaults = Notification.DEFAULT_SOUND;

		// 设置通知的flag,比较常见的，比如点击一次就,自己主动断开 
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent it = new Intent(Intent.ACTION_MAIN);
		// Tapping the notification opens the game's launcher activity, resetting its task if
		// needed.
		it.setClassName(this, "com.android.shengame.ttsg.GameClientZS");
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pintent = PendingIntent.getActivity(CCNotifitionService.this, 0, it, 0);

		notification.setLatestEventInfo(CCNotifitionService.this, TitleStr,mmessage,pintent);  
		
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Android replaces a notification posted with the same id, so each due message overwrites
		// the previous one rather than stacking.
		mgr.notify(2130968576, notification); // 标志一下
	}
}
