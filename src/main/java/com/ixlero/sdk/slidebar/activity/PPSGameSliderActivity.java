/*
 * Main slidebar screen. onCreate clears the shared finish-all flag, inflates the
 * sliderbar_ppsgame_activity layout, puts the SlidebarHomeFragement instance into its body
 * container and sets up CrashHandler. The back key and onResume then steer that home fragment:
 * they either close the app or move its pager to the page stored under key "5" when the recharge
 * inquiry fragment has set its static directToKehu flag.
 */
package com.ixlero.sdk.slidebar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.ixlero.sdk.slidebar.data.CrashHandler;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderRechargeInquiryFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameSliderActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// Cleared so that a leftover true from an earlier finishAll does not make
		// BaseActivity.onResume close this new screen at once.
		isFinishAll = false;
		this.setContentView(PPSResourcesUtil.getLayoutId(this, "sliderbar_ppsgame_activity"));
		FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        // Kept in a field because onKeyDown and onResume read its index, its forum fragment and
        // its page map.
        mSlidebarHomeFragement = SlidebarHomeFragement.getInstance();
        ft1.replace(PPSResourcesUtil.getViewID(this, "slidebar_home_bady"), mSlidebarHomeFragement);
        ft1.commit();
        
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On page index 0 with a forum fragment, back goes to that
		// fragment. Otherwise the activity finishes and the process is killed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mSlidebarHomeFragement.index) {
			case 0:
				if (mSlidebarHomeFragement.mSlidebarForumFragment != null) {
					mSlidebarHomeFragement.mSlidebarForumFragment.onKeyDown();
				}else {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			default:
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
			
		}
		// Returns false for every key, including back, and super.onKeyDown is never called.
		return false;
	}
	
	SlidebarHomeFragement mSlidebarHomeFragement;
	
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	public static final int FRAGMENT_FOUR = 3;
	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishAll) {
			finish();
		} else {
			if (PPSGameSliderRechargeInquiryFragment.directToKehu) {
				// The flag is reset before acting, so each time it is set leads to a single page
				// jump.
				PPSGameSliderRechargeInquiryFragment.directToKehu = false;
				if (mSlidebarHomeFragement != null) {
					// fragment_index maps a key to a pager position. With no "5" entry, the pager
					// falls back to page 0.
					if (mSlidebarHomeFragement.fragment_index.containsKey("5")) {
						mSlidebarHomeFragement.setCurrentPager(mSlidebarHomeFragement.fragment_index.get("5"), false);
					}else {
						mSlidebarHomeFragement.setCurrentPager(0, false);
					}
				}
			}
		}
	}
}
