/*
 * Serves a fixed list of prebuilt views as pager pages. Each view is added to the container on
 * instantiate and removed on destroy, and it also serves as the page key, which isViewFromObject
 * compares by identity.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 标签页(侧边栏主界面)的适配器
 *
 */
public class PPSPagerAdapter extends PagerAdapter {
 
	private List<View> mListViews;
 
	public PPSPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;// 构造方法，参数是我们的页卡
	}
 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view instance that instantiateItem added for this position.
		container.removeView(mListViews.get(position));// 删除页卡
	}
 
 
	@Override
	public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡  
		container.addView(mListViews.get(position));// 添加页卡
		return mListViews.get(position);
	}
 
	@Override
	public int getCount() {
		return mListViews.size();// 返回页卡的数量
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
