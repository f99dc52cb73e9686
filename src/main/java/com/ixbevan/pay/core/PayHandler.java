/*
 * Places an order for the logged-in player, then hands it to the channel payment screen. doPay
 * validates login, game data, listener and amount. It then starts an OrderTask that asks for an
 * order id while a cancellable loading dialog is shown, and on a valid order calls the platform
 * payment with the amount in yuan. Results go to the caller's IXPayListener and are logged as
 * "pay" statistics events through reportEvent. reportEvent reads the context, orderId and amount
 * fields set during the latest doPay, so those fields reflect only the most recent payment.
 */
package com.ixbevan.pay.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.pay.core2.DeviceUtils;
import com.ixbevan.pay.core2.LoadingDialog;
import com.ixbevan.pay.core2.OrderBean;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;
import com.ixbevan.pay.task.OrderTask;
import com.ixbevan.stat.AStatAgent;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSPlatform;

import java.util.HashMap;
import java.util.Map;

public class PayHandler {
    private static PayHandler instance;
    /**
     * Created at the end of doPay and dismissed by either order callback.
     */
    private Dialog loadingDialog;
    
    private Context context;
    private String orderId;
    private String amount;
    
    public static PayHandler getInstance() {
        if(instance == null) {
            synchronized(PayHandler.class) {
                instance = new PayHandler();
            }
        }
        return instance;
    }
    
    private PayHandler() {
    }
    
    /**
     * Each failed precondition shows a toast and returns without calling the listener, so the
     * caller learns of it only from the screen.
     */
    private void doPay(final Activity activity, final IXPayListener listener, 
    		final String CHARGE_POINT,
    		final int CHARGE_VALUE,    		
            final String CHARGE_DESP,
            final String ITEM_NAME
            ) {
        if(UserHandler.getInstance().getCurrentUser() == null) {
            // 未登录
            Toast.makeText(activity, "请先登录!", 
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(UserHandler.getInstance().getUserGameData() == null) {
            // 未设置玩家游戏信息
        	Toast.makeText(activity, "请先设置玩家游戏信息!", 
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(listener == null) {
            // 未设置payListener
            Toast.makeText(activity, "客户端支付回调不能为空!",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(CHARGE_VALUE <= 0) {
            // 金额不能为0
            Toast.makeText(activity, "金额不能为0!",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        context = activity.getApplicationContext();
        
        // With no network the method returns silently, before any order is requested or any event
        // is recorded.
        if (!DeviceUtils.isNetworkAvailable(context)) { 
            return; 
        } 
        
        final OrderTask orderTask = new OrderTask(activity, 
                new OrderTask.OrderCallback() {
            @Override
            public void onResult(OrderBean orderBean) {
                loadingDialog.dismiss();
                // An order counts as failed when the task returns nothing or an empty order id;
                // the listener's onFail receives the same text the toast shows.
                if (orderBean == null || TextUtils.isEmpty(orderBean.orderId)) {
                	Toast.makeText(activity, "下单失败，请重新下单!",
                            Toast.LENGTH_SHORT).show();
                	listener.onFail( "下单失败，请重新下单!" );
                    return;
                }
                
                // 金额元
                int payAmount;
                // CHARGE_VALUE is in fen and becomes whole yuan by integer division, with anything
                // below one yuan raised to 1; for example, 650 becomes 6 and 50 becomes 1.
                if(CHARGE_VALUE < 100) {
                    payAmount = 1;
                } else {
                    payAmount = CHARGE_VALUE / 100;
                }
                
                orderId = orderBean.orderId; // 记录
                String userid = UserHandler.getInstance().getCurrentUser().getChannelUserId();
                // The role id falls back to the channel user id when the game data has none.
                String roleStr;
                if(UserHandler.getInstance().getUserGameData() != null && 
                        !TextUtils.isEmpty(UserHandler.getInstance().getUserGameData().getUserRoleId()) )
                {
                    roleStr = UserHandler.getInstance().getUserGameData().getUserRoleId();
                }else
                {
                	roleStr = userid;
                }
                // The zone defaults to "1" and is then prefixed, so zone 3 becomes "ppsmobile_s3"
                // and a missing zone gives "ppsmobile_s1".
                String serverid = "1";
                if( UserHandler.getInstance().getUserGameData() != null &&
                        !TextUtils.isEmpty(UserHandler.getInstance().getUserGameData().getUserZoneId()) )
                {
                	serverid = UserHandler.getInstance().getUserGameData().getUserZoneId();
                }
                serverid = "ppsmobile_s" + serverid;
                
                PPSPlatform.getInstance().ppsPayment(
                		activity, 
                		payAmount,
                		roleStr,
                		serverid,
                		orderId,
                		new PPSPlatformListener()
                		{
                			// Leaving the platform screen counts as a cancelled payment and ends
                			// in onFail.
                			@Override
                			public void leavePlatform() 
                			{
                				super.leavePlatform();
                				
                				// 统计
                                String reason = "支付取消.";
                				reportEvent("fail", reason);
                				
                				listener.onFail(reason);
                			}

                			@Override
                			public void paymentResult(int resultCode) 
                			{    
                				super.paymentResult(resultCode);
                				
                                // Result code 2 is the only success; any other code is shown,
                                // reported and passed to onFail in the form "[code]:" followed by
                                // the failure text.
                                if(resultCode == 2) {
                                	IXPayResult payResult = new IXPayResult( orderId,
											UserHandler.getInstance().getCurrentUser().getChannelUserId(),
											UserHandler.getInstance().getCurrentUser().getChannelUserName());
                                	
                                	// 统计
                                	reportEvent("ok", orderId);
                                    
                                    listener.onSuccess(payResult);
                                } else {
                                    String errStr  = String.format("[%d]:%s", resultCode, "支付失败.");
                                    Toast.makeText(activity, errStr, Toast.LENGTH_LONG).show();

                                    // 统计
                                    reportEvent("fail", errStr);
                                    
                                    listener.onFail(errStr);
                                }
                			}
                		}
                		);
                               
            }
            @Override
            public void onCancel() {
                loadingDialog.dismiss();                
                Toast.makeText(activity, "下单被取消",
                        Toast.LENGTH_SHORT).show();
            	
                //统计
            	reportEvent("fail", "下单被取消");
            	
                listener.onFail( "下单被取消" );
            }
        });
        // Stored in a field so that reportEvent can attach the requested amount in fen.
        amount = String.valueOf( CHARGE_VALUE );
        // Whole seconds since the epoch.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The arguments are positional: channel user id, description, item name, amount, charge
        // point, timestamp.
        orderTask.execute(
                UserHandler.getInstance().getCurrentUser().getChannelUserId(),
                CHARGE_DESP,
                ITEM_NAME,
                amount,
        		CHARGE_POINT,
        		timestamp);
        
        loadingDialog = LoadingDialog.createLoadingDialog(activity,
                "获取订单信息中，\n请稍候...", new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                               	
                                // Cancelling the loading dialog cancels the order task, allowing
                                // interruption.
                                orderTask.cancel(true);
                            }
                        });
    }
    
    public void pay(Activity activity, IXPayListener listener, 
    		String CHARGE_POINT,
    		String ITEM_NAME,
            String CHARGE_DESP,
    		int CHARGE_VALUE) {
        // Reorders the public arguments into doPay's parameter order.
        doPay(activity, listener, CHARGE_POINT, CHARGE_VALUE, CHARGE_DESP, ITEM_NAME);
    }
    
    public void payBySMS(Activity activity, IXPayListener listener, String smsIlsp, String chargeTip) {
        // no-op
    }
    
    /**
     * Events are sent only after doPay has passed its checks and stored a context; status is "ok"
     * or "fail", and on success the reason carries the order id.
     */
    private void reportEvent(String status, String reason) {
    	if(context != null) {
    		Map<String, String> parameter = new HashMap<String, String>();
    		parameter.put("status", status);
    		parameter.put("orderId", orderId);
    		parameter.put("amount", amount);
    		parameter.put("reason", reason);
    		
    		AStatAgent.event(context, "pay", parameter);
    	}
    }
}
