/*
 * Shows the slidebar's function grid and opens the entry a user taps. On start, a worker thread
 * parses the list cached in shared preferences, then the server is asked for a newer list;
 * loadListData parses either JSON on its own thread, fills mlist and mMap, and hands the raw text
 * to the handler, which rebuilds the grid and stores any changed reply. A tap either loads a
 * downloaded plugin APK through DLPluginManager or launches or installs a standalone APK; if the
 * file is missing or stale, PollingService downloads it. NewsMsgReceive drives download progress
 * bars and the unread badge, and the static mcontext and newsMsgReceive let the static unregister
 * method work without an instance.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.FunctionitemAdapter;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.PlugInfo;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.plug.internal.DLIntent;
import com.ixlero.sdk.slidebar.plug.internal.DLPluginManager;
import com.ixlero.sdk.slidebar.plug.utils.DLUtils;
import com.ixlero.sdk.slidebar.service.PollingService;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.BadgeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidebarFunctionListFragment extends Fragment implements View.OnClickListener{

	RelativeLayout slidebar_message;

    LinearLayout functionlist;
    GridView gridview;
	RelativeLayout slidebar_custom;
	private BadgeView badgeView;
	 /**
	  * Replaced as a whole by loadListData; the grid adapter and the click listener both index
	  * into it by grid position.
	  */
	 private List<PlugInfo > mlist = new ArrayList<PlugInfo>(); 
	 /**
	  * Raw JSON of the list last stored in preferences, used to tell whether a newly parsed
	  * response differs from the stored one.
	  */
	 String LocationFunctionData;
	 /**
	  * Looks up a PlugInfo by its MODULE_PATH, the same key carried by download-progress
	  * broadcasts; entries from an earlier list stay unless a new entry has the same path.
	  */
	 private Map<String, PlugInfo> mMap = new HashMap<String, PlugInfo>();
	 
	 /**
	  * Static so that unregisterNewsMsgReceive can reach it; set to the hosting activity in
	  * onActivityCreated.
	  */
	 public static Context mcontext;
	 
	 /**
	  * Bound to the looper of the thread that constructs the fragment, so the worker threads in
	  * loadListData reach the grid through it.
	  */
	 Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 if (getActivity() == null) { return; }
			 FunctionitemAdapter madapter =new FunctionitemAdapter(getActivity(), mlist);
			 gridview.setAdapter(madapter);
			 Bundle b = msg.getData();
			 
			 String returnFunctionData = b.getString("response");
			 // Appending "" turns a null response into the text "null", so equals and isEmpty
			 // never get null. The cached list matches LocationFunctionData and is not rewritten;
			 // a server reply that differs is stored.
			 if (!LocationFunctionData
						.equals(returnFunctionData + "")
						&& !StringUtil.isEmpty(returnFunctionData + "")) {
					LocationFunctionData = returnFunctionData + "";
					try {
						JSONObject o = new JSONObject(LocationFunctionData);
						// getString throws if "last_updated" is absent, and then neither
						// preference is written, because both writes come after this line.
						String time = o.getString("last_updated");
						DataUtils.getSlidebarSharePreferences(getActivity(), User.getInstance().gameId).edit().putString(
								"last_updated", time).commit();
						DataUtils.getSlidebarSharePreferences(getActivity(), User.getInstance().gameId).edit().putString(
								"LocationFunctionData", LocationFunctionData).commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			 
			 // Set again on every message, so the listener always reads the current mlist.
			 gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Drops a tap on a position that no longer exists after mlist was replaced.
					if(position > mlist.size()-1){ return; }
					PlugInfo plugInfo = mlist.get(position);
					 actionForClick(plugInfo);
					
				}
			});
		 }
	 };
	 private void actionForClick(PlugInfo plugInfo){
		 if(plugInfo != null){
			 // Only the last segment of the module name is used, so a name like "a/b/foo" maps to
			 // ".../ppsslidebar/plug/foo.apk".
			 final String plugPath = Environment.getExternalStorageDirectory() + "/ppsslidebar/plug/" + new File(plugInfo.getMODULE_NAME()).getName() + ".apk";
			 // endsWith here holds when IS_PLUGIN is "1" and also when it is an empty string; any
			 // other value takes the standalone-APK path.
			 if("1".endsWith(plugInfo.getIS_PLUGIN())){
				 // a missing or outdated plugin is loaded only once its download has finished
				 if(!downPlug(plugInfo)){
					 startPlug(plugPath);
				 }
			 }else{
				 startApk(plugInfo,plugPath);
			 }
		 }
			
	 }
	
	 /**
	  * Returns true whenever the file must be fetched, whether or not a new download starts, and
	  * false only when the file exists and its MD5 matches.
	  */
	 private boolean downPlug(PlugInfo plugInfo){
		 final String plugPath = Environment.getExternalStorageDirectory() + "/ppsslidebar/plug/" + new File(plugInfo.getMODULE_NAME()).getName() + ".apk";
		 File plugFile = new File(plugPath);
		 // download only when the file is missing or its MD5 does not match
		 if(!plugFile.exists() || !plugInfo.getMD5().equalsIgnoreCase(Utils.getFileMD5(plugFile))){
				  // Each grid item's progress bar is tagged with its MODULE_PATH; a bar already
				  // above zero means a download is running, so repeated taps start no second
				  // service call.
				  ProgressBar pb = (ProgressBar)gridview.findViewWithTag(plugInfo.getMODULE_PATH());
				 if(pb == null || pb.getProgress() <= 0){
					if(pb != null){
					 pb.setVisibility(View.VISIBLE);
					}
					  Intent intent = new Intent();
						intent.setClass(mcontext, PollingService.class);
						intent.putExtra("url", plugInfo.getMODULE_PATH());
						intent.putExtra("md5", plugInfo.getMD5());
						intent.putExtra("name", plugInfo.getMODULE_NAME());
						intent.putExtra(PollingService.INTENT_TAG, PollingService.ACTION_SLIDEBAR_PLUG);
						mcontext.startService(intent);
				  }
				 return true;
		 }
		 return false;
	 }
	  /**
	   * Does nothing when the response is empty or does not parse to a list, so the grid keeps
	   * what it shows.
	   */
	  private void loadListData(final String response) {
		 new Thread(new Runnable() {
				@Override
				public void run() {
            		    if(!StringUtil.isEmpty(response)){
                    	 List<PlugInfo> list = PlugInfo.getPlugInfoListFromJSONArray(response);
             		  if (null != list) {
             		   System.out.println("list.size="+list.size());
             			 mlist = list;
             			 int size = mlist.size();
             			 for(int i=0 ;i<size;i++){
             				 String key =mlist.get(i).getMODULE_PATH();
             				 // With duplicate MODULE_PATH values the later entry wins.
             				 mMap.put(key, mlist.get(i));
             			 }
                          
                          Message message = new Message();
                          Bundle bundle = new Bundle();
                          bundle.putString("response", response);
                          message.setData(bundle);
                          handler.sendMessage(message);
                          return;
             		   	}
                    	}
				}
			}).start();
		 
		}   
	  private void loadListDataFromServer(){
		  final AsyncHttpClient httpClient = new AsyncHttpClient();		
			final RequestParams params = new RequestParams();
			// last_updated is the value saved from the previous accepted reply, or an empty string
			// on the first run.
			params.put("game_id", User.getInstance().gameId);
			params.put("user_id", User.getInstance().uid);
			String time = DataUtils.getSlidebarSharePreferences(getActivity(), User.getInstance().gameId).getString("last_updated", "");
			params.put("last_updated", time);
			httpClient.get("https://sidebar.example/api_sidebar/getmodules?updated=2014101515473", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							// The JSON object is turned back into text so the cached and the
							// fetched list share one parse path.
							loadListData(response + "");
						}
					});
		  
	  }
	public class NewsMsgReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				// The news action carries the game id as a suffix, so only this game's broadcasts
				// update the badge.
				if (action.equals("com.ixlero.sdk.slidebar.news.msg" + User.getInstance().gameId)) {
					setBadgeCount();
				}
				if(action.equals("com.ixlero.sdk.slidebar.functiondownpro.msg")){
		          int pro = intent.getIntExtra("pro", 0);
		          System.out.println("pro="+pro);
		         String down_url = intent.getStringExtra("down_url");
		         ProgressBar pb =  (ProgressBar) gridview.findViewWithTag(down_url);
		            if(pb != null){
		            	 // At 100 the bar and the update icon are hidden and the tap is replayed;
		            	 // downPlug now finds a file with a matching MD5, so the plugin starts.
		            	 if(pro == 100){
				        	  pb.setVisibility(View.INVISIBLE);
				        	  ImageView newicon = (ImageView) gridview.findViewWithTag(down_url+"update_icon");
				        	  if(newicon != null){
				        		  newicon.setVisibility(View.GONE);
				        	  }
				        	  PlugInfo plugInfo = mMap.get(down_url);
				        	  actionForClick(plugInfo);
				          }else{
				        	  pb.setVisibility(View.VISIBLE);
				        	  pb.setProgress(pro);  
				        	   
				          }	  
		            }  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
	}
	  @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// functionlist was inflated in onCreateView, which runs before this method.
			slidebar_message = (RelativeLayout) functionlist
					.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_message"));
			slidebar_custom = (RelativeLayout) functionlist
					.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_custom"));
			gridview = (GridView) functionlist.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_function_gridview"));
            slidebar_message.setOnClickListener(this);
            slidebar_custom.setOnClickListener(this);
            mcontext = getActivity();
            // Each new fragment replaces the shared static receiver, which onResume registers.
            newsMsgReceive = new NewsMsgReceive();
    		badgeView = new BadgeView(getActivity());
    		setBadgeCount();
    		badgeView.setTargetView(functionlist
					.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_message_icon")));
    	// Shows an empty grid at once, before either list arrives.
    	FunctionitemAdapter m =new FunctionitemAdapter(getActivity(), mlist);
		gridview.setAdapter(m);
		 new Thread(new Runnable() {
				@Override
				public void run() {
					LocationFunctionData = DataUtils.getSlidebarSharePreferences(getActivity(), User.getInstance().gameId).getString(
							"LocationFunctionData", "");
					loadListData(LocationFunctionData);
					// loopj answers on the asking thread's looper; this one has none (the answer would come on loopj's thread)
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							loadListDataFromServer();
						}
					});
				}}).start();
			
			
		}
		/**
		 * A no-op until onActivityCreated has built the badge view.
		 */
		private void setBadgeCount() {
			if (badgeView == null) {
				return;
			}
			
			int unReadNum = SlidebarDB.getInstance(getActivity()).getUnReadMessageNum(
					User.getInstance().gameId);
			
			if(unReadNum > 0){
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setBadgeCount(unReadNum);
			}else{
				badgeView.setVisibility(View.GONE);
			}
			

		}
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PPSGameSlidebarCommonActivity.class);
			// Only slidebar_message and slidebar_custom are given this listener; each branch picks
			// the fragment the common activity opens and posts its own position value.
			if(view == slidebar_message) {
				intent.putExtra("game_id",User.getInstance().gameId);
				intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderNewsFragment_mark);
				PostDataUtil.post(getActivity(), "position", "16");
			}
			if(view == slidebar_custom) {
				intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.SlidebarCustomFragment_mark);
				PostDataUtil.post(getActivity(), "position", "4");
			}
			startActivity(intent);
			getActivity().overridePendingTransition(PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"), PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated without a parent, so the root is attached by the fragment machinery and not
			// here.
			functionlist  = (LinearLayout) inflater.inflate(
					PPSResourcesUtil.getLayoutId(getActivity(), "slidebar_ppsgame_fragment_functionlist"),
					null);

			return functionlist ;
		}
		/**
		 * Static and shared by every instance; unregisterNewsMsgReceive uses it together with
		 * mcontext.
		 */
		static NewsMsgReceive newsMsgReceive;
		@Override
		public void onResume() {
			super.onResume();
			// Refreshes the badge for messages that arrived while the receiver was unregistered.
			setBadgeCount();
			registerNewsMsgReceive();
		}
		@Override
		public void onStop() {
			super.onStop();
			// Paired with the registration in onResume so the receiver is only active between
			// onResume and onStop.
			unregisterNewsMsgReceive();
		}
		public static void unregisterNewsMsgReceive(){
			try {
				if(newsMsgReceive!=null&&mcontext!=null){
					mcontext.unregisterReceiver(newsMsgReceive);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		public void registerNewsMsgReceive(){
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.ixlero.sdk.slidebar.news.msg" + User.getInstance().gameId);
				filter.addAction("com.ixlero.sdk.slidebar.functiondownpro.msg");
				// Failures are swallowed, so a failed registration only means no progress or badge
				// updates.
				mcontext.registerReceiver(newsMsgReceive, filter);
			} catch (Exception e) {}

		}
		private  void startPlug(String path){
			 try{	 
			PackageInfo packageInfo = DLUtils.getPackageInfo(getActivity(), path);
			
			if (packageInfo != null) {
				String className = "";
				if (packageInfo.activities != null
						&& packageInfo.activities.length > 0) {
					// The first declared activity is launched; an empty class name is passed when
					// the APK declares none.
					className = packageInfo.activities[0].name;
				}
				DLPluginManager dlManager = DLPluginManager.getInstance(getActivity());
				// The APK is loaded before its activity is started.
				dlManager.loadApk(path);
				dlManager.startPluginActivity(getActivity(),
						new DLIntent(packageInfo.packageName, className));
				getActivity().overridePendingTransition(
						PPSResourcesUtil.getAnimId(getActivity(),
								"sliderbar_ppsgame_activity_open_enter"),
						PPSResourcesUtil.getAnimId(getActivity(),
								"sliderbar_ppsgame_activity_close_exit"));

			}
			 }catch(Exception e){
			      e.printStackTrace();
			  }
		}
		private void startApk(PlugInfo plugInfo,final String path){
			if(plugInfo != null){
				final PackageManager pm = getActivity().getPackageManager();
				  // Reads the package name from the downloaded archive without installing it.
				  PackageInfo info = pm.getPackageArchiveInfo(path,
					            PackageManager.GET_ACTIVITIES);   
					    if(info != null){
					     String packageName = info.packageName;
					     boolean is_install =  Utils.isAppInstalled(getActivity(), packageName);
					     // An installed app is launched; otherwise a confirmation dialog offers to
					     // install the archive at path.
					     if(is_install){
					    	  Utils.launchApp(getActivity(), packageName);
					     }else{
					    	  AlertDialog dialog = new AlertDialog.Builder(getActivity())
							    .setTitle("提示")
							    .setMessage("你确定安装此插件吗？")
							    .setPositiveButton("是",  new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which){
					                	Utils.installNewApk(getActivity(), path);
					                }
							    })
							    .setNegativeButton("否", null).show(); 
					     }
					    }else{
					    	// An unreadable or missing archive is downloaded; the progress
					    	// broadcast at 100 replays the tap through actionForClick.
					    	downPlug(plugInfo);
					    }
			}
			
		}
    	
}
