package com.ixlero.sdk.platform;

import com.ixbevan.pay.core.UserHandler;
import com.ixlero.sdk.services.PPSGameLoginApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The suite runs in one JVM and one Robolectric sandbox, so the platform's process-wide state (init flag, one-shot
 * start event and update check, logged-in user, ids) outlives each test. A test whose job starts with a new app
 * process calls begin() to put that state back as a new process has it.
 */
public final class FreshProcess {

	private FreshProcess() {
	}

	public static void begin() throws Exception {
		set(PPSConfigManager.class, null, "isInitSDK", false);
		set(PPSConfigManager.class, null, "isDev", true);
		PPSConfigManager.isDebug = false;
		PPSConfigManager.setListener(null);
		set(PPSAdManager.class, null, "ISPOSTOPEN", false);
		set(PPSAdManager.class, null, "ISPOSTBAIDU", false);
		set(PPSUpdateManager.class, null, "isUpdate", false);
		set(PPSUserManager.class, null, "isShowDelayLogin", true);
		set(PPSUserManager.class, null, "isShowAutoLoginView", true);
		set(PPSUserManager.class, null, "delayTime", 3);
		set(PPSUserManager.class, null, "OPENGUEST", true);
		PPSPaymetManager.isHiddenPruchase = false;
		PPSPaymetManager.isGoogleBilling = false;
		PPSPlatformConstans.defaultCountry = PPSPlatformConstans.Country.China;
		PPSUserManager.GAME_ID = "10002";
		PPSUserManager.SERVER_ID = "";
		PPSUserManager.DEV_SERVER_ID = "";
		PPSUserManager.ROLE_ID = "";
		Method clearUser = PPSGameLoginApi.class.getDeclaredMethod("clearUser");
		clearUser.setAccessible(true);
		clearUser.invoke(null);
		set(UserHandler.class, UserHandler.getInstance(), "currentUser", null);
		set(UserHandler.class, UserHandler.getInstance(), "gameData", null);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
