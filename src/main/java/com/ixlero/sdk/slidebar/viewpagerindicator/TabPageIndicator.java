/*
 * Shows a horizontally scrolling row of text tabs, one per ViewPager page, and keeps the
 * highlighted tab and the pager's page in step. setViewPager must run first. It makes this view
 * the pager's page-change listener and calls notifyDataSetChanged, which builds one TabView per
 * adapter page from the page's title and optional icon. Selection flows both ways through
 * setCurrentItem: a tab click sets the pager's item, and the pager's onPageSelected calls back to
 * recolor the tabs and post a scroll that centers the chosen tab. Other pager events are passed on
 * to the listener given to setOnPageChangeListener.
 */
package com.ixlero.sdk.slidebar.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.util.DensityUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Used in place of a null page title so every tab gets non-null text.
	 */
	private static final CharSequence EMPTY_TITLE = "";
	/**
	 * Pending centering scroll, or null once it has run; it is kept so a newer selection or a
	 * detach can cancel it.
	 */
	private Runnable mTabSelector;
	private final IcsLinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Width cap for each tab, recomputed in every onMeasure; -1 turns the cap off.
	 */
	private int mMaxTabWidth;
	private int mSelectedTabIndex;

	// 当前Tab被再次点击时的监听器
	public interface OnTabReselectedListener {
		void onTabReselected(int pos);
	};

	private OnTabReselectedListener mTabReselectedListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new IcsLinearLayout(context);
		// Wrap-content width lets the tab row grow wider than this view, which is what makes it
		// scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private class TabView extends TextView {

		private int mIndex;

		public TabView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"slidebar_tab_indicator"));
			setTextSize(15);
			setTextColor(Color.rgb(0x33, 0x33, 0x33));
			setMaxLines(1);
			int p_h = DensityUtil.dip2px(context, 22);
			int p_v = DensityUtil.dip2px(context, 8);
			setPadding(p_h, p_v, p_h, p_v);

		}

		public int getIndex() {
			return mIndex;
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Measures twice. When the natural width is over the cap, it measures again at exactly
			// the cap. Example: cap 192 and natural width 250 give a tab 192 wide.
			if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}

	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			// Read before setCurrentItem changes it, so a click on the tab already shown can be
			// detected as a reselect.
			final int oldSelected = mViewPager.getCurrentItem();
			final int newSelected = tabView.getIndex();
			mViewPager.setCurrentItem(newSelected);
			SlidebarHomeFragement.getInstance().goFacebookFans(newSelected);

			// 再次点击当前Tab时回调监听器
			if (oldSelected == newSelected && mTabReselectedListener != null) {
				mTabReselectedListener.onTabReselected(newSelected);
			}
		}
	};

	private void animateToTab(final int position) {
		// Captured now but read inside the runnable, after layout has given the tab its position.
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Centers the tab in the visible width. Example: tab left 300, tab width 100, view
				// width 480 gives 300 - 380/2 = 110.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTabSelector != null) {
			// Re-post the selector we saved
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The reference is kept, so onAttachedToWindow can post the same scroll again after
		// reattachment.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	private void addTab(int index, CharSequence text, int iconResId) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);

		tabView.setText(text);
		if (iconResId != 0) {
			// An icon id of 0 means no icon. Otherwise the icon is drawn left of the text.
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}

		// Zero width with weight 1 makes tabs share the width equally when the viewport is filled.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an exact width the tab row is stretched to fill the viewport instead of scrolling.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = mTabLayout.getChildCount();
		// Caps a tab at 40% of the width when there are three or more tabs, and at half when there
		// are two. Example: width 480 gives 192 for three tabs and 240 for two. With one tab, or
		// an unspecified width, the cap is off.
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			mMaxTabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		// A width change moves the centering point, so setCurrentItem posts a new scroll for the
		// selected tab.
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrolled) position
			setCurrentItem(mSelectedTabIndex);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Tabs are synced before the outside listener hears of the change.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		// If the pager's item actually changes, the pager calls onPageSelected, which runs this
		// method again with the same index.
		mViewPager.setCurrentItem(item);

		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			// An index with no matching tab leaves every tab unselected and posts no scroll.
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
				if (child instanceof TextView) {
					((TextView) child).setTextColor(Color.rgb(0xff, 0x8a, 0x00));
				}
			} else {
				if (child instanceof TextView) {
					((TextView) child).setTextColor(Color.rgb(0x33, 0x33, 0x33));
				}
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds every tab from the adapter. The pager must already be set, because its adapter
		// is read here.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = EMPTY_TITLE;
			}
			int iconResId = 0;
			if (iconAdapter != null) {
				iconResId = iconAdapter.getIconResId(i);
			}
			addTab(i, title, iconResId);
		}
		// Moves the saved index to the last page when it is past the count. Example: index 5 with
		// 3 pages becomes 2.
		if (mSelectedTabIndex > count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Releases the previous pager so it stops calling back into this view.
			mViewPager.setOnPageChangeListener(null);
		}
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		mViewPager = view;
		// This call replaces any listener already set on the pager, so outside code should
		// register through setOnPageChangeListener here.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();

	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Runs after the tabs are rebuilt, so the initial position can be highlighted.
		setCurrentItem(initialPosition);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}
}
