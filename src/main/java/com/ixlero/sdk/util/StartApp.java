/*
 * Detects which of two client apps with a game center is installed at a high enough version, and
 * launches that app's game center screen with source details in the intent extras. checkAppclinet
 * returns IQY_APP, PPS_APP or NONE_APP. The first two values are exactly the appType codes that
 * accessGameCenter maps to a component, so a result other than NONE_APP can be passed straight
 * through.
 */
package com.ixlero.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class StartApp {
    private static final String THIRD_SOURCE = "source";
    private static final String THIRD_SOURCE_ID = "sourceid";
    private static final String THIRD_PAGE_TYPE = "page_type";
    private static final String THIRD_GAME_ID = "game_id";

    public static final int NONE_APP = -1;
    public static final int IQY_APP = 1;
    public static final int PPS_APP = 2;

    private static final double IQY_APP_VERSION_CODE = 590.0;// 默认启动奇异看看的最小版本
    private static final double PPS_APP_VERSION_CODE = 360.0;// 以上版本直接启动pps游戏中心

    private Activity activity;

    public StartApp(Activity activity) {
        this.activity = activity;
    }

    public void accessGameCenter(int appType, String gameId, String source,
                                 String sourceId) {
        // For an appType other than IQY_APP or PPS_APP the component stays null, so the intent
        // carries only extras and no target.
        ComponentName componet = null;
        if (appType == IQY_APP) {
            componet = new ComponentName("com.qiyi.video",
                    "tv.pps.appstore.game.GameCenterActivity");
        } else if (appType == PPS_APP) {
            componet = new ComponentName("tv.pps.mobile",
                    "tv.pps.appstore.game.GameCenterActivity");
        }
        Intent intent = new Intent();
        intent.putExtra(THIRD_SOURCE, source);
        intent.putExtra(THIRD_SOURCE_ID, sourceId);
        if (TextUtils.isEmpty(gameId)) {
            intent.putExtra(THIRD_PAGE_TYPE, 1);// 1为游戏中心，
        } else {
            intent.putExtra(THIRD_PAGE_TYPE, 2);// 2为游戏详情
            intent.putExtra(THIRD_GAME_ID, gameId);// 游戏id
        }
        intent.setComponent(componet);
        activity.startActivity(intent);
    }

    /**
     * 判断应用 qy还是pps
     */
    public int checkAppclinet() {
        int result = NONE_APP;
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo("com.qiyi.video", 0);
            if (packageInfo == null) {
                result = checkPPSClinet();
            } else if (packageInfo.versionCode >= IQY_APP_VERSION_CODE) {
                result = IQY_APP;
            } else {
                result = checkPPSClinet();
            }
        } catch (Exception e) {
            // getPackageInfo throws NameNotFoundException when the package is absent, which lands
            // here and also falls back.
            result = checkPPSClinet();
        }

        return result;
    }

    /**
     * 判断pps应用是否安装
     *
     * @return
     */
    public int checkPPSClinet() {
        int result = NONE_APP;
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(
                    "tv.pps.mobile", 0);
            // NONE_APP remains when the package is missing or its versionCode is below 360.
            if (packageInfo != null && packageInfo.versionCode >= PPS_APP_VERSION_CODE) {
                result = PPS_APP;
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        return result;
    }

}
