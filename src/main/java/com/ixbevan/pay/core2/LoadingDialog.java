/*
 * Builds a progress dialog entirely in code, with no layout resources, and shows it at once. It is
 * a rounded, translucent black box with a white border, holding a large spinning progress bar
 * beside a white message. Sizes are written in dp and converted to pixels with the screen density.
 * A cancel listener decides whether the back key may close the dialog. dismissDialog is the
 * matching teardown and does nothing for a dialog that is null, hidden or without a window.
 */
package com.ixbevan.pay.core2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {
	public static Dialog createLoadingDialog(Context context, String msg, DialogInterface.OnCancelListener listener) { 
		/**
		 * dps for width and height of progress dialog
		 */
		float dw = 280;
		float dh = 100;
		// Example: on a density-2.0 screen the dialog is 560 by 200 px, with 40 px padding and a 4
		// px border; the int casts drop any fraction.
		float density = context.getResources().getDisplayMetrics().density;
		int width = (int) (dw * density);
		int height = (int) (dh * density);
		int marginPx = (int) (20 * density);
		float r = 10f;
		// 10 times the square root of 2 is about 14.14, truncated to 14. This radius is in raw
		// pixels and is not scaled by density.
		int radius = (int) (r * Math.sqrt(2));
		int strokePx = (int) (2 * density);
		
		GradientDrawable bg = new GradientDrawable();
		// An alpha of 0x88 is 136 out of 255, about 53 percent opaque black.
		bg.setColor(0x88000000);
		bg.setCornerRadius(radius);
		bg.setStroke(strokePx, Color.WHITE);
		
		LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        layout.setLayoutParams(lp);
        layout.setBackgroundDrawable(bg);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(marginPx, marginPx, marginPx, marginPx);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        
        // 加载项
        int loadPx = (int) (60 * density);
        ProgressBar pb = new ProgressBar(context,null,android.R.attr.progressBarStyleLarge);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(loadPx, loadPx);
        pb.setLayoutParams(lp2);
        pb.setIndeterminate(true);
        layout.addView(pb);
        // 文本框
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp3);
        tv.setTextSize(16);
        tv.setTextColor(Color.WHITE);
        tv.setText(msg);
        tv.setPadding(marginPx, 0, 0, 0);
        layout.addView(tv);
        
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(layout);
        Window w = loadingDialog.getWindow();
        // The window gets the same pixel size as the layout. Its own background is made
        // transparent, so only the rounded drawable shows.
        WindowManager.LayoutParams lp1 = w.getAttributes();
        lp1.width = width;
        lp1.height = height;
        w.setAttributes(lp1);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a null listener the dialog cannot be cancelled, so it stays until dismissDialog or
        // dismiss is called.
        if (listener != null) {
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(listener);
		} else {
			loadingDialog.setCancelable(false);
		}
        // Showing here needs a context with a live window, such as a running Activity. Callers
        // keep the returned Dialog so they can dismiss it later.
        loadingDialog.show();
        return loadingDialog;
    }
	
	public static void dismissDialog(Dialog d) {
		// Dismissal is tried only while the dialog is showing and still has a window. Any
		// exception from dismiss is printed and swallowed, for example when the activity's window
		// has already gone.
		if(d != null && d.isShowing() && d.getWindow() != null){
			try {
				d.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
