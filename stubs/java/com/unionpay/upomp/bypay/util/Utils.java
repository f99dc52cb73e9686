/*
 * Stand-in for the UnionPay "bypay" plugin's utility class (outside SDK, not available here):
 * keeps the host package name the plugin is told about.
 */
package com.unionpay.upomp.bypay.util;

public class Utils {

	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}
}
