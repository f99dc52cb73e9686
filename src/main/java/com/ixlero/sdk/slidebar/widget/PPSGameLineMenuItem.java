/*
 * Shows a horizontal menu bar beside a floating icon and toggles it open and closed.
 * setTargetChildBar adds the bar as a child. refreshMenuItem must come after it, because it styles
 * that bar; it stores the side, top and horizontal offset that onLayout reads to place every
 * child. switchState swaps the icon image and calls openMenu or closeMenu, which fade the view in
 * or out. The side flag is static, so all instances share the last value written.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.util.DensityUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;

public class PPSGameLineMenuItem extends RelativeLayout {
	public static final String TAG = PPSGameLineMenuItem.class.getSimpleName();
	/**
	 * Public and static, so a change moves left-side bars in every instance; onLayout adds it only
	 * when isLeft is set.
	 */
	public static int mLeftHolderWidth = 70; // 在开关左边突出来的部分的宽度
	/**
	 * Written by every refreshMenuItem call, so the last call picks the side for all instances.
	 */
	public static boolean isLeft = false;
	private int space = 15;
	/**
	 * Y in pixels for the children; already includes the 5dp that refreshMenuItem adds.
	 */
	private int top;
	/**
	 * Extra horizontal pixels between the anchor edge and the bar, applied only in the expanded
	 * layout.
	 */
	private int menuwithd;
	/**
	 * Null until setTargetChildBar runs; refreshMenuItem dereferences it.
	 */
	private LinearLayout targetChildBar;

	public PPSGameLineMenuItem(Context context) {
		super(context);
	}

	public PPSGameLineMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PPSGameLineMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void closeMenu(boolean withAnim) {
		// Cancels a still-running open animation so it cannot override the fade-out.
		clearAnimation();

		if (withAnim) {

			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			// Scales 1 to 1, so the size stays fixed and only the 100 ms alpha fade shows.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			AnimationSet anim = new AnimationSet(true);
			anim.addAnimation(scaleAnimation);
			anim.addAnimation(alphaAnimation);
			alphaAnimation.setDuration(100);
			scaleAnimation.setDuration(100);
			anim.setInterpolator(new AnticipateInterpolator(2));
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Visibility turns GONE only when the fade ends, so isExpanded still reports
					// true while it runs.
					PPSGameLineMenuItem.this.setVisibility(View.GONE);
				}
			});

			setAnimation(anim);
			anim.startNow();
		} else {
			this.setVisibility(View.GONE);
		}
	}

	public boolean isExpanded() {
		// VISIBLE and INVISIBLE both count as expanded.
		return getVisibility() != View.GONE;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The parent places children first; the loop then overrides those positions, reading each
		// child's left from that pass.
		super.onLayout(changed, l, t, r, b);
		int oc = getChildCount();
		for (int i = 0; i < oc; i++) {
			View child = getChildAt(i);
			if (isExpanded()) {

				int p = child.getLeft();
				// Right side: mirror the child against the right edge, then pull it in by
				// menuwithd, so width 500, child at 0 and 300 wide, menuwithd 40 gives 160. Left
				// side: start after the holder and step by child width plus space per index, so
				// index 0 with menuwithd 40 gives 110.
				int left = !isLeft ? (getWidth() - p - child.getWidth()) - menuwithd : (mLeftHolderWidth + i * child.getWidth() + i * space) + menuwithd;
				// Bottom is cut 5dp short, so an expanded child is 5dp shorter than measured.
				int bottom = top + child.getHeight() - DensityUtil.dip2px(getContext(), 5);
				int right = left + child.getWidth();
				child.layout(left, top, right, bottom);
			} else {
				int left = !isLeft ? (getWidth() - child.getWidth()) : 0;
				int right = left + child.getWidth();
				int bottom = top + child.getHeight() - DensityUtil.dip2px(getContext(), 5);
				// Moving top up by 5dp cancels the 5dp added in refreshMenuItem and keeps the full
				// measured height.
				child.layout(left, top - DensityUtil.dip2px(getContext(), 5), right, bottom);
			}

		}

	}

	public void openMenu(boolean withAnim) {
		setVisibility(View.VISIBLE);
		clearAnimation();
		if (withAnim) {

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			// Grows from 95% to full size around the centre while fading in over 400 ms; the set
			// shares the overshoot interpolator with both.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.95f, 1, 0.95f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			AnimationSet anim = new AnimationSet(true);
			anim.addAnimation(scaleAnimation);
			anim.addAnimation(alphaAnimation);
			alphaAnimation.setDuration(400);
			scaleAnimation.setDuration(400);
			anim.setInterpolator(new OvershootInterpolator(2));
			setAnimation(anim);
			anim.startNow();

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					PPSGameLineMenuItem.this.clearAnimation();
				}
			});

			setAnimation(anim);
			anim.startNow();

		}

	}

	public void refreshMenuItem(boolean isLeft, int top, int menuwithd) {
		PPSGameLineMenuItem.isLeft = isLeft;
		// Adds 5dp to the caller's top; the collapsed layout subtracts it again.
		this.top = DensityUtil.dip2px(this.getContext(), 5) + top;
		this.menuwithd = menuwithd;

		if (PPSGameLineMenuItem.isLeft) {
			targetChildBar.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_l"));
		} else {
			targetChildBar.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_r"));
		}
		// Without this the new side, top and offset apply only at the next layout pass.
		this.requestLayout();

	}

	public void setTargetChildBar(LinearLayout targetChildLayout) {

		// Each call adds one more child, and the left-side layout spaces children by index.
		targetChildBar = targetChildLayout;
		addView(targetChildBar);

	}

	public void switchState(boolean withAnim, ImageView main_iconView) {
		// Open or closed is read from visibility, so a running close fade still counts as open.
		if (getVisibility() == View.GONE) {
			main_iconView.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon_expanded"));
			openMenu(withAnim);
			// Reports position 9 through PostDataUtil on each open, not on close.
			PostDataUtil.post(this.getContext(), "position", "9");
		} else {
			if (PPSGameappManager.isShowGiftIcon) {
				main_iconView.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon_new"));
			} else {
				main_iconView.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon"));
			}

			closeMenu(withAnim);
		}

	}

}
