/*
 * Shows one gift pack's details, read from the host activity's intent extras, and lets the user
 * claim the pack. onCreateView binds the views, reads the extras and then fills the views. The
 * claim button goes through onGetGiftBtnClicked, which either opens the phone-binding screen,
 * opens a captcha dialog whose listener calls back into sendGetGiftRequest, or sends the request
 * at once. On success the returned code replaces keyStr, setCardResult updates the shared gift
 * lists in SlidebarGlobleData, and the page switches to its claimed state.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixlero.sdk.slidebar.widget.PPSGameGiftGetOkPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSGameIdentifyPopDialog;

import org.json.JSONObject;

public class SlidebarGiftDetailFragment extends Fragment implements View.OnClickListener {
	private ImageView backIcon;
	private ImageView giftIcon;
	private Button backToGameBtn;
	private TextView title;
	private TextView giftName;
	private TextView giftContent;
	private TextView getGiftWay;
	private RelativeLayout codeLayout;
	private TextView giftCode;
	private Button copyBtn;
	private Button getBtn;

	private String titleStr;
	private String nameStr;
	private String contentStr;
	private String methodStr;
	/**
	 * Gift code. It starts as the "key" extra and is overwritten by the code returned from a
	 * successful claim; the copy button copies it and showHasGetGiftStatus displays it.
	 */
	private String keyStr;
	private String hasGetStr; // 用于判断是否已领取
	/**
	 * Only the exact value "1" means a phone must be bound; onGetGiftBtnClicked compares it with
	 * equals.
	 */
	private String bindMobileMsg;
	/**
	 * Only the exact value "1" means a captcha must be entered before claiming.
	 */
	private String verifyImgMsg;

	private String giftID; // 礼包ID
	private CardResult result; // 领取礼包的结果对象

	private ProgressDialog mDialog; // 等待领取轮转框
	/**
	 * Captcha dialog, set only by showIdentifyPopDialog; the response handlers check whether it is
	 * showing to choose between an in-dialog error and a toast.
	 */
	PPSGameIdentifyPopDialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the four fields given this listener in initViews;
		// the back-to-game branch assumes the host is a PPSGameSlidebarCommonActivity.
		if (v == backIcon) {
			getActivity().finish();
		} else if (v == backToGameBtn) {
			((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
		} else if (v == copyBtn) {
			onCopyBtnClicked();
		} else if (v == getBtn) {
			onGetGiftBtnClicked();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is looked up by name at run time and inflated without a parent.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(
				getActivity(), "slidebar_ppsgame_activity_gift_detail"), null);
		// The order matters: views must exist and extras must be read before setValues writes to
		// them.
		initViews(view);
		getMyIntent();
		setValues();
		return view;
	}

	/**
	 * 获取上个界面的intent里的数据
	 */
	private void getMyIntent() {
		// With no intent, every string field stays null.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			titleStr = intent.getStringExtra("title");
			nameStr = intent.getStringExtra("name");
			contentStr = intent.getStringExtra("content");
			methodStr = intent.getStringExtra("method");
			keyStr = intent.getStringExtra("key");
			hasGetStr = intent.getStringExtra("hasGet");
			bindMobileMsg = intent.getStringExtra("mobileMsg");
			verifyImgMsg = intent.getStringExtra("verifyImgMsg");
			giftID = intent.getStringExtra("giftId");
		}
	}

	private void initViews(View view) {
		backIcon = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_back"));
		giftIcon = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_gift_icon"));
		backToGameBtn = (Button) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(),
						"slidebar_gift_detail_back_to_game"));
		title = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_title"));
		giftName = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_name"));
		giftCode = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_gift_code"));
		codeLayout = (RelativeLayout) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "slidebar_gift_detail_code_layout"));
		copyBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_copy"));
		getBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_get"));
		giftContent = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_content"));
		getGiftWay = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "slidebar_gift_detail_get_gift_way"));

		backIcon.setOnClickListener(this);
		getBtn.setOnClickListener(this);
		copyBtn.setOnClickListener(this);
		backToGameBtn.setOnClickListener(this);
	}

	/**
	 * 一进入界面，所有的初始数据都在这里设置
	 */
	private void setValues() {
		title.setText(titleStr);
		giftName.setText(nameStr);
		giftContent.setText(contentStr);
		getGiftWay.setText(methodStr);

		// An empty or missing hasGet value leaves the layout's default visibility. "0" shows the
		// claim button, "1" shows the stored code, "-2" greys out the button, and any other number
		// changes nothing.
		if (!StringUtil.isEmpty(hasGetStr)) {
			int hasGetInt = Integer.valueOf(hasGetStr);
			switch (hasGetInt) {
			case 0: // 没有领取
				getBtn.setVisibility(View.VISIBLE);
				codeLayout.setVisibility(View.GONE);
				break;
			case 1: // 已领取
				showHasGetGiftStatus();
				break;
			case -2: // 已经送完
				codeLayout.setVisibility(View.GONE);
				getBtn.setText(PPSResourcesUtil.getStringId(getActivity(),
						"sliderbar_has_get_all"));
				getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(
						getActivity(), "slidebar_gift_item_get_btn_bg"));
				// With its listener removed, a sold-out gift's button never reaches onClick.
				getBtn.setOnClickListener(null);
				getBtn.setTextColor(getResources().getColor(PPSResourcesUtil
						.getColorId(getActivity(), "slidebar_ppsgame_gray")));

				giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_item_gift_done"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示礼包已领取状态的一系列设置
	 */
	private void showHasGetGiftStatus() {
		// Used both on entry when hasGet is "1" and after a successful claim; by then keyStr
		// already holds the new code.
		giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(),
				"slidebar_gift_has_get_icon"));
		getBtn.setVisibility(View.GONE);
		giftCode.setText(keyStr);
		codeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 复制按钮点击时，复制礼包码到剪贴板
	 */
	private void onCopyBtnClicked() {
		// 调用粘贴板，把数据放入
		ClipBoradUtil.copyStrToClipboard(keyStr,getActivity());
	}

	// 领取礼包

	public PPSGamePopResListener bindLis = new PPSGamePopResListener() {

		// Only result code 3 is handled: params[0] is the entered captcha and is sent with the
		// stored gift ID; other codes are ignored.
		@Override
		public void pop_res_call_back(int resultCode, String... params) {
			switch (resultCode) {
			case 3:// 从验证码弹框中回调回来的
				sendGetGiftRequest(giftID, params[0]);
				break;
			}
		}
	};
	/**
	 * Neither flag set means the request is sent with an empty captcha. If binding is required and
	 * User's phone fails isMobileNO, the binding screen opens and nothing is sent. Otherwise a
	 * required captcha opens the dialog, else the request goes out. Example: both flags "1" with a
	 * valid phone leads to the captcha dialog.
	 */
	private void onGetGiftBtnClicked() {

		// 获取是否需要绑定手机号
		boolean isNeedToBindPhone = bindMobileMsg.equals("1");
		// 是否需要输入验证码
		boolean isNeedToIdentify = verifyImgMsg.equals("1");
		boolean hasPhone = StringUtil.isMobileNO(User.getInstance().phone);

		if (!isNeedToBindPhone && !isNeedToIdentify) { // 无需绑定手机和验证码时，直接领取
			sendGetGiftRequest(giftID, "");
		} else {
			if (isNeedToBindPhone && !hasPhone) { // 需要绑定手机，但是还没绑定时
				Intent intent = new Intent();
				intent.setClass(getActivity(), PPSGameSlidebarCommonActivity.class);
				intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark);
				getActivity().startActivity(intent);
				getActivity()
						.overridePendingTransition(
								PPSResourcesUtil.getAnimId(getActivity(),
										"sliderbar_ppsgame_activity_open_enter"),
								PPSResourcesUtil.getAnimId(getActivity(),
										"sliderbar_ppsgame_activity_close_exit"));
			} else if (isNeedToIdentify){ 			// 输入验证码的弹框
				showIdentifyPopDialog();
			} else{ // 已绑定了手机，直接领取
				sendGetGiftRequest(giftID, "");
			}
		}
	}

	/**
	 * 发送领礼包请求
	 */
	public void sendGetGiftRequest(final String giftId,String captcha) {
		// The blocking progress dialog is dismissed in both the failure and success handlers.
		mDialog = ProgressDialog.show(getActivity(), "",
				"正在领取...");
		
		// Posts the card ID with position "11" before the request; a success posts position "10".
		PostDataUtil.post(getActivity(), "card_id",giftId,"position","11");
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("card_id", giftId);
		// Identity parameters come from the shared User instance, so a user must already be
		// loaded.
		params.put("game_id", User.getInstance().gameId);
		params.put("authcookie", User.getInstance().authCookie);
		params.put("user_id", User.getInstance().uid);
		params.put("captcha", captcha);
		params.put("s_id", SlidebarGlobleData.imageSession);
		client.get("https://mobile.gamesvc.example/api_sidebar/getpacks", params, new JsonHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable e) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// An open captcha dialog shows the error inline so the user can retry
						// there; without one a toast is shown.
						if (dialog != null && dialog.isShowing()) {
							dialog.setErrorMsg(true, true, PPSResourcesUtil.getStringId(getActivity(), "ppsgame_pop_identify_error"));
						}else{
							ClipBoradUtil.showToast(getActivity(), "sliderbar_has_get_fail");
						}
					}
					@Override
					public void onSuccess(JSONObject response) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Gson gson = new Gson();
						// The whole response is mapped to CardResult; only status 1 counts as
						// success.
						result = gson.fromJson(response.toString(),CardResult.class);

						if (result != null && result.getStatus() == 1) {
							if (dialog != null && dialog.isShowing()) {
								// 领取成功后，这个输入验证码的框需要取消显示
								dialog.dismiss();
							}
							
							SlidebarGlobleData.hasGetGiftSuccessful = true;
							// keyStr must be set before setCardResult, which writes it into the
							// shared card and the success dialog.
							keyStr = result.getCode();
							// 更新数据源
							setCardResult(giftId);
							PostDataUtil.post(getActivity(), "card_id",giftId,"position","10");
						} else {
							if (dialog != null && dialog.isShowing()) {
								dialog.setErrorMsg(true, true, PPSResourcesUtil.getStringId(getActivity(), "ppsgame_pop_identify_error"));
							}else{
								// Any other status shows the server's message as a toast when no
								// captcha dialog is open.
								ClipBoradUtil.showToastWithStringPassed(getActivity(), result.getMsg());
							}
						}
					}
				});
	}
	
	/**
	 * Updates every card in the global list whose ID matches: it sets flag "1", stores the code,
	 * and lowers the remaining count only when it is positive, so "5" becomes "4" and "0" stays
	 * "0". It then moves the card from the unclaimed list to the claimed list, with contains
	 * checks so it is never added twice.
	 */
	private void setCardResult(String cardId) {
		for (Card card : SlidebarGlobleData.allGiftList) { // 在总数据集合中得到相应的数据
			if (card.getCARD_ID().equals(cardId)) { // 把礼包码保存到数据中
				card.setFLAG("1");
				card.setCARD_NUMBER(keyStr);
				if (!StringUtil.isEmpty(card.getREMAIN_NUM())) {
					int remained = Integer.valueOf(card.getREMAIN_NUM());
					if (remained > 0) {
						remained--;
						card.setREMAIN_NUM(remained + "");
					}
				}

				// 在未领和已领礼包列表中更新数据
				if (!SlidebarGlobleData.hasGetList.contains(card)) {
					SlidebarGlobleData.hasGetList.add(card);
				}

				// After the loop, the size of the unclaimed list decides the notice passed to
				// PPSGameappManager.
				if (SlidebarGlobleData.hasNotGetList.contains(card)) {
					SlidebarGlobleData.hasNotGetList.remove(card);
				}
			}
		}

		// 决定一级菜单上的礼包红点是否显示
		PPSGameappManager
				.getInstance()
				.noticeIfHasGift(getActivity(),SlidebarGlobleData.hasNotGetList.size() > 0);

		// 显示成功领取礼包的弹框
		PPSGameGiftGetOkPopDialog ok = new PPSGameGiftGetOkPopDialog(
				getActivity(), keyStr, titleStr, nameStr, contentStr,
				methodStr, cardId, "1");
		// The success dialog is shown before the page beneath it switches to the claimed state.
		ok.show();

		// 设置完数据后，显示领取后的界面
		showHasGetGiftStatus();
	}
	
	public void showIdentifyPopDialog(){
		// A new dialog replaces the field each time; bindLis routes the entered captcha back into
		// sendGetGiftRequest.
		dialog = new PPSGameIdentifyPopDialog(getActivity(), bindLis);
		dialog.show();
	}
}
