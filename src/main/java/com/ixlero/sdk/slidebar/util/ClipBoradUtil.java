/*
 * Copies a string to, and reads text from, the system clipboard, choosing the older android.text
 * ClipboardManager below API 11 or the android.content one from API 11 on, and shows short toasts
 * to report results.
 */
package com.ixlero.sdk.slidebar.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * 剪切板的copy paste的工具类
 */
public class ClipBoradUtil {

	/**
	 * Returns false and shows the copy_fail toast if any exception is thrown while getting the
	 * service or setting the text; otherwise it shows copy_successful.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static boolean copyStrToClipboard(String str,Context appContext){
		boolean boolSuc = true;
		try{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager cbm = (android.text.ClipboardManager)appContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(str);
			}else
			{
			    android.content.ClipboardManager cm = (android.content.ClipboardManager)appContext.getSystemService(Context.CLIPBOARD_SERVICE);
	 		    // From API 11 on, the text is wrapped in a plain-text ClipData with a fixed label,
	 		    // which replaces the current primary clip.
	 		    ClipData clip = ClipData.newPlainText("text label", str);
				cm.setPrimaryClip(clip);
			}

		}catch (Exception e) {
			boolSuc = false;
		}
		showToast(appContext, boolSuc ? "copy_successful" : "copy_fail");
		return boolSuc;
	}

	/**
	 * Returns null when there is no primary clip or an exception is thrown. A null item text
	 * becomes the four-letter string "null" through String.valueOf.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static String getStrFromClipBoard(String type,Context appContext){
		String str = null;
		try{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager cbm = (android.text.ClipboardManager)appContext.getSystemService(Context.CLIPBOARD_SERVICE);
				str = String.valueOf(cbm.getText());
			}else {
				android.content.ClipboardManager cm = (android.content.ClipboardManager)appContext.getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm.getPrimaryClip() != null) {
				     str = String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
				}
			}
		}catch (Exception e) {
	    }
		return str;
	}

	 public static void showToast(Context appContext, String stringName) {
		 Toast.makeText(appContext, PPSResourcesUtil.getStringId(appContext,stringName), Toast.LENGTH_SHORT).show();
	 }
	 public static void showToastWithStringPassed(Context appContext, String text) {
		 Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	 }
}
