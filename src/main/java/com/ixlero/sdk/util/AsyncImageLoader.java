/*
 * Loads images from URLs into ImageViews: setImageViewFromUrl shows a cached drawable at once or
 * downloads it on a three-thread pool, caches the result and posts it to the main thread;
 * loadImageFromUrl does the blocking download, and drawableToBitmap turns any drawable into a
 * bitmap.
 */
package com.ixlero.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载，内存缓存，主线程设置到ImageView
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim images under memory pressure; a reclaimed entry reads
	 * as a miss in getCached, and the image is downloaded again.
	 */
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 异步加载url的图片并显示在imageView上；已缓存的图片直接显示
	 */
	public static void setImageViewFromUrl(final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}
		Drawable cached = getCached(url);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(url);
				if (drawable != null) {
					// Locked because worker threads write the map while the main thread reads it
					// in getCached.
					synchronized (imageCache) {
						imageCache.put(url, new SoftReference<Drawable>(drawable));
					}
					// A failed download sets and caches nothing, so the next call for the same url
					// tries again; the view is touched only on the main looper.
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
				}
			}
		});
	}

	private static Drawable getCached(String url) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	/**
	 * 同步下载图片，失败返回null（不可在主线程调用）
	 */
	public static Drawable loadImageFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a plain color, report -1, so each side is
		// clamped to at least 1 px.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
