/*
 * Places its children on an arc anchored at one corner of the view. setPosition and setRadius must
 * both run before layout, or onLayout throws; setPosition also derives the x and y direction
 * flags. onMeasure lets each child take its own size. onLayout spreads the children over a quarter
 * circle, or a half circle when isMiddle is set, mirrors them for right or bottom corners, shifts
 * them 10dp and hides every child. The status value is only stored and returned here.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PPSGameMenuItemView extends ViewGroup {

	public static final int POSITION_LEFT_TOP = 1;
	public static final int POSITION_RIGHT_TOP = 2;
	public static final int POSITION_LEFT_BOTTOM = 3;
	public static final int POSITION_RIGHT_BOTTOM = 4;

	public static final int STATUS_CLOSE = 5;
	public static final int STATUS_OPEN = 6;
	private Context context;
	/**
	 * 0 means unset; onLayout throws on 0.
	 */
	private int positon;
	/**
	 * Held in dp and converted to pixels on each use.
	 */
	private float radius;
	private boolean isMiddle = false; // default to false

	/**
	 * -1 for left corners and 1 for right, likewise flagY for top and bottom; onLayout multiplies
	 * them into the 10dp offset.
	 */
	private int flagX;
	private int flagY;

	private int status;

	public PPSGameMenuItemView(Context context) {
		super(context);
		init(context);
	}

	public PPSGameMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		status = STATUS_CLOSE;
	}

	public int getFlagX() {
		return flagX;
	}

	public int getFlagY() {
		return flagY;
	}

	public float getRadius() {
		return radius;
	}

	public int getStatus() {
		return status;
	}

	public boolean isMiddle() {
		return isMiddle;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (positon == 0) {
			throw new RuntimeException("PositonUnknow!Use method setPosition to set the position first!");
		}
		if (radius == 0) {
			throw new RuntimeException("RadiusUnknow!Use method setRadiusByDP to set the radius first!");
		}
		// An unchanged size keeps the earlier positions and visibility.
		if (!changed) {
			return;
		}
		int C = getChildCount();
		// shift the items by 10dp away from the anchored corner
		int offsetX = -flagX * (int) PPSGameMenuAnimations.dip2px(context, 10);
		int offsetY = -flagY * (int) PPSGameMenuAnimations.dip2px(context, 10);
		for (int i = 0; i < C; i++) {
			View childView = this.getChildAt(i);
			// Each changed layout hides all children again.
			childView.setVisibility(View.GONE);// 隐藏起来

			int cW = childView.getMeasuredWidth();
			int cH = childView.getMeasuredHeight();
			int cl;
			int ct;
			if (isMiddle) {
				// spread the items over a half circle
				cl = (int) (PPSGameMenuAnimations.dip2px(context, radius) * Math.sin((float) Math.PI / (C - 1) * i));
				// The angle steps by pi over C-1, so ct runs from radius down to minus radius;
				// with 3 children the middle one sits at (r, 0).
				ct = (int) (PPSGameMenuAnimations.dip2px(context, radius) * Math.cos((float) Math.PI / (C - 1) * i));

			} else {
				// spread the items over a quarter circle
				cl = (int) (PPSGameMenuAnimations.dip2px(context, radius) * Math.sin((float) (Math.PI / 2) / (C - 1) * i));
				// With 3 children the angles are 0, pi/4 and pi/2, placing the first at (0, r) and
				// the last at (r, 0) before mirroring. With one child the angle is Infinity times
				// 0, which is NaN, and the int casts give 0.
				ct = (int) (PPSGameMenuAnimations.dip2px(context, radius) * Math.cos((float) (Math.PI / 2) / (C - 1) * i));
			}

			if (POSITION_RIGHT_BOTTOM == positon || POSITION_RIGHT_TOP == positon) {
				// Measures x from the right edge instead: width 400, cl 100 and a child 50 wide
				// give 250.
				cl = getMeasuredWidth() - cl - cW;
			}

			if (POSITION_LEFT_BOTTOM == positon || POSITION_RIGHT_BOTTOM == positon) {
				ct = getMeasuredHeight() - ct - cH;
			}
			childView.layout(cl + offsetX, ct + offsetY, cl + cW + offsetX, ct + cH + offsetY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int C = getChildCount();
		for (int i = 0; i < C; i++) {
			View childView = this.getChildAt(i);
			// UNSPECIFIED is 0, so each spec means size 0 with no limit and the children take
			// their wanted size; super then sizes this view from its own specs.
			childView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setFlagX(int flagX) {
		this.flagX = flagX;
	}

	public void setFlagY(int flagY) {
		this.flagY = flagY;
	}

	public void setMiddle(boolean isMiddle) {
		this.isMiddle = isMiddle;
	}

	public void setPosition(int position) {
		this.positon = position;
		// Top-left gives (-1, -1) and bottom-right gives (1, 1).
		this.flagX = position == POSITION_LEFT_TOP || positon == POSITION_LEFT_BOTTOM ? -1 : 1;
		this.flagY = position == POSITION_LEFT_TOP || positon == POSITION_RIGHT_TOP ? -1 : 1;
	}

	public void setRadius(float radiusByDP) {
		this.radius = radiusByDP;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
