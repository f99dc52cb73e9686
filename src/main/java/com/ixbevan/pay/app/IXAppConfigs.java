/*
 * Holds the fixed settings the payment code reads. These include the SDK and channel version
 * strings, server addresses, splash options, the game activity to open after launch, a game id and
 * the two parts of an RSA public key. Most values are private and reached through static getters.
 * RSAUtils builds its key from the modulus and exponent getters when that class loads.
 * initPushAgent is the only method with side effects: it starts the push agent and hands it the
 * pay channel.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

import com.ixbevan.push.APushAgent;

public class IXAppConfigs {

	public final static String IX_PAY_CHANNEL = "";
	public final static String IX_PAY_SDK_VER = "1.3";
	public final static String IX_CHANNEL_SDK_VER = "3.6.4";
	
	public final static String IX_SERVER_FIRST_URL = "";
	public final static String IX_SERVER_SECOND_URL = "";
	
	//是否需要闪屏
	public static final boolean IXBEVAN_IS_CHANNEL_SPLASH_FIRST = true;
	
	/**
	 * ARGB value whose top byte ff makes the colour fully opaque.
	 */
	public static final int IXBEVAN_CHANNEL_SPLASH_BGCOLOR = 0xffe1e5e8;
	
	public final static String IX_SPLASH_NAME = "";
	
	/**
	 * Kept as a string and parsed on every call to getIxbevanSplashCount, so it must stay a valid
	 * decimal integer or that call throws NumberFormatException.
	 */
	private static final String IXBEVAN_SPLASH_COUNT = "1";
	
	/** 游戏启动后跳转到的activity */
	private static final String IX_GAME_LAUNCHER_ACTIVITY_NAME = "com.android.shengame.ttsg.GameClientZS";
	
	private static final String ppsGameId = "10002";
	
	/**
	 * RSAUtils parses this as a base-ten BigInteger, so it must be decimal digits; if parsing
	 * fails, the key is never built.
	 */
	private static final String IXBEVAN_MODULUS = "";
	/**
	 * 加密通讯公钥参数 - 公钥指数
	 */
	private static final String IXBEVAN_PUBEXP = "65537";
	
	
	public static String getIxbevanModulus() {
		return IXBEVAN_MODULUS;
	}
	
	public static String getIxbevanPubexp() {
		return IXBEVAN_PUBEXP;
	}
	
	public static int getIxbevanSplashCount(){
		return Integer.parseInt(IXBEVAN_SPLASH_COUNT);
	}
	
	public static String getIxbevanGameLauncherActivityName() {
		return IX_GAME_LAUNCHER_ACTIVITY_NAME;
	}
	
	/**
	 * 推送初始化函数
	 */
	public static void initPushAgent(Activity context) {
		APushAgent.init(context);
		APushAgent.setPayChann(context, IX_PAY_CHANNEL);
	}
	
	public static String getPPSGameId() {
		return ppsGameId;
	}
}
