/*
 * Shows a centred loading dialog with an animated image and an optional message. createDialog
 * builds it from a named layout and remembers it in a static field. On each window focus change,
 * gained or lost, the dialog starts the frame animation on the loading image's background.
 * setTitile and setMessage return the dialog for chaining.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSProgressDialog extends Dialog{
	private Context context = null;
	/**
	 * Last dialog made by createDialog, shared by all instances; onWindowFocusChanged checks only
	 * that it is non-null.
	 */
	private static PPSProgressDialog customProgressDialog = null;

	public PPSProgressDialog(Context context){
		super(context);
		this.context = context;
	}

	public PPSProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static PPSProgressDialog createDialog(Context context,String layoutName){
		customProgressDialog = new PPSProgressDialog(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		customProgressDialog.setContentView(PPSResourcesUtil.getLayoutId(context, layoutName));

		customProgressDialog.getWindow().getAttributes().gravity=Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// Until createDialog has run once, no dialog starts the animation.
		if (customProgressDialog == null){
			return;
		}
		ImageView imageView = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "pps_loadingImageView"));
		// The background must be an AnimationDrawable or the cast throws.
		AnimationDrawable cartoon =(AnimationDrawable) imageView.getBackground();
		cartoon.start();
	}

	/**
	 * Ignores the title.
	 */
	public PPSProgressDialog setTitile(String strTitle){
		return this;
	}
	public PPSProgressDialog setMessage(String strMessage){
		TextView tvMsg = (TextView)findViewById(PPSResourcesUtil.getViewID(context, "pps_id_tv_loadingmsg"));
		// The null check lets layouts without the message view pass.
		if (tvMsg != null){
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
