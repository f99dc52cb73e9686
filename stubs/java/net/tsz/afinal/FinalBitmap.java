/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (the afinal library can't be had here): only the members called,
 * working over the project's com.ixlero.sdk.util.AsyncImageLoader.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.ixlero.sdk.util.AsyncImageLoader;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String url) {
		AsyncImageLoader.setImageViewFromUrl(url, imageView);
	}
}
