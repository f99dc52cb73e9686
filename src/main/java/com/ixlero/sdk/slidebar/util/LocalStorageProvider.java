/*
 * Maps a picked-image Uri to a file path: file Uris return their path as is, and other Uris are
 * queried through the content resolver for the media DATA column.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * API 19 以下：选择图片返回的Uri转为本地文件路径
 */
public class LocalStorageProvider {

	public static String uri2Path(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// An empty string is returned when the query gives no cursor or no rows.
		String path = "";
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read, and getColumnIndexOrThrow throws if the provider has
				// no DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
