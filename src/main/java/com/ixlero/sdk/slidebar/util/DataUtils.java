/*
 * Gathers the slide bar's shared constants, namely request parameter names, bundle and preference
 * keys, and endpoint addresses, along with a few mutable static flags and small helpers.
 * getVersionCode and getVersionName both read from getPackageInfo, which queries the package
 * manager for the app's own package. getSlidebarSharePreferences gives each game id a separate
 * preferences file, and getUserBundle wraps the User singleton so it can be passed between
 * components. shareTo runs on a worker thread, writing any bitmap through saveMyBitmap before it
 * builds an ACTION_SEND chooser.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.module.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataUtils {
	
	/**充值记录查询参数*/
	public static final String searchdateflag="searchdateflag";  //--查询时间段标志
	public static final String recharge_inquiry="http://pay.game.gamesite.example/interface/payRecordQuery";//--请求地址url
	public static final String platform="platform";
	public static final String requestType="requestType";
	public static final String uid="uid";
	public static final String authCode="authCode";
	public static final String sign="sign";
	public static final String serviceId="serviceId";
	public static final String page="page";
	public static final String pagesize="pagesize";
	public static final String md5Const = "YOUR_MD5_SALT";
	
	/**
	 * Static, non-final fields such as this flag are shared by all code in the process, and any
	 * caller can change them.
	 */
	public static boolean hasInitSliderBar = false;	

	public static String sliderBarTitleStr = "sliderBarTitleStr";	
	
	public static String FinalStringKeyBBSId = "bbs_id";
	public static final String FinalStringKeyGameId = "game_id";//游戏基础属性id	

	public static final String FinalStringKeyGiftName = "name";//礼品名字参数	
	public static final String FinalStringKeyGiftId = "giftId";//礼品id	
	public static final String FinalStringKeyGiftKey = "key";
	public static final String FinalStringKeyGiftMethod = "method";
	public static final String FinalStringKeyGiftContent = "content";
	public static final String FinalStringKeyGiftTitle = "title";
	public static final String FinalStringKeyAuthcookie = "authcookie";
	public static final String FinalStringKeyImageSession = "s_id";
	public static final String FinalStringKeyCaptcha = "captcha";
	public static final String FinalStringKeyGiftHasVerifyImgMsg = "verifyImgMsg";
	public static final String FinalStringKeyGiftHasGet = "hasGet";
	public static final String FinalStringKeyGiftBindMobileMsg = "mobileMsg";
	public static final String userName = "userName";
	public static final String userIconUrl = "userIconUrl";
	public static final String userEmail = "userEmail";
	
	public static boolean BooleanBindSuccessful = false;
	
	public static final int FinalIntSelPicIntentKey = 2;
	
	public static final String user_id = "user_id";		
	public static final String card_id =  "card_id";	
	public static final String card_name =  "card_name";
	public static final String game_id =  "game_id";

	public static final String getVerifyCodeBySendPhoneNum = "http://passport.videosite.example/apis/phone/send_cellphone_authcode.action";
	public static final String verifyPhoneCode = "http://passport.videosite.example/apis/phone/verify_cellphone_authcode.action";
	public static final String phone = "phone";
	public static final String cellphoneNumber = "cellphoneNumber";
	public static final String guestLogin = "guestLogin";		
	public static final String bindPhone = "http://passport.videosite.example/apis/phone/bind_phone.action";		
	

	public static final String strUrlGetGift = "http://mobile.game.gamesite.example/api_sidebar/getpacks";		
	public static final String getGameBBSIdUrl = "http://mobile.game.gamesite.example/api_sidebar/getgamefid";		
	public static final String getVerifyCodeImage = "http://passport.game.gamesite.example/apis/mobile_captcha.php";
	
	/**
	 * The updated query parameter is part of the constant string, so every module-list request
	 * sends the same fixed value.
	 */
	public static final String slidebar_game_get_functionlist = "http://mobile.game.gamesite.example/api_sidebar/getmodules" + "?updated=2014101515473";
	public static final String slidebar_get_experience = "http://vip.game.gamesite.example/index.php";
	public static final String slidebar_game_push = "http://mobile.game.gamesite.example/api_sidebar/getsidebarmsg";
	/**
	 * Holds the same address as slidebar_get_experience.
	 */
	public static final String slidebar_sing_in = "http://vip.game.gamesite.example/index.php";	
	public static final String strResetPasswordUrl = "https://passport.videosite.example/apis/user/reset_passwd.action";
	public static final String strCommonProblemsUrl = "http://g.gamesite.example/api/ginterface/getFaqInfo";
	/**
	 * Variant of strCommonProblemsUrl that uses getTwFaqInfo in place of getFaqInfo.
	 */
	public static final String strCommonProblemsUrl_TW = "http://g.gamesite.example/api/ginterface/getTwFaqInfo";
	public static final String strFourmUrl1 = "http://gamebbs.gamesite.example/forum.php?mobile=2&head_menu=app";
	public static final String strFourmUrl2 = "http://gamebbs.gamesite.example/forum.php?mod=forumdisplay";	
	public static final String customUrl = "http://m.53kf.com/YOUR_KF_ID/54/1";
	public static final String postCrashFileUrl = "http://count.game.gamesite.example/crash.php";
	public static final String getEncryptTimeUrl = "http://count.game.gamesite.example/key.php";
	public static final String getGameDetailInfo = "http://mobile.game.gamesite.example/api_sidebar/gamepackslist";
	
	public static final String getSliderBarUrl = "http://mobile.game.gamesite.example/api_sidebar/menu";
    
	/**
	 * Asks the package manager for this app's own package with no extra flags. If the name is not
	 * found, the stack trace is printed and null is returned.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}
	
	/**
	 * 获取versionCode
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// getVersionCode and getVersionName each read one field from the PackageInfo of the
		// running app's own package.
		return getPackageInfo(context).versionCode;		
	}
	
	public static String getVersionName(Context context){
		return getPackageInfo(context).versionName;
	}
	
	static public SharedPreferences getSlidebarSharePreferences(Context context,String gameId) {
		// The file name is "slidebar" plus the argument, so each gameId value gets its own
		// preferences file.
		return context.getSharedPreferences("slidebar" + gameId, Context.MODE_APPEND);
	}
	
	/**
	 * Builds a new Bundle on each call, holding User.getInstance() under the key "user" as a
	 * Serializable, so receivers read it back with getSerializable("user").
	 */
	public static Bundle getUserBundle(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", User.getInstance());
		return bundle;
	}
	
	/**
	 * Writes the bitmap as a PNG named shareicon.png at the root of external storage and returns
	 * that path. Every call reuses the same file name, so a later share overwrites the earlier
	 * image. PNG is lossless, so the quality value of 100 does not change the output.
	 */
	private static String saveMyBitmap(Bitmap bitmap) throws IOException {
        String path = Environment.getExternalStorageDirectory().toString() + "/shareicon.png";
        File s = new File(path);
        // createNewFile leaves an existing file alone, and opening the FileOutputStream then
        // truncates it before the new image is written.
        s.createNewFile();

        FileOutputStream f = null;
        try {
            f = new FileOutputStream(s);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        try {
            f.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
	
	/**
	 * Works on a new thread so the bitmap is written off the caller's thread. Does nothing when
	 * context is null. title becomes the share subject.
	 */
	public static void shareTo(final Context context, final String title, final String content, final Bitmap bitmap) {
		if (context != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent mIntent = new Intent(Intent.ACTION_SEND);
			    	if (bitmap != null) {
			    		mIntent.setType("image/*");
			    		try {
			    			Uri uri = Uri.fromFile(new File(saveMyBitmap(bitmap)));
			    			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			    			// The content is put under the extra Kdescription here, as well as
			    			// under EXTRA_TEXT below.
			    			mIntent.putExtra("Kdescription", content);
			    		} catch (IOException e) {
			    			e.printStackTrace();
			    		}
			    	} else {
			    		mIntent.setType("text/plain");
			    	}
			    	
			    	// FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an
			    	// Activity, for example an application context.
			    	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        mIntent.putExtra(Intent.EXTRA_TEXT, content);
			        mIntent.putExtra(Intent.EXTRA_SUBJECT, title);     
			        // Wraps the send intent in a system chooser, so the user picks the target app
			        // on each share.
			        Intent it = Intent.createChooser(mIntent, "分享");
			        if (it != null) {
			        	try{
			        		context.startActivity(it);
			        	}catch (ActivityNotFoundException a){
			        		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			        	}
			        	
			        }
				}
			}).start();
		}
	}
}
