package com.ixbevan.pay.app;

import android.app.Activity;

/**
 * 退出游戏回调，由游戏实现
 */
public interface IXAppExitListener {
	/**
	 * 渠道退出流程结束后调用，游戏在此结束自身
	 * 
	 * @param activity
	 * @param showGameExitDialog 是否需要游戏自己再弹出退出确认框（渠道已显示退出界面时为false）
	 */
	public void onExit(Activity activity, boolean showGameExitDialog);
}
