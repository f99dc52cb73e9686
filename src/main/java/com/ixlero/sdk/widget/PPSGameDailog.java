/*
 * A modal dialog with a title, a message, and confirm and cancel buttons, drawn with the
 * PPSProgressDialog style and centred. Confirm dismisses and then calls the optional listener;
 * cancel only dismisses. setCancelButtonShow hides the cancel button for single-button messages.
 */
package com.ixlero.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 自定义dialog
 * 
 */
public class PPSGameDailog extends Dialog implements View.OnClickListener {

	private TextView titleTextView, messageTextView;
	private Button commintBtn, cancelBtn;

	/**
	 * Optional: when null, confirm only dismisses.
	 */
	private PPSGameDialogListener listener;

	public PPSGameDailog(Context context) {
		super(context, PPSResourcesUtil.getStyleId(context,
				"PPSProgressDialog"));

		this.setContentView(PPSResourcesUtil.getLayoutId(context,
				"ppsgame_dialog"));
		this.getWindow().getAttributes().gravity = Gravity.CENTER;

		titleTextView = (TextView) this.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_dialog_title"));
		messageTextView = (TextView) this.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_dialog_message"));
		commintBtn = (Button) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_dialog_commint"));
		commintBtn.setOnClickListener(this);

		cancelBtn = (Button) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_dialog_cancel"));
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback runs.
		if (v.getId() == commintBtn.getId()) {
			this.dismiss();
			if (listener != null) {
				listener.onclick();
			}
		}
		if (v.getId() == cancelBtn.getId()) {
			this.dismiss();
		}
	}

	public void setCancelButtonShow(boolean show) {
		if (show) {
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			cancelBtn.setVisibility(View.GONE);
		}
	}

	public void setDialogListener(PPSGameDialogListener pListener) {
		listener = pListener;
	}

	public void setMessage(String pMessage) {
		messageTextView.setText(pMessage);
	}

	public void setTitle(String pTitle) {
		titleTextView.setText(pTitle);
	}

	/**
	 * Called only for the confirm button, never for cancel.
	 */
	public interface PPSGameDialogListener {
		void onclick();
	}
}
