package com.ixlero.sdk.slidebar.data;

import android.os.Environment;

import com.ixlero.sdk.slidebar.module.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏全局数据
 */
public class SlidebarGlobleData {

	/** crash日志文件，CrashHandler写入，下次启动时由HttpUtils上传 */
	public static String crashFileName = Environment.getExternalStorageDirectory()
			+ "/ppsslidebar/crash/slidebar_crash.log";

	/** 验证码图片的session，领取礼包时作为s_id提交 */
	public static String imageSession = "";

	/** 礼包详情页领取成功，返回礼包列表时刷新 */
	public static boolean hasGetGiftSuccessful = false;

	/** 全部礼包 */
	public static List<Card> allGiftList = new ArrayList<Card>();

	/** 已领取的礼包 */
	public static List<Card> hasGetList = new ArrayList<Card>();

	/** 未领取的礼包 */
	public static List<Card> hasNotGetList = new ArrayList<Card>();
}
