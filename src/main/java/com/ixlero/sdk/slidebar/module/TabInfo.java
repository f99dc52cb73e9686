/*
 * Holds one slidebar tab's fragment class and creates its fragment on the first request, reusing
 * that same instance afterwards.
 */
package com.ixlero.sdk.slidebar.module;

import android.support.v4.app.Fragment;

/**
 * 侧边栏主界面的一个标签页
 */
public class TabInfo {

	/** 当前放在该位置的碎片 */
	public Fragment fragment;

	private Class<? extends Fragment> fragmentClass;

	public TabInfo(Class<? extends Fragment> fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

	public Fragment createFragment() {
		if (fragment == null) {
			try {
				// newInstance needs an accessible no-argument constructor. On failure the fragment
				// stays null and null is returned, and the next call tries again.
				fragment = fragmentClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}
}
