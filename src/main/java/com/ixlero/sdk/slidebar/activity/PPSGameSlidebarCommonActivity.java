/*
 * Hosts one slidebar screen chosen by the caller. The launching intent's int extra "fragment_mark"
 * is matched against the constants at the bottom, and the matching fragment is added full-screen
 * into android.R.id.content under TAG. As a BaseActivity, it shares the package-install listener
 * and the finishAll shutdown. Its finish override plays a custom close animation on every finish,
 * including those that BaseActivity triggers.
 */
package com.ixlero.sdk.slidebar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.slidebar.fragment.PPSGameCommonProblemsFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderBindFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderNewsFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderRechargeInquiryFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderResetPwdFragment;
import com.ixlero.sdk.slidebar.fragment.PPSGameSliderResetPwdFragmentStep1;
import com.ixlero.sdk.slidebar.fragment.SlidebarCommonWebviewFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarCustomFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarFacebookFans;
import com.ixlero.sdk.slidebar.fragment.SlidebarGiftDetailFragment;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameSlidebarCommonActivity extends BaseActivity {

	/**
	 * Tag for the hosted fragment: the class's simple name, PPSGameSlidebarCommonActivity.
	 */
	public String TAG = PPSGameSlidebarCommonActivity.class.getSimpleName();
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish(), so that the close-enter and open-exit animations,
		// looked up by resource name, replace the default transition.
		overridePendingTransition(
				PPSResourcesUtil.getAnimId(this, "sliderbar_ppsgame_activity_close_enter"), 
				PPSResourcesUtil.getAnimId(this, "sliderbar_ppsgame_activity_open_exit"));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation such as rotation, the fragment manager restores the fragment under
		// TAG, and adding again would stack a second copy. In that case this check skips the whole
		// transaction.
		if(getSupportFragmentManager().findFragmentByTag(TAG)==null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// A missing or unknown "fragment_mark" gives -1, which matches no case. No fragment is
			// created, but ft.commit() below still runs.
			switch (getIntent().getIntExtra("fragment_mark", -1)) {
			case PPSGameCommonProblemsFragment_mark:
				ft.add(android.R.id.content, new PPSGameCommonProblemsFragment(), TAG);
				break;
			case PPSGameSliderBindFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderBindFragment(), TAG);
				break;
			case PPSGameSliderNewsFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderNewsFragment(), TAG);
				break;
			case PPSGameSliderRechargeInquiryFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderRechargeInquiryFragment(), TAG);
				break;
			case PPSGameSliderResetPwdFragment_mark:
				ft.add(android.R.id.content, new PPSGameSliderResetPwdFragment(), TAG);
				break;
			case SlidebarGiftDetailFragment_mark:
				ft.add(android.R.id.content, new SlidebarGiftDetailFragment(), TAG);
				break;
			case SlidebarCustomFragment_mark:
				ft.add(android.R.id.content, new SlidebarCustomFragment(), TAG);
				break;
			case CommonWebviewFragment_mark:
				ft.add(android.R.id.content, new SlidebarCommonWebviewFragment(), TAG);
				break;
			case PPSGameSliderResetPwdFragmentStep1_mark:
				ft.add(android.R.id.content, new PPSGameSliderResetPwdFragmentStep1(), TAG);
				break;
			case PPSGameFacebookFans_mark:
				ft.add(android.R.id.content, new SlidebarFacebookFans(), TAG);
				break;
			default:
				break;
			}
			ft.commit();
		}
	}
	
	/**
	 * Values for the "fragment_mark" extra. For example, an intent carrying 7 gets
	 * SlidebarCommonWebviewFragment, and one carrying 9 gets SlidebarFacebookFans. They must stay
	 * distinct because they are switch case labels.
	 */
	public static final int PPSGameCommonProblemsFragment_mark = 0;
	public static final int PPSGameSliderBindFragment_mark = 1;
	public static final int PPSGameSliderNewsFragment_mark = 2;
	public static final int PPSGameSliderRechargeInquiryFragment_mark = 3;
	public static final int PPSGameSliderResetPwdFragment_mark = 4;
	public static final int SlidebarGiftDetailFragment_mark = 5;
	public static final int SlidebarCustomFragment_mark = 6;
	public static final int CommonWebviewFragment_mark = 7;
	public static final int PPSGameSliderResetPwdFragmentStep1_mark = 8;
	public static final int PPSGameFacebookFans_mark = 9;
	
	
}
