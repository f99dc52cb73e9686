/*
 * Binds a list of Card gift packs to rows that show the name, content and a claimed-count progress
 * bar, plus one button that either copies an already claimed code or starts a claim. A claim tap
 * stores the card id, name, position and holder in static fields. It then sends the request at
 * once, opens the phone-binding screen, or shows a captcha dialog whose listener resumes the
 * request with the entered code. On a response with status 1, the matching card is marked claimed,
 * moved between the global claimed and unclaimed lists, and announced in a success dialog before
 * the rows redraw. Failures go to the captcha dialog when it is showing, otherwise to a toast.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.CardResult;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.PPSGameGiftGetOkPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSGameIdentifyPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import java.util.List;

import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter {

	/**
	 * Held as an Activity, not a plain Context, because onGetBtnClick starts an activity and calls
	 * overridePendingTransition on it.
	 */
	private Activity context;
	private List<Card> gifts; 


	/**
	 * FLAG value that marks a card as claimed; getView compares it ignoring case, and
	 * setCardResult writes it after a successful claim.
	 */
	private static final String HAS_GET = "1";

	private LayoutInflater inflater;
	
	private String gameName;

	//the wait progress dialog shows when waiting result 
	private PPSProgressDialog mWaitingDialog;

	/**
	 * Last parsed claim response; onSuccess assigns it and setCardResult reads the code from it,
	 * so it always reflects the most recent request.
	 */
	CardResult result;
	
    /**
     * These statics are shared by every GiftAdapter instance; onGetBtnClick writes them on each
     * claim tap, and bindLis reads giftID and poz when the captcha comes back.
     */
    public static String giftID;
    public static int poz;
    public static boolean NeedBindPhone;
    public static boolean NeedShowVerifyDialog;

	/**
	 * Assigned only in onGetBtnClick; getView declares a local with the same name that shadows it.
	 */
	public static GridHolder viewHolder;
	
	/**
	 * Null until showIdentifyPopDialog runs; the request callbacks check whether it is showing to
	 * decide where an error message goes.
	 */
	PPSGameIdentifyPopDialog mIndentifyDialog = null;
    public static String cardname; 
	

	/**
	 * once the captcha is entered, the package is requested for the user
	 */
	public PPSGamePopResListener bindLis = new PPSGamePopResListener() {
		@Override
		public void pop_res_call_back(int type, String... result) {

			// Only type 3 triggers a request, passing the first string as the captcha together
			// with the giftID and poz saved by the latest tap.
			switch (type) {

			case 3:
				//商品从这里领取
				sendGetGiftRequest(giftID, poz, result[0]);
				
				break;
			default:
				break;
			}
		}
	};


	
	public GiftAdapter(Activity context, List<Card> gifts, String gameName){
		this.context = context;
		this.gifts = gifts;	
		this.gameName = gameName;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
			return gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the Card, or 0 when there is no
		// list.
		return (gifts == null) ? 0 : position;	
	}

	@Override
	public long getItemId(int position) {
		return (gifts == null) ? 0 : position;	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder viewHolder = null;

		try {
			// A fresh row is inflated once and its views are cached in the tag, so recycled rows
			// skip the findViewById lookups.
			if (convertView == null) {

				viewHolder = new GridHolder();
				convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context, 
						"sliderbar_ppsgame_gift_item"), null);

				viewHolder.giftIcon = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, 
						"slidebar_gift_item_gift_icon"));
				viewHolder.giftName = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, 
						"slidebar_gift_item_gift_name"));
				viewHolder.giftContent = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, 
						"slidebar_gift_item_gift_content"));
				viewHolder.getBtn = (Button) convertView.findViewById(PPSResourcesUtil.getViewID(context, 
						"slidebar_gift_item_gift_btn"));
				viewHolder.getIcon = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, 
						"slidebar_gift_item_gift_status_img")); 

				viewHolder.progressBar = (ProgressBar) convertView.findViewById(PPSResourcesUtil.getViewID(context, 
						"slidebar_gift_item_progress_bar"));

				viewHolder.progressText = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, 
						"slidebar_gift_item_progress"));
	
				convertView.setTag(viewHolder);	


			} else {
				viewHolder = (GridHolder) convertView.getTag();
				// A recycled row may have had its progress bar hidden by the sold-out state in
				// showAllHaveGet, so it is shown again before rebinding.
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}



			// A null card returns the row without binding any of its views.
			Card g = gifts.get(position);
			if (g == null) {
				return convertView;
			}

		 	// The position rides on the button tag so that onGetBtnClick can find the card at
		 	// click time.
		 	viewHolder.getBtn.setTag(position);

		 	String name = g.getCARD_NAME();
			String content = g.getTPL_CONTENTS();
			String remainNum = g.getREMAIN_NUM(); //剩余数量
			String totalNum = g.getTOTAL_NUM();  //总数量
			String haveGet = g.getFLAG();
			
			///for progress bar
			int t = 0, r = 0;
			// Progress counts claimed cards, total minus remaining: total "100" and remaining "30"
			// give max 100, progress 70 and label "30/100". A non-numeric count counts as 0.
			if (!StringUtil.isEmpty(totalNum)) {
				t = StringUtil.str2Int(totalNum); 
				viewHolder.progressBar.setMax(t);
			}
			if (!StringUtil.isEmpty(remainNum)) {
				r = StringUtil.str2Int(remainNum);
				// Progress is set only when total is at least remaining; total "10" with remaining
				// "12" leaves the bar's previous progress unchanged.
				if(t >= 0 && t >= r)
					viewHolder.progressBar.setProgress(t - r); // 当前的progress
			}
			// The label is remaining over total, for example "30/100", and uses 0 for any count
			// that is missing.
			viewHolder.progressText.setText(r + "/" + t);

			
			if (!StringUtil.isEmpty(name)) {
				viewHolder.giftName.setText(g.getCARD_NAME());
			}

			if (!StringUtil.isEmpty(content)) {
				viewHolder.giftContent.setText(g.getTPL_CONTENTS());
			}

			// A FLAG of "1" shows the copy state with the stored card number; any other value,
			// including null, shows the claim state.
			if (HAS_GET.equalsIgnoreCase(haveGet)) {
				//已经领取
				final String cardNum = g.getCARD_NUMBER();
				showOneKeyCopy(viewHolder, cardNum);
			} else {
				//没有领取
				int m = !StringUtil.isEmpty(remainNum) ? StringUtil.str2Int(remainNum) : r;

				// Hides the status image that showOneKeyCopy makes visible on claimed rows.
				viewHolder.getIcon.setVisibility(View.GONE);

				// Resets the text to gray because showOneKeyCopy turns it white, and rows are
				// recycled between states.
				viewHolder.getBtn.setTextColor(context.getResources().getColor(
						PPSResourcesUtil.getColorId(context,"slidebar_ppsgame_gray")));
				if (m > 0) {
					//剩余数量大于零可以继续领取
					showAllHaveGet(false, viewHolder);
				} else {
					//剩余数量小于零，不能领取
					showAllHaveGet(true, viewHolder);
				}

			}

		} catch (Exception e) {
			// On any binding error the adapter reports its data invalid and still returns the
			// partly bound row.
			notifyDataSetInvalidated();
			e.printStackTrace();
		}
		return convertView;
	}



	/**
	 * true gives the sold-out look with no click action and no progress bar; false gives the claim
	 * button wired to onGetBtnClick.
	 */
	private void showAllHaveGet(boolean isGetAll, final GridHolder viewHolder) {

		if (isGetAll) {
			viewHolder.giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(context,
					"slidebar_gift_item_gift_done"));
			viewHolder.getBtn.setText(PPSResourcesUtil.getStringId(context,
					"sliderbar_has_get_all"));
			viewHolder.getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"sliderbar_has_get_bg"));
			// Clears any claim or copy listener left on a recycled row so that a sold-out button
			// does nothing.
			viewHolder.getBtn.setOnClickListener(null);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.progressText.setText(PPSResourcesUtil.getStringId(context,
					"slidebar_gift_item_has_no_gift"));
		} else {
			viewHolder.giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(context,
					"slidebar_gift_icon"));
			viewHolder.getBtn.setText(PPSResourcesUtil.getStringId(context, "slidebar_gift_item_get"));
			viewHolder.getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"slidebar_gift_item_get_btn_bg"));

			// The listener captures only the holder; the card is found from the button's position
			// tag when the click happens.
			viewHolder.getBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onGetBtnClick(viewHolder);
				}
			});
		}
	}


	/**
	 * Claimed state: shows the status image and a white copy button that copies the captured card
	 * number.
	 */
	private void showOneKeyCopy(final GridHolder viewHolder, final String cardNum) {
		viewHolder.getIcon.setVisibility(View.VISIBLE);       
		viewHolder.giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(context,
				"slidebar_gift_has_get_icon"));
		viewHolder.getBtn.setText(PPSResourcesUtil.getStringId(context,
				"slidebar_gift_item_one_key_copy"));
		viewHolder.getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
				"slidebar_gift_item_one_key_copy_bt_bg_selector"));
		viewHolder.getBtn.setTextColor(Color.WHITE);



		viewHolder.getBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCopyBtnClick(cardNum);
			}
		});

	}

	/**
	 * define gift holder class
	 *
	 */
	public class GridHolder {
		ImageView giftIcon;
		TextView giftName;
		TextView giftContent;
		Button getBtn;  
		ImageView getIcon;

		ProgressBar progressBar;
		TextView progressText;


	}


	private void onCopyBtnClick(String cardNum) {
		ClipBoradUtil.copyStrToClipboard(cardNum, context);
	}


	/**
	 * get button process
	 * @param vHolder
	 */
	public void onGetBtnClick(GridHolder vHolder) {


		// The tag was set to the row position in getView and is unboxed here.
		final int p = (Integer) vHolder.getBtn.getTag();

		// Leaves without doing anything for a negative position or an empty list.
		if (p < 0 || gifts == null || gifts.size() <= 0) {
			return;
		}

		Card g = gifts.get(p);
		if (g == null) {
			return;
		}

		//get the gift id
		giftID = g.getCARD_ID();
		cardname = g.getCARD_NAME();

		// Saves the tapped holder and position in statics so that a claim resumed later still has
		// them.
		viewHolder = vHolder;
		
		poz = p;

		// check bind mobile and verify dialog
		boolean bindB = g.getIS_MOBILE_MSG().equals("1");
		boolean verifyB = g.getSHOW_CAPTCHA().equals("1");
		
		NeedBindPhone = bindB;
		NeedShowVerifyDialog = verifyB;
		
		// Checks the phone stored on the current User with StringUtil.isMobileNO.
		boolean isOk = StringUtil.isMobileNO(User.getInstance().phone);

		if (!bindB && !verifyB) {

			sendGetGiftRequest(giftID, p, "");

		} else {

			if (bindB && !isOk) {

				//打开绑定手机号界面
				Intent i = new Intent();
				// Opens the common slidebar activity on its bind fragment; no claim request is
				// sent on this path.
				i.setClass(context, PPSGameSlidebarCommonActivity.class);
				i.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark);
				context.startActivity(i);

				// Applies the slidebar's enter and exit animations to the activity switch.
				context.overridePendingTransition(PPSResourcesUtil.getAnimId(context,
						"sliderbar_ppsgame_activity_open_enter"), PPSResourcesUtil.getAnimId(context,
						"sliderbar_ppsgame_activity_close_exit"));
				
				
			} else {

				if (verifyB) {
					
					//显示对话框
					showIdentifyPopDialog();

				} else {

					sendGetGiftRequest(giftID, p, "");

				}

			}
		}

	}

	
	/**
	 * 领取礼包
	 * @param id
	 * @param position
	 * @param captcha
	 */
	public void sendGetGiftRequest(final String id, final int position, final String captcha) {
		
		// Each call creates a new waiting dialog and overwrites the field, and the user may cancel
		// it by touch.
		mWaitingDialog = PPSProgressDialog.createDialog(context, "sliderbar_ppsgame_progress_dialog");
		if (mWaitingDialog != null) {

			mWaitingDialog.setCancelable(true);
			mWaitingDialog.setCanceledOnTouchOutside(true);

			// An empty captcha picks the "ppsgame_pop_identify_not_clear" string as the message; a
			// non-empty one picks the progress message.
			int msgId = StringUtil.isEmpty(captcha) ? PPSResourcesUtil.getStringId(context, 
					"ppsgame_pop_identify_not_clear") : PPSResourcesUtil.getStringId(context, 
							"slidebar_get_gift_progress_msg");
			String msg = context.getResources().getString(msgId); 
			mWaitingDialog.setMessage(msg);
			mWaitingDialog.show();
		}
		
		// 发送card_id的获得方式
		PostDataUtil.post(context, "card_id", id, "position", "11");

		String url = "https://mobile.game.sdkvendor.example/api_sidebar/getpacks";

		// A new client is built for every request; the parameters carry the card, the User session
		// fields and the image session id.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("card_id", id);
		params.put("game_id", User.getInstance().gameId);
		params.put("authcookie", User.getInstance().authCookie);
		params.put("user_id", User.getInstance().uid);
		params.put("captcha", captcha);
		params.put("s_id", SlidebarGlobleData.imageSession);

		// Callbacks arrive through JsonHttpResponseHandler; the success callback receives the body
		// parsed as a JSONObject.
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {

				//dimiss process dialog
				hideDialog(mWaitingDialog);
				if (response != null) {

					// Gson maps the JSON into the shared result field that setCardResult later
					// reads.
					result = new Gson().fromJson(response.toString(), 
							CardResult.class);

					// Status 1 means success: the captcha dialog closes, the card is updated, and
					// the success is posted with position "10".
					if (result != null 
							&& result.getStatus() == 1) {

						hideDialog(mIndentifyDialog);
						
						setCardResult(position, id);

						//用户领取成功card_id
						PostDataUtil.post(context, "card_id", id, "position", "10");
						
					} else {

						// On a rejected claim, an open captcha dialog shows the identify-error
						// string; otherwise the server's message is shown as a toast.
						if (mIndentifyDialog != null && mIndentifyDialog.isShowing()) {

							mIndentifyDialog.setErrorMsg(true, true,
									PPSResourcesUtil.getStringId(context, "ppsgame_pop_identify_error"));

						} else {

							ClipBoradUtil.showToastWithStringPassed(context, result.getMsg());
						}

					}
				}
			}

			@Override
			public void onFailure(Throwable error) {

				// All failure handling sits in a try block, so exceptions from logging or dialogs
				// are printed instead of thrown.
				try {

					// Records the failed endpoint through Utils.saveFailInfoToDB.
					Utils.saveFailInfoToDB(context, "https://mobile.game.sdkvendor.example/api_sidebar/getpacks");

					//dimiss waiting dialog
					hideDialog(mWaitingDialog);


					if (mIndentifyDialog != null && mIndentifyDialog.isShowing()) {
						mIndentifyDialog.setErrorMsg(true, true, PPSResourcesUtil.getStringId(context, 
								"ppsgame_pop_identify_error"));
					} else {

						ClipBoradUtil.showToast(context, "sliderbar_has_get_fail");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	
	/**
	 * 
	 * 设置领取到的礼包数据
	 * The card is found by id: a claim resumed after a bind or captcha runs through another
	 * adapter than the tapped one, where the tapped list's position names another card.
	 * @param position
	 * @param id
	 */
	private void setCardResult(int position, final String id) {

		//设置已经领取到的礼包数据
		if(gifts == null || gifts.size() <= 0)
			return;

		// The loop keeps the last card whose id matches, so with duplicate ids the later entry is
		// the one updated.
		Card c = null;
		for (Card g : gifts) {
			if (g.getCARD_ID().equals(id)) c = g;
		}
		if(c == null)
			return;


		// Stores the returned code as the card number, so the redrawn row offers to copy it.
		c.setCARD_NUMBER(result.getCode());
		// 更改礼包的领取状态
		c.setFLAG(GiftAdapter.HAS_GET);
		// 本次领取后剩余数量
		String temp = c.getREMAIN_NUM();
		if(!StringUtil.isEmpty(temp)) {
			int re = Integer.valueOf(temp);
			// Decrements only a positive count, so remaining "5" becomes "4" and "0" stays "0".
			if(re > 0) {
				re = re - 1;
				c.setREMAIN_NUM(re + "");
			}
		}

		//添加到已经领取到的礼包队列
		if(!SlidebarGlobleData.hasGetList.contains(c)) {
			SlidebarGlobleData.hasGetList.add(c);
		}


		//从未获取的队列中删除
		if(SlidebarGlobleData.hasNotGetList.contains(c)) {
			SlidebarGlobleData.hasNotGetList.remove(c);
		}

		// 侧边栏图标设置标记 是否有礼包未领取
		PPSGameappManager.getInstance().noticeIfHasGift(context, SlidebarGlobleData.hasNotGetList.size() > 0);

		// The success dialog shows the returned code with the game and card details and the card
		// id.
		new PPSGameGiftGetOkPopDialog(context,
				result.getCode(), gameName, c.getCARD_NAME(), c.getTPL_CONTENTS(), c.getUSE_METHOD(), id, "1")
		.show();      		

		// Rebinds the rows so the claimed card switches to its copy state.
		notifyDataSetChanged();  
	}

	
	
	/**
	 * 显示验证对话框
	 */
	public void showIdentifyPopDialog() {

		// Each call builds a new captcha dialog; bindLis receives what the user enters.
		mIndentifyDialog = new PPSGameIdentifyPopDialog(context, bindLis);
		mIndentifyDialog.show();
	}


	
	/**
	 * Dismisses only a non-null dialog that is showing, and prints rather than throws any error
	 * from dismiss.
	 */
	private void hideDialog(Dialog dialog) {

		try {

			if(dialog != null && dialog.isShowing()) {  
				dialog.dismiss();  
			} 

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	
}
