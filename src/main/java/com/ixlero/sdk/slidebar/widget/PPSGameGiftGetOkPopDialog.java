/*
 * A dialog that shows a gift code with a copy button and a how-to-use button. The constructor only
 * stores the strings, and onCreate builds the views and shows the code. Copy puts the code on the
 * clipboard and shows a toast when that succeeds. How-to-use opens PPSGameSlidebarCommonActivity
 * on its gift-detail fragment, passing every stored string as an extra. Any click that reaches
 * onClick closes the dialog.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

/**
 * 礼包兑换码弹窗
 */
public class PPSGameGiftGetOkPopDialog extends Dialog implements View.OnClickListener {

	private View copyBtn;
	private TextView codeTF;
	private Context context;
	private String codeStr;
	private Button howToUse;

	private String titleStr;
	private String nameStr;
	private String contentStr;
	private String methodStr;
	private String giftID;
	private String hasGetGift;

	public PPSGameGiftGetOkPopDialog(Context context, String code, String title,
			String name, String content, String method, String id,
			String hasGet) {
		super(context, PPSResourcesUtil.getStyleId(context,
				"slidebar_PPSProgressDialog"));
		this.context = context;
		this.codeStr = code;
		titleStr = title;
		nameStr = name;
		contentStr = content;
		methodStr = method;
		giftID = id;
		hasGetGift = hasGet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(PPSResourcesUtil.getLayoutId(context,
				"sliderbar_ppsgame_pop_getgame_ok"));
		copyBtn = this.findViewById(PPSResourcesUtil.getViewID(context,
				"game_getgameok_copy_btn"));
		codeTF = (TextView) this.findViewById(PPSResourcesUtil.getViewID(
				context, "game_getgameok_code_text"));
		howToUse = (Button) this.findViewById(PPSResourcesUtil.getViewID(
				context, "game_getgameok_copy_how_use"));
		codeTF.setText(codeStr);

		copyBtn.setOnClickListener(this);
		howToUse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (copyBtn == v) {
			boolean isCopy = ClipBoradUtil.copyStrToClipboard(codeStr, context);
			if (isCopy) {

				// The toast appears only when copyStrToClipboard reports success. On failure
				// nothing is shown, but the dialog still closes.
				Toast.makeText(context, PPSResourcesUtil.getStringId(context,
						"ppsgame_pop_copy_ok"), Toast.LENGTH_SHORT).show();
			}
		} else if (v == howToUse) {
			Intent intent = new Intent(context,
					PPSGameSlidebarCommonActivity.class);
			// fragment_mark picks which fragment the activity shows, and the other keys carry the
			// gift fields, with the code under "key".
			intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.SlidebarGiftDetailFragment_mark);
			intent.putExtra("title", titleStr);
			intent.putExtra("name", nameStr);
			intent.putExtra("method", methodStr);
			intent.putExtra("content", contentStr);
			intent.putExtra("key", codeStr);
			intent.putExtra("giftId", giftID);
			intent.putExtra("hasGet", hasGetGift);
			context.startActivity(intent);
		}
		// Runs after either button, so the dialog closes both after copying and after opening the
		// detail screen.
		PPSGameGiftGetOkPopDialog.this.dismiss();
	}
}
