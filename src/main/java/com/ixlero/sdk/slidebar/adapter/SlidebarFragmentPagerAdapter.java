/*
 * Builds pager pages from a list of TabInfo, creating each page's fragment through
 * TabInfo.createFragment. instantiateItem writes the live fragment back into its TabInfo. Because
 * getItemPosition reports POSITION_NONE, notifyDataSetChanged tears down every page and builds it
 * again.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixlero.sdk.slidebar.module.TabInfo;

import java.util.List;

/**
 * 标签页(侧边栏主界面)的碎片适配器
 *
 */
public class SlidebarFragmentPagerAdapter extends FragmentStatePagerAdapter {

	List<TabInfo> tabs = null;
	Context context = null;

	public SlidebarFragmentPagerAdapter(Context context, FragmentManager fm, List<TabInfo> tabs) {
		super(fm);
		this.tabs = tabs;
		this.context = context;

	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty tab list.
		return (tabs != null && tabs.size() > 0 ? tabs.size() : 0);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		// A position past the end or a null TabInfo yields a null fragment.
		if(tabs != null && position < tabs.size()) {
			TabInfo info = tabs.get(position);
			if(info != null){
				f = info.createFragment();
			}
		} 
		return f;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: always recreate the pages
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		Object obj =  super.instantiateItem(container, position);
		// super may return a fragment kept by the manager or a newly created one; either way, the
		// tab's fragment field is updated to it.
		tabs.get(position).fragment = (Fragment)obj;

		return obj;

	}

}
