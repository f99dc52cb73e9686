/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it appends
 * the time, package, device model and stack trace to the file named by
 * SlidebarGlobleData.crashFileName. It then passes the exception to the handler that was the
 * default before init. getInstance returns one shared instance, and the package name is only
 * logged once init has stored a context.
 */
package com.ixlero.sdk.slidebar.data;

import android.content.Context;
import android.os.Build;

import com.ixlero.sdk.slidebar.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * 侧边栏crash捕获：把异常信息写入SlidebarGlobleData.crashFileName，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mCrashHandler;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mCrashHandler == null)
			mCrashHandler = new CrashHandler();
		return mCrashHandler;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		// 每个界面创建时都会调用，只记录第一次之前的默认处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		PrintWriter writer = null;
		try {
			File file = new File(SlidebarGlobleData.crashFileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The file is opened in append mode, so earlier crash entries stay in it.
			writer = new PrintWriter(new FileOutputStream(file, true));
			writer.println("time=" + DateUtil.getTodayDetail());
			writer.println("package=" + (mContext == null ? "" : mContext.getPackageName()));
			writer.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(writer);
			writer.println();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
