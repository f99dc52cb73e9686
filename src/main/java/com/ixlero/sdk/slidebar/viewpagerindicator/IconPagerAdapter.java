package com.ixlero.sdk.slidebar.viewpagerindicator;

/**
 * A pager adapter that gives each tab an icon; TabPageIndicator shows it left of the title.
 */
public interface IconPagerAdapter {
	/**
	 * Drawable resource id of the icon of the page at index, 0 for none.
	 */
	int getIconResId(int index);
}
