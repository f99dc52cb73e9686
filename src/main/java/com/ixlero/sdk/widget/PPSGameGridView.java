/*
 * A GridView that measures its height with an almost unlimited limit, so it grows to show every
 * row instead of scrolling within a bounded height.
 */
package com.ixlero.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PPSGameGridView extends GridView {

	public PPSGameGridView(Context context) {
		super(context);
	}

	public PPSGameGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PPSGameGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * MAX_VALUE shifted right by two fits the size bits of a MeasureSpec, whose top two bits hold
	 * the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 以最大可用高度测量，使所有条目完整展开
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(
						Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}

}
