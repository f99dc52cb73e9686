/*
 * A confirm dialog with its own title, message, and confirm and cancel buttons from the
 * ppsgame_dialog layout. Views are looked up in the constructor, so setTitle, setMessage and
 * setCancelButtonShow work before show is called. Confirm dismisses the dialog and then notifies
 * the optional PPSGameDialogListener; cancel only dismisses it.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameDailog extends Dialog implements
		View.OnClickListener {
	private TextView titleTextView;
	private TextView messageTextView;
	private Button commintBtn;
	private Button cancelBtn;

	public interface PPSGameDialogListener {
		public void onclick();
	}

	private PPSGameDialogListener listener;

	public PPSGameDailog(Context context) {
		super(context, PPSResourcesUtil.getStyleId(context,
				"slidebar_PPSProgressDialog"));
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
		// Buttons are matched by view id, so the two buttons need different ids in the layout.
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

	public void setMessage(String message) {
		this.messageTextView.setText(message);
	}

	/**
	 * An overload of Dialog.setTitle taking a String. It writes into the layout's title view, not
	 * the window title.
	 */
	public void setTitle(String title) {
		this.titleTextView.setText(title);
	}

	public void setCancelButtonShow(boolean show) {
		if (show) {
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes up no space.
			cancelBtn.setVisibility(View.GONE);
		}
	}

	public void setDialogListener(PPSGameDialogListener listener) {
		this.listener = listener;
	}

}
