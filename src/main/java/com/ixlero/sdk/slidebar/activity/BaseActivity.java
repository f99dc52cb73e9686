/*
 * Base for the slidebar's activities. While each instance exists (onCreate to onDestroy), it
 * listens for package installs. When the package name checked in the receiver is installed and
 * Utils.ifCanGotoNewSlidebar allows it, it shows a toast and shuts everything down. Shutdown goes
 * through the static isFinishAll flag: finishAll sets it, and each BaseActivity that resumes
 * afterwards finishes and kills the process.
 */
package com.ixlero.sdk.slidebar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.fragment.SlidebarAccountFragment;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

public class BaseActivity extends FragmentActivity{

	/**
	 * Static, so one flag is shared by every activity in the process, and nothing in this class
	 * clears it once it is set.
	 */
	public static boolean isFinishAll = false;
	public void finishAll() {
		isFinishAll = true;
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.registerBootReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterBootReceiver();
		// Any BaseActivity being destroyed also asks SlidebarAccountFragment to drop its news
		// receiver.
		SlidebarAccountFragment.unregisterNewsMsgReceive();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishAll) {
			finish();
			// Killing our own pid ends the whole app process after finishing this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	BootReceiver mBootReceiver;
    public class BootReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                //接收安装广播
                if ("com.ixlero.slidebar".equals(intent.getDataString().substring("package:".length()))) {
                    //判断是否升级完成包名
                    if (Utils.ifCanGotoNewSlidebar(BaseActivity.this)) {
                        //弹提示
                        Toast.makeText(getApplicationContext(), PPSResourcesUtil.getStringByName(getApplicationContext(), "slidebar_update_complete"), Toast.LENGTH_SHORT).show();
                        finishAll();
                    }
                }
            }
        }
    }

    public void registerBootReceiver() {
        try {
            mBootReceiver = new BootReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            iFilter.addDataScheme("package");
            // The receiver is registered at runtime, so installs are seen only while this activity
            // exists. The "package" scheme is needed because package broadcasts carry a package:
            // URI, and a filter with no scheme would not match them.
            registerReceiver(mBootReceiver, iFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterBootReceiver() {
        try {
            // mBootReceiver stays null if registration never ran. Errors, such as unregistering a
            // receiver whose registration failed, are caught and printed.
            if (mBootReceiver != null) {
                unregisterReceiver(mBootReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
