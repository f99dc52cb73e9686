/*
 * Converts dp to pixels by multiplying by the screen density, e.g. 10 dp at 1.5 gives 15 px.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;

/**
 * 弧形菜单的尺寸换算
 */
public class PPSGameMenuAnimations {

	public static float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}
}
