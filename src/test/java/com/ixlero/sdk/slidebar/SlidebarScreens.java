package com.ixlero.sdk.slidebar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlero.sdk.TestLoop;
import com.ixlero.sdk.slidebar.activity.BaseActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.fragment.SlidebarGiftFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Steps the slidebar screen tests share: the user, the screens' start intents, their views. */
public final class SlidebarScreens {

	public static final String GAME_ID = "10002";

	private SlidebarScreens() {
	}

	/** Registers an account on the stand-in passport and makes it the slidebar's user; answers its data. */
	public static User user(String name) throws Exception {
		StandInServer.get();
		JSONObject data = new JSONObject(TestLoop.get("https://passport.account.example/apis/user/register.action"
				+ "?account=" + name + System.nanoTime() + "&passwd=secret1")).getJSONObject("data");
		User u = new User();
		u.gameId = GAME_ID;
		u.uid = data.getJSONObject("userinfo").getString("uid");
		u.name = data.getJSONObject("userinfo").getString("user_name");
		u.authCookie = data.getString("authcookie");
		u.sliderBarTitleStr = "2,3,6,7,";
		User.init(u);
		return u;
	}

	/**
	 * The slidebar screen as a menu item starts it, on tab index. Each start is a fresh slidebar process: exits kill
	 * it, so the process-wide home page and the finish-all flag start anew.
	 */
	public static ActivityController<PPSGameSliderActivity> slider(int index, String... extras) throws Exception {
		freshSlidebarProcess();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPSGameSliderActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("bundle", DataUtils.getUserBundle());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(PPSGameSliderActivity.class, intent).setup();
	}

	/** The page of the slidebar screen that shows the tab of mark. */
	public static Fragment page(int mark) {
		SlidebarHomeFragement home = SlidebarHomeFragement.getInstance();
		ViewPager pager = view(home.getView(), "sildebar_ppsgame_home_pager");
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(home.fragment_index.get(String.valueOf(mark)));
	}

	/** Forgets what an earlier slidebar process left in the static state that a new process starts without. */
	private static void freshSlidebarProcess() throws Exception {
		Field home = SlidebarHomeFragement.class.getDeclaredField("mSlidebarHomeFragement");
		home.setAccessible(true);
		home.set(null, null);
		SlidebarGiftFragment.whichBtnClicked = SlidebarGiftFragment.AllButtonIndex;
		DataUtils.BooleanBindSuccessful = false;
		BaseActivity.isFinishAll = false;
	}

	/** The second-level screen of fragment mark, started with these extras (name, value ...). */
	public static PPSGameSlidebarCommonActivity common(int mark, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPSGameSlidebarCommonActivity.class);
		intent.putExtra("fragment_mark", mark);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return common(intent);
	}

	/** The second-level screen an intent starts. */
	public static PPSGameSlidebarCommonActivity common(Intent intent) {
		return Robolectric.buildActivity(PPSGameSlidebarCommonActivity.class, intent).setup().get();
	}

	/** The view of that id name under root. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(View root, String id) {
		return (T) root.findViewById(PPSResourcesUtil.getViewID(root.getContext(), id));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity a, String id) {
		return (T) a.findViewById(PPSResourcesUtil.getViewID(a, id));
	}
}
