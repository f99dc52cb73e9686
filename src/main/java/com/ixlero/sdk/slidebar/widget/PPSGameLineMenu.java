/*
 * Floating side-bar handle that the user can drag, that snaps to the left or right screen edge,
 * and that collapses to a small hide icon after 3 s without touch. initView inflates the layout,
 * measures the icon bitmaps and wires menuController. Its touch listener moves the handle by
 * changing margins, while its click listener toggles the item bar in menuItemView through
 * hideOrShow. The two listeners share the isMove flag so that a drag is not also taken as a click.
 * A Runnable posted on mHandler calls hideMenu, and startHideTimer and cancelHideTimer control it.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.List;

/**
 * 
 * <br>
 * 介绍：侧边栏左右侧显示的菜单
 */
public class PPSGameLineMenu extends RelativeLayout {
	private static final String TAG = PPSGameLineMenu.class.getSimpleName();
	/**
	 * 手指接触屏幕的座标-X
	 */
	private int mPreviousx = 0;
	/**
	 * 手指接触屏幕的座标-Y
	 */
	private int mPreviousy = 0;
	/**
	 * 是否移动
	 */
	private boolean isMove = false;
	/**
	 * 是否被移动隐藏
	 */
	private boolean isShowMove = false;
	/**
	 * 菜单内容控件
	 */
	public PPSGameLineMenuItem menuItemView;

	private RelativeLayout menuController;

	/**
	 * 菜单控制
	 */
	private ImageView sliderIcon;

	/**
	 * 婴子icon
	 */
	private ImageView hideIcon;

	/**
	 * 菜单内容
	 */
	private List<View> subViews;
	/**
	 * Pixel sizes of the large handle and small hide bitmaps, read once in initView and used for
	 * edge snapping and clamping.
	 */
	private int bigIconWidth = 0;
	private int bigIconHeight = 0;
	private int smallIconWidth = 0;
	/**
	 * Display width, read lazily by isLeft and then reused by updateMenuControllerCoordinate.
	 */
	int screenwidth = 0;
	Handler mHandler;
	Runnable run;

	/**
	 * 
	 * <br>
	 * 介绍：游戏侧边栏回调
	 */
	public interface PPSGameLineMenuListener {
		/**
		 * 
		 * <br>
		 * 描述：选择点击项回调
		 * 
		 * @param view
		 *            菜单项
		 * @param position
		 *            菜单项 坐标
		 */
		public void OnItemClick(View view, int position);
	}

	public PPSGameLineMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PPSGameLineMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PPSGameLineMenu(Context context) {
		super(context);
		initView();
	}

	private static Animation createHintSwitchAnimation(boolean expanded) {
		Animation animation = new RotateAnimation(expanded ? 360 : 0,
				expanded ? 0 : 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(500);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	/**
	 * 
	 * <br>
	 * 描述：隐藏或展开
	 */
	private void hideOrShow() {
		// Any tap restarts the 3 s countdown, and the handle is restored from the hide icon to
		// full size at its edge before the item bar is toggled.
		startHideTimer();
		sliderIcon.setVisibility(View.VISIBLE);
		hideIcon.setVisibility(View.GONE);
		updateMenuControllerCoordinate(bigIconWidth, false);
		if (menuItemView != null) {
			menuItemView.switchState(true, sliderIcon);
		}
	}

	/**
	 * 
	 * <br>
	 * 描述：初始化组件
	 */
	private void initView() {
		mHandler = new Handler();
		run = new Runnable() {

			@Override
			public void run() {
				hideMenu();
			}
		};
		LayoutParams layoutParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 30;
		this.setLayoutParams(new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.setClipChildren(false);
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(PPSResourcesUtil.getLayoutId(getContext(),
				"sliderbar_ppsgame_line_menu"), this);
		menuItemView = (PPSGameLineMenuItem) findViewById(PPSResourcesUtil
				.getViewID(getContext(), "ppsgame_menu_handle"));
		menuController = (RelativeLayout) findViewById(PPSResourcesUtil
				.getViewID(getContext(), "ppsgame_menu_controller"));
		sliderIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(
				getContext(), "ppsgame_menu_controller_icon"));
		hideIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(
				getContext(), "ppsgame_menu_controller_hide_bg"));
		// Full bitmaps are decoded only to read their dimensions. All three values come from
		// drawable resources, not the laid-out views.
		bigIconWidth = BitmapFactory.decodeResource(
				getResources(),
				PPSResourcesUtil.getDrawableId(getContext(),
						"sliderbar_menu_icon")).getWidth();
		bigIconHeight = BitmapFactory.decodeResource(
				getResources(),
				PPSResourcesUtil.getDrawableId(getContext(),
						"sliderbar_menu_icon")).getHeight();
		smallIconWidth = BitmapFactory.decodeResource(
				getResources(),
				PPSResourcesUtil.getDrawableId(getContext(),
						"sliderbar_hide")).getWidth();

		menuController.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 当对gamebar做完拖拽动作后，不会响应onclick事件
				if (!isMove) {
					// The click that follows a drag's ACTION_UP still sees isMove true, because
					// the flag is cleared only 100 ms later.
					hideOrShow();
					PPSGameappManager.getInstance().refreshMark();
				}
			}
		});
		menuController.setOnTouchListener(new LineMenuOnTouchListener());
		menuItemView.setVisibility(View.GONE);
		// Starts collapsed: the item bar is hidden and the handle shrinks to the hide icon after 3
		// s unless touched.
		startHideTimer();
	}

	/**
	 * 
	 * <br>
	 * 描述：菜单是否在屏幕左半边
	 * 
	 * @return 在左半边返回 true
	 */
	private boolean isLeft() {
		int left = menuController.getLeft();
		if (screenwidth == 0)
			screenwidth = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Compares the handle's left edge with half the width. With width 1080, left 540 counts as
		// left and left 541 as right.
		if (left <= screenwidth / 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * <br>
	 * 描述: 更新菜单
	 * 
	 * @param width
	 */
	private void updateMenuControllerCoordinate(int width, boolean isMoveItem) {// 更新菜单
		int left = menuController.getLeft();
		int top = menuController.getTop();

		LayoutParams layoutParams = (LayoutParams) menuController
				.getLayoutParams();

		boolean leftValue = false;

		// isLeft runs first, so screenwidth is set before it is used below. On the right edge, a
		// width of 120 on a 1080 screen gives leftMargin 960.
		if (!isLeft()) {// 右侧
			if (width <= 0)
				layoutParams.leftMargin = screenwidth
						- sliderIcon.getWidth();
			else
				layoutParams.leftMargin = screenwidth - width;
			leftValue = false;
		} else {
			layoutParams.leftMargin = 0;
			leftValue = true;
			// On the left edge, a non-move update keeps its vertical position and does not refresh
			// the item bar.
			if (!isMoveItem)// 如果不是移动则直接返回
				return;
		}

		// Clamps the top into [0, getHeight() - bigIconHeight]. With height 800 and icon height
		// 100, a top of 750 becomes 700 and -20 becomes 0.
		if (top >= 0 && top < getHeight() - bigIconHeight) {
			layoutParams.topMargin = top;
		} else if (top < 0) {
			layoutParams.topMargin = 0;
		} else {
			layoutParams.topMargin = getHeight() - bigIconHeight;
		}
		menuController.setLayoutParams(layoutParams);

		menuItemView.refreshMenuItem(leftValue, layoutParams.topMargin,
				bigIconWidth);
	}

	/**
	 * 
	 * <br>
	 * 描述：获取菜单图标
	 * 
	 * @return
	 */
	public ImageView GetMenuIcon() {
		return sliderIcon;
	}

	class LineMenuOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int action = event.getAction();

			final int x = (int) event.getX();
			final int y = (int) event.getY();
			switch (action) {
			// 按下

			case MotionEvent.ACTION_DOWN: {
				// Touching a collapsed handle stops the countdown and expands it to full size at
				// its current edge.
				cancelHideTimer();
				mPreviousx = x;
				mPreviousy = y;
				if (sliderIcon.getVisibility() == View.GONE) {
					sliderIcon.setVisibility(View.VISIBLE);
					hideIcon.setVisibility(View.GONE);
					updateMenuControllerCoordinate(bigIconWidth, true);
				}
			}
				break;
			// 弹起
			case MotionEvent.ACTION_UP:
				// 弹起时 调用轮询 服务
				startHideTimer();
				// A drag ends by snapping the handle to the nearer edge and clamping it
				// vertically.
				if (!menuItemView.isExpanded()
						&& sliderIcon.getVisibility() == View.VISIBLE) {
					if (isMove) {// 如果是移动触发 更新菜单
						updateMenuControllerCoordinate(bigIconWidth, true);
					}
				}
				if (isMove) {
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isMove = false;
						}
					}, 100);
				}

				// A drag that closed an expanded menu ends by running hideOrShow on release.
				if (isShowMove) {
					isShowMove = false;
					hideOrShow();
				}
				break;
			// 按下滑动
			case MotionEvent.ACTION_MOVE:
				// getX and getY are relative to menuController, so these deltas measure how far
				// the finger has moved from its touch-down point inside the handle.
				int currx = x - mPreviousx;
				int curry = y - mPreviousy;
				if (!menuItemView.isExpanded()
						&& sliderIcon.getVisibility() == View.VISIBLE) {// 没有被展开
																		// 移动sliderIcon
					if (Math.abs(currx) > 20 || Math.abs(curry) > 20) {// 移动超过20像素之后响应
						int left = menuController.getLeft();
						int top = menuController.getTop();
						LayoutParams layoutParams = (LayoutParams) menuController
								.getLayoutParams();
						layoutParams.leftMargin = left + currx;
						layoutParams.topMargin = top + curry;
						menuController.setLayoutParams(layoutParams);
						// These assignments leave the anchor unchanged, so it stays at the
						// touch-down point within the handle.
						mPreviousx = x - currx;
						mPreviousy = y - curry;
						isMove = true;// 设置为 移动状态
					}
				} else {// 被展开

					if ((Math.abs(currx) > 20 || Math.abs(curry) > 20)
							&& menuItemView.isExpanded()) {// 移动超过20像素之后响应
						isShowMove = true;
						menuItemView.closeMenu(false);
					}
				}

				break;
			}
			// Returning false lets the click listener still receive the gesture.
			return false;
		}
	}

	/**
	 * 
	 * <br>
	 * 描述：初始化Item
	 * 
	 * @param subRoundMenuItemViews
	 */
	public void addItemView(List<View> subRoundMenuItemViews) {
		this.subViews = subRoundMenuItemViews;
		LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(
				getContext())
				.inflate(
						PPSResourcesUtil.getLayoutId(getContext(),
								"sliderbar_ppsgame_bg_layout"), null);
		// The bar's layout weight equals the item count, while each item gets weight 1, so the
		// items share the bar evenly.
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, subRoundMenuItemViews
						.size()));
		if (subRoundMenuItemViews != null) {
			for (View subMenuItem : subRoundMenuItemViews) {
				subMenuItem.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				mLinearLayout.addView(subMenuItem);
			}
		}
		menuItemView.removeAllViews();
		menuItemView.setTargetChildBar(mLinearLayout);

		// The background matches the edge the handle sits on when the items are added.
		if (isLeft()) {
			mLinearLayout.setBackgroundResource(PPSResourcesUtil
					.getDrawableId(getContext(), "sliderbar_expandbar_l"));
		} else {
			mLinearLayout.setBackgroundResource(PPSResourcesUtil
					.getDrawableId(getContext(), "sliderbar_expandbar_r"));
		}
		// The whole menu is shown only when there is at least one item.
		if (subViews != null && subRoundMenuItemViews.size() != 0) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * <br>
	 * 描述：控制轮询监听器
	 */
	public void cancelHideTimer() {
		if (mHandler != null && run != null) {
			mHandler.removeCallbacks(run);
		}
	}

	/**
	 * 
	 * <br>
	 * 描述：第一次更新 位置
	 */
	public void firstUpdateLocation() {
		LayoutParams layoutParams = (LayoutParams) menuController
				.getLayoutParams();
		// Shifts the handle down by 30 px once and lays out the item bar for the left edge at the
		// new top.
		layoutParams.topMargin += 30;
		menuController.setLayoutParams(layoutParams);
		menuItemView.refreshMenuItem(true, layoutParams.topMargin, bigIconWidth);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is tied to attachment, and detaching undoes it.
		PPSGameappManager.registerGiftReciver();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		PPSGameappManager.getInstance().unRegisterGiftReciver();
	}

	/**
	 * 
	 * <br>
	 * 描述：是否展开
	 *
	 * @return
	 */
	public boolean getIsExpended() {
		// Checks the bar's visibility rather than isExpanded(), so a bar still animating closed
		// counts as expanded.
		return menuItemView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 
	 * <br>
	 * 描述：隐藏菜单
	 */
	public void hideMenu() {
		try {
			if (menuItemView.isExpanded()) {
				// The collapse to the hide icon waits for the closing animation to end. Any
				// exception, such as a null animation, is printed and the menu is left as it is.
				menuItemView.switchState(true, sliderIcon);
				menuItemView.getAnimation().setAnimationListener(
						new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {

							}

							public void onAnimationRepeat(Animation animation) {

							}

							public void onAnimationEnd(Animation animation) {
								menuItemView.setVisibility(View.GONE);
								sliderIcon.setVisibility(View.GONE);
								hideIcon.setVisibility(View.VISIBLE);
								// The hide icon side comes from the static
								// PPSGameLineMenuItem.isLeft, not from this view's isLeft().
								hideIcon.setBackgroundResource(PPSResourcesUtil
										.getDrawableId(
												getContext(),
												PPSGameLineMenuItem.isLeft ? "sliderbar_hide"
														: "sliderbar_hide_1"));
								updateMenuControllerCoordinate(smallIconWidth,
										false);
							}
						});
			} else {
				sliderIcon.setVisibility(View.GONE);
				hideIcon.setVisibility(View.VISIBLE);
				hideIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(
						getContext(), PPSGameLineMenuItem.isLeft ? "sliderbar_hide"
								: "sliderbar_hide_1"));
				updateMenuControllerCoordinate(smallIconWidth, false);
			}

		} catch (Exception e) {
			// get anim may error
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * <br>
	 * 描述：开启轮询监听
	 */
	public void startHideTimer() {
		// This restarts the 3 s countdown, while cancelHideTimer() only cancels it.
		if (mHandler != null && run != null) {
			mHandler.removeCallbacks(run);
			// 3秒之后没有任何操作隐藏菜单
			mHandler.postDelayed(run, 3000L);
		}
	}
}
