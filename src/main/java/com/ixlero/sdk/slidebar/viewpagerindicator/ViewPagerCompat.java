package com.ixlero.sdk.slidebar.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the slidebar's tabs. While a view inside a page is being dragged
 * (mViewTouchMode, set by that view on touch-down and cleared on touch-up) the pager
 * neither takes the touch over nor swipes.
 */
public class ViewPagerCompat extends ViewPager {

	public static boolean mViewTouchMode = false;

	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mViewTouchMode) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mViewTouchMode) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
