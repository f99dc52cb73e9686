/*
 * Single entry point the game calls for channel SDK work: login, logout, payment, exit, and
 * activity or application lifecycle hooks. Each method forwards directly to one of three
 * singletons: SdkCore for lifecycle, statistics and exit, UserHandler for account state, and
 * PayHandler for orders. The proxy holds no state of its own. The expected order is
 * launchActivityCreate, then setUserActionListener and userLogin, then setUserGameData once a user
 * is logged in, and only then pay, because PayHandler refuses to pay without a current user and
 * game data.
 */
package com.ixbevan.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.app.IXExtFuncListener;
import com.ixbevan.pay.core.PayHandler;
import com.ixbevan.pay.core.SdkCore;
import com.ixbevan.pay.core.UserHandler;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;

/**
 * SDK接入和调用代理类
 */
public class IXProxy {
    private static IXProxy instance;
    
    /**
     * Lazily creates the single proxy on the first call; later calls return the same object.
     */
    public static IXProxy getInstance() {
        if(instance == null) {
            synchronized(IXProxy.class) {
                instance = new IXProxy();
            }
        }
        return instance;
    }
    
    private IXProxy() {
        // no-op
    }
    
    /**
     * 渠道标识
     * 
     * @param activity
     * @return
     */
    public String getPayChannel(Activity activity) {
        // Always returns the channel name "pps", whatever activity is passed.
        return SdkCore.getInstance().getPayChannel(activity);
    }
    
    /**
     * 退出游戏
     * 
     * @param activity
     * @param exitListener
     */
    public void applicationExit(Activity activity, IXAppExitListener exitListener) {
        // The exit listener fires only after the channel platform reports that its logout
        // finished, and it is called with false as its second argument.
        SdkCore.getInstance().onAppExit(activity, exitListener);
    }
    
    /**
     * 用户登录接口
     * 
     * @param activity
     */
    public void userLogin(Activity activity) {
        // Results arrive asynchronously through the listener set by setUserActionListener; without
        // that listener, login shows a toast and does nothing.
        UserHandler.getInstance().login(activity);
    }
    
    /**
     * 用户注销接口
     * 
     * @param activity
     */
    public void userLogout(Activity activity) {
        // Delegates to the account-switch flow; the current user and game data are cleared only
        // when the platform reports that no user is logged in.
        UserHandler.getInstance().logout2(activity);
    }
    
    /**
     * 设置用户登录监听接口，如果要实现应用自己的登录界面则需要实现此接口
     * 
     * @param userActionListener
     */
    public void setUserActionListener(IXUserActionListener userActionListener) {
        UserHandler.getInstance().setUserActionListener(userActionListener);
    }
    
    /**
     * 设置监听游戏数据, 有区/服信息的需要实现
     * 
     * @param activity
     * @param gameData 数据实体类
     */
    public void setUserGameData(Activity activity, IXUserGameData gameData) {
        // Rejected with a toast when gameData is null or no user is logged in; the zone id also
        // selects the server entered on the platform.
        UserHandler.getInstance().setUserGameData(activity, gameData);
    }
    
    /**
     * 支付接口
     * 
     * @param activity
     * @param payListener
     * @param ITEM_ID
     *            商品编号
     * @param ITEM_NAME
     *            商品名称
     * @param CHARGE_DESP
     *            商品描述
     * @param CHARGE_VALUE
     *            商品定价法币，单位为分
     */
    public void pay(Activity activity, IXPayListener payListener, String ITEM_ID, String ITEM_NAME,
            String CHARGE_DESP, int CHARGE_VALUE) {
        // ITEM_ID is passed in PayHandler's charge-point position; the amount is in fen and is
        // rounded down to whole yuan before it reaches the platform.
        PayHandler.getInstance().pay(activity, payListener, ITEM_ID, ITEM_NAME, CHARGE_DESP, CHARGE_VALUE);
    }
    
    /**
     * 短信计费接口
     * 
     * @param activity
     * @param payListener
     * @param sms
     * @param chargeTip
     */
    public void payBySMS(Activity activity, IXPayListener payListener, String sms, String chargeTip) {
        // The handler's SMS path has an empty body, so the listener is never called.
        PayHandler.getInstance().payBySMS(activity, payListener, sms, chargeTip);
    }
    
    // ----------------------------------------------------------------
    
    /**
     * Activity创建前奏，在返回启动Activity前调用，以便进行初始化
     * 
     * @param activity
     *            启动Activity
     */
    public void launchActivityCreate(Activity activity) {
        // Initialises statistics, the push agent and the channel platform, in that order.
        SdkCore.getInstance().onLaunchActivityCreate(activity);
    }
    
    /**
     * activity的onResume生命周期方法
     * 
     * @param activity
     */
    public void activityResume(Activity activity) {
        SdkCore.getInstance().onActivityResume(activity);
    }
    
    /**
     * activity的onPause生命周期方法
     * 
     * @param activity
     */
    public void activityPause(Activity activity) {
        SdkCore.getInstance().onActivityPause(activity);
    }
    
    /**
     * activity的onActivityResult生命周期方法，一般在登录等操作时，某些渠道的SDK需要再次加载到客户端
     * 
     * @param activity
     */
    public void activityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        SdkCore.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }
    
    // ---------------------------------------------------------------------
    
    /**
     * 获取Application对象
     * 
     * @param application
     */
    public void applicationCreate(Application application) {
        SdkCore.getInstance().onApplicationCreate(application);
    }
    
    /**
     * 销毁Application对象
     * 
     * @param activity
     */
    public void applicationDestroy(Activity activity) {
        SdkCore.getInstance().onApplicationDestroy(activity);
    }
    
    /**
     * 扩展方法1，根据渠道需要自行定制
     * 
     * @param extFuncListener
     * @param args
     */
    public void extFunc1(Activity activity, IXExtFuncListener extFuncListener, String... args) {
        
    }
    
    /**
     * 扩展方法2，根据渠道需要自行定制
     * 
     * @param extFuncListener
     * @param args
     */
    public void extFunc2(Activity activity, IXExtFuncListener extFuncListener, String... args) {
        
    }
}
