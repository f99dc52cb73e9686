package com.ixlero.sdk.slidebar.data;

import static com.ixlero.sdk.TestLoop.waitFor;
import static com.ixlero.sdk.slidebar.SlidebarScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenu;
import com.ixlero.sdk.slidebar.widget.PPSGameMenuItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Issue 7 job 1: after login the floating menu shows over the game, opens with its labels whole, closes, and badges a gift. */
@RunWith(RobolectricTestRunner.class)
public class PPSGameappManagerTest {

	@Test
	public void menuOverGameAfterLogin() throws Exception {
		StandInServer server = StandInServer.get();
		TestLogin.Result in = new TestLogin.Result();
		PPSGameRegisterApi.userRegister(RuntimeEnvironment.getApplication(), "menu" + System.nanoTime()
				+ "@mail.example", "secret12", PPSGameApiConfig.FASTREGISTER, in);
		in.user();

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSPlatform.getInstance().initSlideBar(game);
		PPSGameLineMenu menu = (PPSGameLineMenu) game.getWindow().findViewById(100010);
		assertNotNull(menu);
		// first from slidebar_default_json, then from the server's menu (forum, gift, account, function list)
		assertEquals("2,3,5,6,7,", User.getInstance().sliderBarTitleStr);
		waitFor(() -> "2,3,6,7,".equals(User.getInstance().sliderBarTitleStr) && PPSGameappManager.isShowGiftIcon);
		assertEquals(PPSPlatform.getInstance().getLoginUser().uid,
				server.hits("mobile.game.example", "/api_sidebar/gamepackslist").stream()
						.reduce((a, b) -> b).get().param("uid"));
		ViewGroup bar = (ViewGroup) menu.menuItemView.getChildAt(0);
		assertEquals(4, bar.getChildCount());
		assertEquals(PPSResourcesUtil.getDrawableId(game, "sliderbar_menu_icon_new"),
				shadowOf(menu.GetMenuIcon().getBackground()).getCreatedFromResId());

		// tap: the item bar opens, with the gift's badge
		View controller = view(menu, "ppsgame_menu_controller");
		controller.performClick();
		assertEquals(View.VISIBLE, menu.menuItemView.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewWithTag("3redicon").getVisibility());
		assertEquals(PPSResourcesUtil.getDrawableId(game, "sliderbar_menu_icon_expanded"),
				shadowOf(menu.GetMenuIcon().getBackground()).getCreatedFromResId());
		// each item's label shows whole (no parent clips it)
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView label = view(bar.getChildAt(i), "ppsgame_item_name");
			Rect shown = new Rect();
			assertTrue(label.getGlobalVisibleRect(shown));
			assertEquals(label.getHeight(), shown.height());
		}
		// tap again: it closes
		controller.performClick();
		// Robolectric draws no frames: the close animation ends at the frame drawn 500 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		menu.menuItemView.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(),
				new Transformation());
		assertFalse(menu.getIsExpended());
		assertEquals(PPSResourcesUtil.getDrawableId(game, "sliderbar_menu_icon_new"),
				shadowOf(menu.GetMenuIcon().getBackground()).getCreatedFromResId());
	}

	/** The user update carries the auth cookie and new password: only this app hears it, and only this app sends it. */
	@Test
	public void userUpdateStaysInTheApp() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameSlidebar.getInstance().initSlideBar(game, "10002", "cookie1", "20000003", "upd", "", false, "", "");
		List<String> passwords = new ArrayList<>();
		PPSGameSlidebar.getInstance().setOnupdateUserInfoListener((name, pwd) -> passwords.add(pwd));
		String action = "om.pps.sdk.slidebar.data.updateUser10002";
		// another app on the device listens for the action, and sends it
		PackageInfo otherApp = new PackageInfo();
		otherApp.packageName = "com.example.other";
		shadowOf(game.getPackageManager()).installPackage(otherApp);
		Context other = game.createPackageContext(otherApp.packageName, 0);
		List<Intent> heard = new ArrayList<>();
		other.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter(action));
		other.sendBroadcast(new Intent(action).putExtra("phone", "13800000000").putExtra("authcookie", "other"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cookie1", User.getInstance().authCookie);

		PPSGameappManager.getInstance().noticeUpdateUser(game, "", "cookie2", "newpass1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cookie2", User.getInstance().authCookie);
		assertEquals(Arrays.asList("newpass1"), passwords);
		assertEquals(1, heard.size()); // its own broadcast only
	}

	/** The menu's item view built in code lays its items out. */
	@Test
	public void itemViewBuiltInCodeLaysOut() {
		Context app = RuntimeEnvironment.getApplication();
		PPSGameMenuItemView items = new PPSGameMenuItemView(app);
		items.addView(new View(app));
		items.addView(new View(app));
		items.setPosition(PPSGameMenuItemView.POSITION_LEFT_TOP);
		items.setRadius(80);
		items.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		items.layout(0, 0, 300, 300);
		assertEquals(PPSGameMenuItemView.STATUS_CLOSE, items.getStatus());
		assertEquals(90, items.getChildAt(0).getTop()); // 80 dp out, 10 dp off the corner
	}
}
