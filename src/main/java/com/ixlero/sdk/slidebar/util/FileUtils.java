/*
 * Turns a picked-file Uri into a local path, copying content Uris into the app cache, and checks
 * whether a file exceeds 5 MB.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：选择图片返回的Uri转为本地文件路径，文件大小判断
 */
public class FileUtils {

	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes.
	 */
	private static final long SIZE_5M = 5 * 1024 * 1024;

	/**
	 * file:// 直接取路径；content:// 把内容复制到缓存目录，返回该文件路径
	 */
	public static String getPath(Context context, Uri uri) throws Exception {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The current milliseconds go into the name, so each call writes a new cache file; nothing
		// here deletes it.
		File file = new File(context.getCacheDir(), "slidebar_upload_" + System.currentTimeMillis());
		InputStream in = context.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int num;
			// read returns -1 at the end of the stream; the loop also stops on a read of 0 bytes.
			while ((num = in.read(buffer)) > 0) {
				out.write(buffer, 0, num);
			}
		} finally {
			in.close();
			out.close();
		}
		return file.getAbsolutePath();
	}

	public static boolean isLarge5M(File file) {
		// The check is strictly greater, so a file of exactly 5,242,880 bytes is not counted as
		// large.
		return file.length() > SIZE_5M;
	}
}
