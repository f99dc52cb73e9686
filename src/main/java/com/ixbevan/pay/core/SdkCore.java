/*
 * Handles channel-wide setup and exit for the "pps" channel: statistics initialisation, push agent
 * start, platform initialisation and the exit flow. onLaunchActivityCreate must run before login
 * or payment so that statistics and the platform are set up; the remaining activity hooks and
 * application destroy have empty bodies.
 */
package com.ixbevan.pay.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.core2.DeviceUtils;
import com.ixbevan.pay.core2.ServerApi;
import com.ixbevan.stat.AStatAgent;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSPlatform;

public class SdkCore {
    private static SdkCore instance;
    
    public static SdkCore getInstance() {
        if(instance == null) {
            synchronized(SdkCore.class) {
                instance = new SdkCore();
            }
        }
        return instance;
    }
    
    private SdkCore() {
        // no-op
    }
    
    /**
     * Registers the statistics agent for the pay module, sets its debug output from the server API
     * flag, and reports SDK version "1.3", the channel and the device id before starting it.
     */
    private void initStatistics(Activity activity) {   	 
    	AStatAgent.setInitType(activity, "pay", "YOUR_ASTAT_APP_KEY");
    	
    	AStatAgent.setDebug(ServerApi.debugEnabled);
    	
    	String payChanel = "pps";
        String appChanel = "YOUR_ASTAT_APP_KEY";
    	String imei = DeviceUtils.getDeviceId(activity);
    	
    	AStatAgent.setpaySdkInfo(activity, "1.3", payChanel, imei, appChanel);
    	
    	AStatAgent.init(activity);
    }
    
    // -------------------------------------------------------
    
    public String getPayChannel(Activity activity) {
        return "pps";
    }
    
    // -------------------------------------------------------
    
    public void onAppExit(final Activity activity, final IXAppExitListener listener) {
        // 统计退出
        AStatAgent.OnExit(0);
        //调用渠道退出类
        PPSPlatform.getInstance().ppsLogout(activity, new PPSPlatformListener() {
        	@Override
        	public void logout() {
        		super.logout();
        		// The caller's exit listener runs only from the platform's logout callback, after
        		// the exit has already been recorded in statistics.
        		listener.onExit(activity, false);
        	}
        });
    }
    
    // -------------------------------------------------------
    
    public void onApplicationCreate(Application application) {
    	// Only the statistics init type is set at application start; full initialisation waits for
    	// the launch activity.
    	AStatAgent.setInitType(application, "pay", "YOUR_ASTAT_APP_KEY");
    }
    
    public void onApplicationDestroy(Activity activity) {
        // no-op
    }
    
    // -------------------------------------------------------
    
    public void onLaunchActivityCreate(Activity activity) {
        // Statistics first, then the push agent, then the platform with the configured game id.
        initStatistics(activity);
        
        IXAppConfigs.initPushAgent(activity);
        
        PPSPlatform.initPPSPlatform(activity, IXAppConfigs.getPPSGameId());
    }
    
    public void onActivityResume(Activity activity) {
    }
    
    public void onActivityPause(Activity activity) {
        // no-op
    }
    
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // no-op
    }
    
}
