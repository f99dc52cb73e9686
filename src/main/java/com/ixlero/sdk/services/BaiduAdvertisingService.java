/*
 * Reports app events such as start, register, login and activate to a remote ad activation
 * endpoint as HTTP GETs that carry the package name and the device ID, and keeps a persistent
 * queue of events whose report did not get through. Constructing the service first replays every
 * queued event through postBaiduAdvertising and then empties the queue. Each report runs postData
 * on a shared cached thread pool. A non-200 response, an I/O failure or having no network appends
 * the op back into the queue, which is one SharedPreferences string joined with '∑'. Every
 * read-modify-write of that queue holds the class lock.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.util.GeneraryUsing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BaiduAdvertisingService {
	/*
	 * 百度广告服务
	 */
	
	/**
	 * 百度移动联盟ID
	 */
	private static final String BAIDU_U = "YOUR_BAIDU_UNION_ID";
	
	/**
	 * 激安接口地址
	 */
	private static final String BAIDUACTIVATIONURL = "http://mobads-logs.baidu.com/dz.zb";
	
	/**
	 * 执行激安接口的类型
	 */
	private static final String TYPE = "12";
	
	/**
	 * 百度广告：连接状态标签
	 */
	private static final String BAIDU_AD="baidu";
	
	/**
	 * 程序启动激活
	 */
	public static final String START = "start";
	/**
	 * 注册激活
	 */
	public static final String REGISTER = "register";
	/**
	 * 登录激活
	 */
	public static final String LOGIN = "login";
	/**
	 * 注册成功激活
	 */
	public static final String ACTIVATE = "activate";
	
	/**
	 * Used from pool threads for the device ID, the package name, the network check and the
	 * preferences, so it is held for the instance's whole life.
	 */
	private Context context;
	
	/**
	 * Static, so all instances share it; a cached pool creates threads on demand and reuses idle
	 * ones.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();
	
	public BaiduAdvertisingService(Context context){
		this.context=context;
		//先要补上没激活成功的值
		synchronized (BaiduAdvertisingService.class) {
			// Replayed posts are asynchronous, so the queue is cleared before their results
			// arrive, and a replay that fails again is re-added by its worker. For example, the
			// queue "start∑login" submits two tasks and saves "", and if login fails again the
			// queue becomes "login". Holding the class lock makes those re-adds wait until the
			// clear is written.
			List<String> adress = getAdress();
			if(adress!=null && adress.size()>0){
				for (String str : adress) {
					postBaiduAdvertising(str);
				}
				adress.clear();
				saveAdress(adress);
			}
		}
	}
	
	/**
	 * 提交到百度联盟接口
	 * 
	 * @param op  start：程序启动激活
	 * 			  register：注册激活
				  login：登录激活
				  activate：注册成功激活
	 */
	public int postBaiduAdvertising(final String op){
		// The Thread serves only as a Runnable whose run() executes on a pool thread; the returned
		// 0 never reflects the outcome.
		Thread thread = new Thread(){
			public void run() {
				postData(op);
			};
		};
		threadPool.execute(thread);
		return 0;
	}
	
	/**
	 * 激活百度广告
	 * @param op
	 */
	private void postData(String op){
		//1.先获取IMEI设备号（sn参数）
		String imei = getDeviceIMEI(context);
		//2.获取包名（pk参数）
		String url = BAIDUACTIVATIONURL;
		// The query carries type, u, the package as pk, the device ID as sn, a fixed st=2 and the
		// op, so an op of "login" ends with "&st=2&op=login".
		String pk = getPackageName(context);
		//3.组合激安url
		url = url+"?type="+TYPE+"&u="+BAIDU_U+"&pk="+pk+"&sn="+imei+"&st=2&op="+op;
		if(PPSConfigManager.isDebug)
			Log.i(BAIDU_AD, "baidu ad url:"+url);
		//4.执行激安接口
		//5.处理请求结果:失败或成功的处理
		if(GeneraryUsing.isNetworkAvailable(context)){
			HttpGet httpGet = new HttpGet(url);
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Only the connect timeout of 30 seconds is set; the read timeout keeps the client
				// default.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Only status 200 counts as success; any other status queues the op again.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					if(PPSConfigManager.isDebug)
						Log.i(BAIDU_AD, "baidu ad success！imei:"+imei+" pk:"+pk+" op:"+op);
				}else{
					if(PPSConfigManager.isDebug)
						Log.i(BAIDU_AD, "baidu ad faile！imei:"+imei+"pk:"+pk+" op:"+op);
					synchronized (BaiduAdvertisingService.class) {
						List<String> adress = getAdress();
						if(adress == null){
							return;
						}
						// Duplicates are kept, so two failed logins queue "login∑login" and both
						// are replayed.
						adress.add(op);
						saveAdress(adress);
					}
				}
			} catch (ClientProtocolException e) {
				// Protocol errors are only printed and not queued, and neither is any other
				// exception caught below.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// 连接失败（如主机不可达）也保存，下次补发
				synchronized (BaiduAdvertisingService.class) {
					List<String> adress = getAdress();
					adress.add(op);
					saveAdress(adress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			};
		}else{
			if(PPSConfigManager.isDebug)
				Log.i(BAIDU_AD, "not network，baidu ad faile！imei:"+imei+"pk:"+pk+" op:"+op);
			// With no network, no request is attempted and the op goes straight into the queue.
			synchronized (BaiduAdvertisingService.class) {
				List<String> adress = getAdress();
				if(adress == null){
					return;
				}
				adress.add(op);
				saveAdress(adress);
			}
		}
	}
	
	
	/**
	 * @Description: 获取手机IMEI
	 * @param context   上下文
	 * @return          IMEI号
	 */
	private String getDeviceIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device ID would appear as the text "null" in the sn parameter through string
		// concatenation.
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * 获取程序包名
	 */
	private String getPackageName(Context context){
		return context.getApplicationInfo().packageName;
	}
	
	/**
	 * 存储失败的链接
	 */
	private void saveAdress(List<String> alist){
		// The separator goes only between elements, so ["start","login"] becomes "start∑login". An
		// empty list stores "", which getAdress reads back as an empty list.
		String value = "";
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i < alist.size();i++){
			sb.append(alist.get(i));
			if(i != alist.size() -1){
				sb.append("∑");
			}
		}
		value = sb.toString();
		SharedPreferences baiduad = context.getSharedPreferences("baiduadvertisement",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = baiduad.edit();
		edit.putString("ppsbaidu", value);
		// commit writes synchronously, so the new value is persisted before the caller releases
		// the class lock.
		edit.commit();
	}
	
	/**
	 * 获取连接失败的集合
	 * @return
	 */
	private List<String> getAdress(){
		SharedPreferences baiduad = context.getSharedPreferences("baiduadvertisement",Context.MODE_PRIVATE);
		String str = baiduad.getString("ppsbaidu", "");
		List<String> list = new ArrayList<String>();
		// An empty stored value yields an empty list. The method always returns a new mutable
		// ArrayList, which callers add to and save.
		if(str.length() > 0){
			String[] strs = str.split("∑");
			if(strs.length > 0){
				for(String string : strs){
					list.add(string);
				}
				return list;
			}
		}
		return list;
	}
	
}
