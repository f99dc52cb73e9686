/*
 * Builds loading dialogs from a named layout and style and keeps the last one built in a static
 * field. setMessage and the focus handler work on that static instance, not on this, so they act
 * on whichever dialog createDialog made last.
 */
package com.ixlero.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSProgressDialog extends Dialog{

	private static PPSProgressDialog customProgressDialog = null;
	private Context context = null;

	public PPSProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PPSProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Uses the style named "PPSProgressDialog".
	 */
	public static PPSProgressDialog createDialog(Context context,String layoutID) {
		return createDialog(context, layoutID, "PPSProgressDialog");
	}
	
	public static PPSProgressDialog createDialog(Context context,String layoutID,String style) {
		customProgressDialog = new PPSProgressDialog(context, PPSResourcesUtil.getStyleId(context, style));
		customProgressDialog.setContentView(PPSResourcesUtil.getLayoutId(context, layoutID));
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Until createDialog has run, the static field is null and focus changes are ignored.
		if (customProgressDialog == null) return;
		ImageView imageView = (ImageView) customProgressDialog.findViewById(PPSResourcesUtil.getViewID(context, "pps_loadingImageView"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	public PPSProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog.findViewById(PPSResourcesUtil.getViewID(context, "pps_id_tv_loadingmsg"));
		// A layout without the message view is accepted; the text is just not shown.
		if (tvMsg != null) {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
	public PPSProgressDialog setTitile(String strTitle){
		return customProgressDialog;
	}

}
