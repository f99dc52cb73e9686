/*
 * Shows a red round count badge over another view: the constructor styles the badge, setBadgeCount
 * writes the number into it, and setTargetView places it in the top-right corner of the target,
 * wrapping the target in a FrameLayout when the target's parent is not one.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读数角标：显示在目标控件的右上角
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		// Minimum diameter of 18 dp in pixels, e.g. 36 px at density 2, so a single digit still
		// gets a round badge.
		int size = (int) (18 * context.getResources().getDisplayMetrics().density);
		ShapeDrawable bg = new ShapeDrawable(new OvalShape());
		bg.getPaint().setColor(Color.RED);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setMinWidth(size);
		setMinHeight(size);
		// These params only take effect inside a FrameLayout, which is why setTargetView puts the
		// badge only into one.
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	/**
	 * 把角标挂到target上：target的父控件是FrameLayout时直接加入，否则用一个FrameLayout替换target并包住它
	 */
	public void setTargetView(View target) {
		// Detaching first lets the badge move from one target to another, since adding a view that
		// still has a parent throws.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			parent.addView(this);
		} else {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			// The wrapper takes the target's old slot and layout params, so the parent lays it out
			// as it did the target; the target itself keeps only the old width and height.
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
			container.addView(this);
		}
	}
}
