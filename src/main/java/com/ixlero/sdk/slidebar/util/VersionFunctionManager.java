package com.ixlero.sdk.slidebar.util;

/**
 * 侧边栏各版本功能开关
 */
public class VersionFunctionManager {

	/** 2.0：侧边栏独立apk的升级下载及跳转 */
	public static boolean version_2_0 = true;

	/** 3.0：功能列表代替客服入口 */
	public static boolean version_3_0 = true;
}
