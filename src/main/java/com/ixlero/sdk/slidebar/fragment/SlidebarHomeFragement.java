/*
 * Builds a tabbed ViewPager whose tabs come from a comma-separated list of menu codes held by the
 * shared User. onCreateView first restores the User and the starting tab from the hosting
 * activity's intent, then fills the parallel lists title and list, which the inner adapter serves
 * by position. fragment_index maps each code to its tab position, so goFacebookFans can tell when
 * the forum tab is shown. A receiver registered in onCreate and removed in onDestroy, together
 * with onResume, calls showUpdateBtn, which posts its work to the handler created in onCreateView.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.util.VersionFunctionManager;
import com.ixlero.sdk.slidebar.viewpagerindicator.TabPageIndicator;
import com.ixlero.sdk.slidebar.viewpagerindicator.ViewPagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目前用viewpager tab 加 fragmet 来完成页面加载
 * 
 */
public class SlidebarHomeFragement extends Fragment {

	/**
	 * list and title are parallel: entry i of each describes tab i, and the adapter reads both
	 * with the same position, so they are always added together.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private List<String> title = new ArrayList<String>();
	View view;
	ViewPagerCompat pager;
	Button update;

	/*
	 * menu列表标识
	 */
	public static final int forum_mark = 2;

	/**
	 * Each mark is compared as its decimal string against the split entries of sliderBarTitleStr,
	 * so the code "3" opens the gift tab.
	 */
	public static final int gift_mark = 3;

	public static final int hide_mark = 4;

	public static final int custom_mark = 5;

	public static final int account_mark = 6;//账户中心

	public static final int functionList_mark = 7;

	/**
	 * Tab to show first; it comes from the intent extra "index" (default 0) and is then updated on
	 * each page selection.
	 */
	public int index = 0;
	//打开fragment后获取里面的数据
	public SlidebarForumFragment mSlidebarForumFragment = null;

	public SlidebarGiftFragment mSlidebarGiftFragment = null;

	public SlidebarAccountFragment mSlidebarAccountFragment = null;

	public SlidebarCustomFragment mSlidebarCustomFragment = null;

	public SlidebarFunctionListFragment mSlidebarFunctionListFragment = null;

	/**
	 * Shared instance handed out by getInstance, created on the first call.
	 */
	static SlidebarHomeFragement mSlidebarHomeFragement;

	/**
	 * Keys are mark strings and values are tab positions; for sliderBarTitleStr "3,2,6" the loop
	 * adds gift, forum and account in turn, giving {"3":0, "2":1, "6":2}.
	 */
	public Map<String,Integer> fragment_index=new HashMap<String,Integer>();

	//======================Tab的标题开始=====================
	public static String forum = "";
	public static String gift = "";
	public static String account = "";
	public static String custom = "";
	public static String functionList = "";

	/**
	 * Tabs are built only when sliderBarTitleStr is non-null, and they follow the order of codes
	 * in that string; unknown codes add nothing, and a repeated code adds another tab and moves
	 * its map entry to the later position.
	 */
	private void initSliderBarTitleData() {
		if (User.getInstance().sliderBarTitleStr != null) {
			// a view built again (the same page in a new screen) starts its tabs anew
			title.clear();
			list.clear();
			// Tab titles are looked up by resource name on every build, refreshing the static
			// fields.
			forum = PPSResourcesUtil.getStringByName(
					SlidebarHomeFragement.this.getActivity(), "forum");
			gift = PPSResourcesUtil.getStringByName(
					SlidebarHomeFragement.this.getActivity(), "gift");
			account= PPSResourcesUtil.getStringByName(
					SlidebarHomeFragement.this.getActivity(), "account");
			custom= PPSResourcesUtil.getStringByName(
					SlidebarHomeFragement.this.getActivity(), "custom");
			functionList= PPSResourcesUtil.getStringByName(
					SlidebarHomeFragement.this.getActivity(), "functionlist");

			String[] subTitle = User.getInstance().sliderBarTitleStr.split(",");
			boolean ifOpen;
			if (subTitle != null && subTitle.length > 0) {
				for (int i = 0; i < subTitle.length; i++) {
					// Each matching branch ends with continue, so one code yields at most one tab.
					ifOpen = subTitle[i].equals(forum_mark + "");
					if (ifOpen) {
						title.add(forum);
						// In traditional Chinese, as reported by JianToFan.isFanTi, the forum tab
						// holds a fans index page instead, and mSlidebarForumFragment is not set.
						if (JianToFan.isFanTi(getActivity())) {
							//如果是繁体中文 		 处理fb 粉丝
							SlidebarGoFacebookFansIndexFragment indexFragment = new SlidebarGoFacebookFansIndexFragment();
							list.add(indexFragment);
						} else {
							mSlidebarForumFragment = new SlidebarForumFragment();
							list.add(mSlidebarForumFragment);
						}
						fragment_index.put(forum_mark+"", list.size()-1);
						continue;
					}

					ifOpen = subTitle[i].equals(gift_mark + "");
					if (ifOpen) {
						title.add(gift);
						mSlidebarGiftFragment = new SlidebarGiftFragment();

						list.add(mSlidebarGiftFragment);
						fragment_index.put(gift_mark+"", list.size()-1);
						continue;
					}

					ifOpen = subTitle[i].equals(account_mark + "");
					if (ifOpen) {
						title.add(account);
						Fragment accountFragment = new SlidebarAccountFragment();
						list.add(accountFragment);
						fragment_index.put(account_mark+"", list.size()-1);
						continue;
					}


					// The version_3_0 flag chooses the function list tab (code 7) over the custom
					// tab (code 5); with it set code 5 gets no tab, without it code 7 gets none,
					// and in traditional Chinese the custom tab is skipped too.
					if (VersionFunctionManager.version_3_0) {
						ifOpen = subTitle[i].equals(functionList_mark + "");
						if (ifOpen) {
							title.add(functionList);
							mSlidebarFunctionListFragment=new SlidebarFunctionListFragment();
							list.add(mSlidebarFunctionListFragment);
							fragment_index.put(functionList_mark+"", list.size()-1);
						}
					}else { //v3.0以上的使用v3.0的功能列表,不使用自定义菜单

						ifOpen = subTitle[i].equals(custom_mark + "");
						if (ifOpen && (!JianToFan.isFanTi(getActivity()))) {//不是繁体中文版
							title.add(custom);
							mSlidebarCustomFragment = new SlidebarCustomFragment();
							list.add(mSlidebarCustomFragment);
							fragment_index.put(custom_mark+"", list.size()-1);
						}
					}
				}
			}
		}
	}

	//======================Tab的标题结束=====================

	// 初始化User数据
	private void initUserData() {
		// Expects the intent to carry a "bundle" extra holding a serialized User under "user", and
		// passes it to User.init before any tabs are built.
		Intent intent = SlidebarHomeFragement.this.getActivity().getIntent();
		if (intent != null) {
			index = intent.getIntExtra("index", 0);
			Bundle userData = intent.getBundleExtra("bundle");
			User pUser = (User) userData.getSerializable("user");
			User.init(pUser);
		}
	}


	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static SlidebarHomeFragement getInstance() {
		if (mSlidebarHomeFragement == null)
			mSlidebarHomeFragement = new SlidebarHomeFragement();
		return mSlidebarHomeFragement;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration goes through getActivity(), so it relies on the fragment being attached;
		// any failure is caught and printed.
		registerBootReceiver();
	}



	Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Created on the thread running onCreateView, so runnables posted by showUpdateBtn run
		// there and can touch views.
		handler = new Handler();
		view = inflater.inflate(PPSResourcesUtil.getLayoutId(this.getActivity(),
				"sliderbar_ppsgame_fragment_home"), null);

		pager = (ViewPagerCompat) view.findViewById(PPSResourcesUtil.getViewID(
				this.getActivity(), "sildebar_ppsgame_home_pager"));

		Button bakToGame = (Button)view.findViewById(PPSResourcesUtil.getViewID(
				this.getActivity(), "slidebar_ppsgame_back_to_game"));
		update= (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_icon"));
		bakToGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mFinish();

			}
		});


		// 初始化User对象
		initUserData();
		// Runs after initUserData, so sliderBarTitleStr comes from the User just taken from the
		// intent.
		initSliderBarTitleData();
		PPSViewpagerAdapter adapter = new PPSViewpagerAdapter(getActivity()
				.getSupportFragmentManager());
		pager.setAdapter(adapter);
		setRetainInstance(true);
		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(
				PPSResourcesUtil.getViewID(this.getActivity(),
						"sildebar_ppsgame_home_indicator"));
		indicator.setViewPager(pager);
		// If the starting tab is the forum tab in traditional Chinese, the next call opens the
		// fans activity at once.
		pager.setCurrentItem(index);
		goFacebookFans(index);
		// With distinct codes at most four tabs can exist, so a limit of seven keeps every page
		// alive.
		pager.setOffscreenPageLimit(7);//使viewpager中的页面不会被销毁
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			//fragmentPageChangeListener fragment-viewpager页面发送变化监听
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only records the selection; changing pages does not call goFacebookFans.
				index = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});




		return view;
	}

	/**
	 * The work is posted to the handler so that calls from the broadcast receiver change the
	 * button on the handler's thread; the button shows only when Utils.ifCanInstallNewApk allows
	 * it, and a click installs the package and posts position "19".
	 */
	private void showUpdateBtn() {
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (update != null) {
						if (Utils.ifCanInstallNewApk(SlidebarHomeFragement.this.getActivity())) {
							update.setVisibility(View.VISIBLE);
							update.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Utils.installNewApk(SlidebarHomeFragement.this.getActivity());
									PostDataUtil.post(SlidebarHomeFragement.this.getActivity(), "position", "19");
								}
							});
						} else {
							update.setVisibility(View.GONE);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when a forum tab exists, pIndex equals its position and the locale is traditional
	 * Chinese; it then forwards the hosting intent's "form_url_tw" to the common activity with the
	 * fans mark.
	 */
	public void goFacebookFans(int pIndex){
		//跳块到粉丝广场
		Integer forumIndex = fragment_index.get(forum_mark+"");
		if(forumIndex != null && pIndex==forumIndex){
			if(JianToFan.isFanTi(getActivity())){
				String form_url_tw = getActivity().getIntent().getStringExtra("form_url_tw");
				Intent toFbActivity = new Intent(getActivity(),
						PPSGameSlidebarCommonActivity.class);
				toFbActivity.putExtra("fragment_mark",
						PPSGameSlidebarCommonActivity.PPSGameFacebookFans_mark);
				toFbActivity.putExtra("form_url_tw",
						form_url_tw);
				startActivity(toFbActivity);
				// 动画效果
				getActivity().overridePendingTransition(
						PPSResourcesUtil.getAnimId(getActivity(),
								"sliderbar_ppsgame_activity_open_enter"),
						PPSResourcesUtil.getAnimId(getActivity(),
								"sliderbar_ppsgame_activity_close_exit"));
			}
		}
	}


	/**
	 * TAB viewpager 数据Adapter
	 *
	 */
	class PPSViewpagerAdapter extends FragmentPagerAdapter {

		public PPSViewpagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are shown in upper case.
			return title.get(position).toUpperCase();
		}

		@Override
		public int getCount() {
			return title.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
	}
	/**
	 * The same action string is used both in the intent filter and in the receiver's check.
	 */
	public static String ppsslidebar_download_complete = "ppsslidebar_download_complete";



	/**
	 * 退出PPS
	 */
	public void mFinish() {
		// After finishing the activity the whole process is killed, so everything else running in
		// it stops as well.
		SlidebarHomeFragement.this.getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/** 下载完成的广播接收器定义 */
	public class DownloadSlidebarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored; a matching one refreshes the update button.
			if (action.equals(ppsslidebar_download_complete)) {
				showUpdateBtn();
			}
		}
	}

	DownloadSlidebarReceiver mDownloadSlidebarReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; if registration failed, the resulting exception
		// from unregisterReceiver is caught and printed.
		unregisterBootReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecks on every resume whether a new package can be installed.
		showUpdateBtn();

	}

	/**
	 * 注册广播接收器
	 */
	public void registerBootReceiver() {
		try {
			mDownloadSlidebarReceiver = new DownloadSlidebarReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ppsslidebar_download_complete);
			getActivity().registerReceiver(mDownloadSlidebarReceiver, filter);// 注册广播
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销广播接收器
	 */
	public void unregisterBootReceiver() {
		try {
			if (mDownloadSlidebarReceiver != null) {
				getActivity().unregisterReceiver(mDownloadSlidebarReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到指定页面
	 * @param page 哪一页 从0开始
	 * @param smooth 是否要动画效果
	 */
	public void setCurrentPager(int page,boolean smooth){
		try{
			// Called before onCreateView, pager is still null, and the resulting exception is
			// caught and printed.
			pager.setCurrentItem(page,smooth);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
