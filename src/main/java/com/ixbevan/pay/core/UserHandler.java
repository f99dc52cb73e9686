/*
 * Holds the logged-in user and the player's game data for the "pps" channel, and runs the login
 * and account-switch flows. login opens the platform login. A successful result is checked through
 * LoginTask in verifyAndLogin, and only a verified answer sets currentUser and calls the
 * listener's onLoginSuccess. Failure paths after the platform opens go through reportLoginFail,
 * which records a "login" event and calls onLoginFail. PayHandler reads currentUser and gameData,
 * so payment works only after a verified login followed by setUserGameData, and until the next
 * logout.
 */
package com.ixbevan.pay.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.core2.DeviceUtils;
import com.ixbevan.pay.core2.LoadingDialog;
import com.ixbevan.pay.core2.Logger;
import com.ixbevan.pay.core2.UserBean;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.task.LoginTask;
import com.ixbevan.stat.AStatAgent;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSUser;

import java.util.HashMap;
import java.util.Map;

public class UserHandler {
    private static UserHandler instance;
    
    /**
     * Null until a login is verified, and reset to null on logout.
     */
    private IXUser currentUser;
    private Dialog loadingDialog;
    private IXUserActionListener userActionListener;
    private IXUserGameData gameData;
    
    public static UserHandler getInstance() {
        if(instance == null) {
            synchronized(UserHandler.class) {
                instance = new UserHandler();
            }
        }
        return instance;
    }
    
    private UserHandler() {
        currentUser = null;
        gameData = null;
    }
    
    private void verifyAndLogin(final Activity activity, final PPSUser user) {
         
        final LoginTask loginTask = new LoginTask(activity, 
                new LoginTask.LoginCallback() {
            @Override
            public void onResult(UserBean userBean) {
                LoadingDialog.dismissDialog(loadingDialog);
                // Verification succeeds only with a non-null answer whose verified flag is set;
                // the user id comes from the platform login and the user name from the returned
                // openId.
                if(userBean != null && userBean.verified) {
                    String channelUserId = user.uid;
                    String channelUserName = userBean.openId;
                    currentUser = new IXUser(
                            "pps", 
                            channelUserId, // 必填
                            "", 
                            channelUserName); // 必填
                    userActionListener.onLoginSuccess(currentUser); 
                } else {
                    Toast.makeText(activity, "验证用户信息失败，请重新登录",
                            Toast.LENGTH_SHORT).show();
                    //统计
                    reportLoginFail(activity, "验证用户信息失败，请重新登录");
                }
            }
            
            @Override
            public void onCancel() {
                LoadingDialog.dismissDialog(loadingDialog);
                Toast.makeText(activity, "用户信息验证被取消，请重新登录",
                        Toast.LENGTH_SHORT).show();
                //统计
                reportLoginFail(activity, "用户信息验证被取消，请重新登录");
            }
        });
        // Cancelling this dialog cancels the verification task, which then reaches onCancel and
        // reports a failed login.
        loadingDialog = LoadingDialog.createLoadingDialog(activity,
                "验证用户信息中，\n请稍候...", new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                loginTask.cancel(true);
                            }
                        });
        // The first argument is a query string built from the uid, time and sign of the platform
        // login; the third is the configured game id.
        loginTask.execute(
                "uid=" + user.uid 
                + "&time=" + user.timestamp 
                + "&sign=" + user.sign,
                "",
                IXAppConfigs.getPPSGameId()
                );
    }
    
    /**
     * Records the failure as a statistics event and, when a listener is set, passes the same
     * reason on.
     */
    private void reportLoginFail(Activity activity, String reason) {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("status", "fail");
        parameter.put("reason", reason);
        AStatAgent.event(activity.getApplicationContext(), "login", parameter);	
        
        // 通知客户端上层
        if(userActionListener != null) {
            userActionListener.onLoginFail(reason);
        }
    }
    
    public void login(final Activity activity) {
        // A null activity is only logged; a missing listener or no network also stops login before
        // the platform opens, without any failure callback.
        if(activity == null) {
            Logger.error("UserHandler", "上下文不能为空");
            return;
        }
        
        if(userActionListener == null) {
            Toast.makeText(activity, "登录接口回调不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!DeviceUtils.isNetworkAvailable(activity.getApplicationContext())) { 
            return; 
        } 
        
        PPSPlatform.getInstance().ppsLogin(
        		activity, 
        		new PPSPlatformListener() {
        			@Override
        			public void leavePlatform() {
        				super.leavePlatform();
        				
        				// 统计
        				String reason = "登录取消.";
        				reportLoginFail(activity, reason);
        			}

        			@Override
        			public void loginResult(int resultCode, PPSUser user) {
        				super.loginResult(resultCode, user);
    	                // Success requires result code 1 and a user with both a uid and a sign;
    	                // the slide bar is set up straight away while verification is still
    	                // running.
    	                if (resultCode == 1 && user != null &&
    	                        !TextUtils.isEmpty(user.uid) &&
    	                        !TextUtils.isEmpty(user.sign) )
    	                {
    	                	//请访问游戏服务器对本次登录信息进行校验
    	                	verifyAndLogin(activity, user);
    	                	PPSPlatform.getInstance().initSlideBar(activity);
    	                } else {
    	                    String errStr  = String.format(
    	                            "[%d]:%s", resultCode, "登录失败.");
    	                    Toast.makeText(activity, errStr, Toast.LENGTH_LONG).show();
    	                    
    	                    // 统计
    	                    reportLoginFail(activity, errStr);
    	                }
        			}
        		}
        );
    }
    
    // ----------------------------------------------------------------
    
    public void setUserGameData(Activity activity, IXUserGameData gameData) {
        if(gameData == null) {
            Toast.makeText(activity, "玩家数据不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Game data is accepted only after login, and it is stored even when its zone id is
        // unusable.
        if(currentUser == null) {
            Toast.makeText(activity, "您需要先登录！", 
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        this.gameData = gameData;
        String userZoneId = "1";
        // A zone id that is empty or not all digits becomes "1"; for example, "12" enters
        // "ppsmobile_s12", while "s3" enters "ppsmobile_s1".
        if( !TextUtils.isEmpty(gameData.getUserZoneId() ) )
        {
        	userZoneId = gameData.getUserZoneId();
        	if(!TextUtils.isDigitsOnly(userZoneId))
        		userZoneId = "1";
        }
        PPSPlatform.enterGame(activity, "ppsmobile_s" + userZoneId);
    }
    
    public void setUserActionListener(IXUserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }
    
    public IXUser getCurrentUser() {
        return currentUser;
    }
    
    public IXUserGameData getUserGameData() {
        return gameData;
    }
    
    public void logout2(final Activity activity) {
        if(activity == null) {
            Logger.error("UserHandler", "上下文不能为空");
            return;
        }
        
        // The listener is required because onLoginOut is how the game learns that the session
        // ended.
        if(userActionListener == null) {
            Toast.makeText(activity, "登出接口回调不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        PPSPlatform.getInstance().ppsChangeAccount(activity, 
        	new PPSPlatformListener() {
				@Override
				public void logout() {
					// Account state is cleared only when the platform reports that no user is
					// logged in; otherwise the callback changes nothing.
					if (!PPSPlatform.getInstance().isLogin()) {
						currentUser = null;
						gameData = null;
						
						userActionListener.onLoginOut();
					}
				}
        });
    }
}
