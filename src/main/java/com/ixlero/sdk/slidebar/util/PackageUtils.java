/*
 * Installs an APK in one of two ways: through root, running pm install on a new thread and
 * reporting a result code, or by launching the system installer with a file Uri.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * apk安装：root手机静默安装，否则调用系统安装界面
 */
public class PackageUtils {

	/**
	 * Codes passed to the callback: 1 when pm exits with 0, and -1 otherwise, including when su
	 * cannot be run.
	 */
	public static final int INSTALL_SUCCEEDED = 1;
	public static final int INSTALL_FAILED = -1;

	public interface InstallResultCallback {
		void resultCallback(int result);
	}

	/**
	 * 静默安装（需要root），在子线程中执行，结果通过callback返回
	 */
	public static void install(Context context, final String apkPath, final InstallResultCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				// -r replaces an already installed app; the quotes keep a path with spaces as one
				// shell argument.
				int exit = ShellUtils.execAsRoot("pm install -r \"" + apkPath + "\"");
				if (callback != null) {
					// The callback runs on this new thread, not on the caller's thread.
					callback.resultCallback(exit == 0 ? INSTALL_SUCCEEDED : INSTALL_FAILED);
				}
			}
		}).start();
	}

	/**
	 * 调用系统安装界面
	 */
	public static void installNormal(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
