/*
 * Loads the player's gift cards for the current game over HTTP and shows them in one list under
 * three tabs (all, claimed, claimable), opening a detail screen when a card is tapped.
 * onCreateView binds the views and then sendRequest fetches JSON, which Gson turns into a
 * GiftDetail. The cards are copied into the shared SlidebarGlobleData lists, and each tab gets its
 * own GiftAdapter over one of those lists. The static whichBtnClicked index decides which shared
 * list onItemClick reads, so a tapped position has to match the adapter on screen. onResume
 * continues a pending claim after binding and refreshes the adapters after a claim succeeds.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.GiftAdapter;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.GiftDetail;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import org.json.JSONObject;

/**
 * 礼包界面
 * 
 */
public class SlidebarGiftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Root view inflated in onCreateView; initGiftViews looks up every child from it, so it must
	 * be set first.
	 */
	View giftView;

	private LinearLayout giftHeaderLayout;
	private Button allGetBtn, hasGetBtn, hasNotGetBtn;
	private ListView giftListView;
	private LinearLayout progressLayout;
	// 圆形进度条
	private View giftProgressBar;
	// 请求失败
	private ImageView emptyImg;
	private TextView giftEmptyText;

	/**
	 * Starts as a default instance so the first adapter and onItemClick's getGame_name have an
	 * object before any response; a successful parse replaces it.
	 */
	private GiftDetail giftDetail = new GiftDetail();
	
	/**
	 * One adapter per tab. hasGetAdapter and hasNotGetAdapter are only built when a response has a
	 * non-empty card list, so they stay null until then.
	 */
	private GiftAdapter allAdapter;
	private GiftAdapter hasGetAdapter;
	private GiftAdapter hasNotGetAdapter;
	
	// 标识当前哪一个按钮被点击
	public static final int AllButtonIndex = 1;
	public static final int HasGetButtonIndex = 2;
	public static final int HasNotGetButtonIndex = 3;
	// 默认全部礼包按钮被点击
	public static int whichBtnClicked = AllButtonIndex;

	/**
	 * Finds each view by resource name through PPSResourcesUtil, starts the loading animation and
	 * wires the click listeners. The list shows an adapter over the default GiftDetail until the
	 * response arrives.
	 */
	private void initGiftViews() {
		giftHeaderLayout = (LinearLayout) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_ppsgame_gift_header_layout"));
		allGetBtn = (Button) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_all_btn"));
		hasGetBtn = (Button) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_has_get_btn"));
		hasNotGetBtn = (Button) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_gift_has_not_get_btn"));
		giftListView = (ListView) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_gift_listview"));
		progressLayout = (LinearLayout) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_gift_progress_layout"));

		giftProgressBar = giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_load_more_anim"));
		// 开始帧动画  
        AnimationDrawable anidrawable = (AnimationDrawable) giftProgressBar.getBackground();  
        anidrawable.start();  
        giftEmptyText = (TextView) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_gift_empty_txt"));
		emptyImg = (ImageView) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_gift_load_fail"));
		allAdapter = new GiftAdapter(getActivity(), giftDetail.getCARD_LIST(), "");
		giftListView.setAdapter(allAdapter);

		// Keeps the loading area visible while the first request runs; onSuccess hides it.
		progressLayout.setVisibility(View.VISIBLE);
		allGetBtn.setOnClickListener(this);
		hasGetBtn.setOnClickListener(this);
		hasNotGetBtn.setOnClickListener(this);
		// The empty text and the error image both act as retry buttons in onClick.
		giftEmptyText.setOnClickListener(this);
		giftListView.setOnItemClickListener(this);
		emptyImg.setOnClickListener(this);
	}

	/**
	 * Sends the game id, auth cookie and uid from the User singleton. Both callbacks touch the
	 * view fields, so initGiftViews must have run first.
	 */
	private void sendRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", User.getInstance().gameId);
		params.put("authcookie", User.getInstance().authCookie);
		params.put("uid", User.getInstance().uid);
		client.get("https://mobile.game.example/api_sidebar/gamepackslist", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				if (json != null) {
					// The whole GiftDetail is replaced, including the game name that onItemClick
					// later passes as the detail title.
					giftDetail = new Gson().fromJson(json.toString(), GiftDetail.class);
					if (giftDetail != null) {
						progressLayout.setVisibility(View.GONE);
						giftHeaderLayout.setVisibility(View.VISIBLE);
						hasGetBtn.setVisibility(View.VISIBLE);
						hasNotGetBtn.setVisibility(View.VISIBLE);
						if (giftDetail.getCARD_LIST() != null && giftDetail.getCARD_LIST().size() > 0) {
							SlidebarGlobleData.allGiftList = giftDetail.getCARD_LIST();
							allAdapter = new GiftAdapter(getActivity(), SlidebarGlobleData.allGiftList, giftDetail.getGame_name());

							// The shared lists are emptied before refilling so a retry or reload
							// does not append duplicates.
							if(SlidebarGlobleData.hasGetList.size() > 0){
								SlidebarGlobleData.hasGetList.clear();
							}
							if(SlidebarGlobleData.hasNotGetList.size() > 0){
								SlidebarGlobleData.hasNotGetList.clear();
							}
							// A card with FLAG "1" goes to the claimed list. Any other card goes
							// to the claimable list only when REMAIN_NUM is non-empty and above
							// zero. For example, three cards with FLAG "1", FLAG "0"/REMAIN "5"
							// and FLAG "0"/REMAIN "0" give all=3, claimed=1, claimable=1.
							for(Card c : giftDetail.getCARD_LIST()){
								if(c.getFLAG().equals("1")){
									SlidebarGlobleData.hasGetList.add(c);
								}else {
									if(!StringUtil.isEmpty(c.getREMAIN_NUM())){
										int remain = Integer.valueOf(c.getREMAIN_NUM()).intValue();
										if(remain > 0){
											SlidebarGlobleData.hasNotGetList.add(c);
										}
									}
								}
							}
							
							
							// Passes true when at least one claimable card exists, e.g. when
							// hasNotGetList holds one card.
							PPSGameappManager.getInstance().noticeIfHasGift(getActivity(), SlidebarGlobleData.hasNotGetList.size() > 0);
							hasGetAdapter = new GiftAdapter(getActivity(), SlidebarGlobleData.hasGetList, giftDetail.getGame_name());
							hasNotGetAdapter = new GiftAdapter(getActivity(), SlidebarGlobleData.hasNotGetList, giftDetail.getGame_name());
							// Each successful load switches the list (and the tab index) back to all cards.
							whichBtnClicked = AllButtonIndex;
							giftListView.setAdapter(allAdapter);
						} else {
							// When the card list is null or empty, the loading area shows the
							// no-gift image and text, and the tab header is hidden.
							progressLayout.setVisibility(View.VISIBLE);
							giftProgressBar.setVisibility(View.GONE);
							emptyImg.setVisibility(View.VISIBLE);
							giftEmptyText.setVisibility(View.VISIBLE);
							giftHeaderLayout.setVisibility(View.GONE);
							emptyImg.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_nogift"));
							giftEmptyText.setText(PPSResourcesUtil.getStringId(getActivity(), "slidebar_gift_no_gift"));
						}

					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// 请求失败，则隐藏圆形进度条，更改为请求失败状态
				progressLayout.setVisibility(View.VISIBLE);
				giftProgressBar.setVisibility(View.GONE);
				emptyImg.setVisibility(View.VISIBLE);
				giftEmptyText.setVisibility(View.VISIBLE);
				// 接口请求并记录
				Utils.saveFailInfoToDB(getActivity(), "http://mobile.game.example/api_sidebar/gamepackslist");
			}
		});
	}

	/**
	 * Gives the chosen tab the pressed background and yellow text, returns the other two to the
	 * normal background and gray text, records the index in whichBtnClicked and shows that tab's
	 * adapter.
	 */
	private void switchBtnStatus(int what) {
		switch (what) {
		case AllButtonIndex:
			whichBtnClicked = AllButtonIndex;
			allGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_press_bg"));
			allGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_yellow")));
			hasGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_normal_bg"));
			hasGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_gray")));
			hasNotGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_normal_bg"));
			hasNotGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_gray")));
			giftListView.setAdapter(allAdapter);
			break;
		case HasGetButtonIndex:
			whichBtnClicked = HasGetButtonIndex;
			hasGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_press_bg"));
			hasGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_yellow")));
			allGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_normal_bg"));
			allGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_gray")));
			hasNotGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_normal_bg"));
			hasNotGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_gray")));
			giftListView.setAdapter(hasGetAdapter);
			break;
		case HasNotGetButtonIndex:
			whichBtnClicked = HasNotGetButtonIndex;
			hasNotGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_press_bg"));
			hasNotGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_yellow")));
			hasGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_normal_bg"));
			hasGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_gray")));
			allGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_allget_normal_bg"));
			allGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_ppsgame_gray")));
			giftListView.setAdapter(hasNotGetAdapter);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// The empty text is matched by view id and the image by reference. Tapping either one
		// hides the message, shows the spinner again and re-sends the request.
		if (giftEmptyText.getId() == view.getId() || emptyImg == view) {
			giftEmptyText.setVisibility(View.GONE);
			emptyImg.setVisibility(View.GONE);
			giftProgressBar.setVisibility(View.VISIBLE);
			sendRequest();
		} else if (allGetBtn == view) {
			switchBtnStatus(AllButtonIndex);
		} else if (hasGetBtn == view) {
			switchBtnStatus(HasGetButtonIndex);
		} else if (hasNotGetBtn == view) {
			switchBtnStatus(HasNotGetButtonIndex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initGiftViews must run before sendRequest, because the response callbacks use the fields
		// it sets.
		giftView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_activity_gift"), null);
		initGiftViews();
		sendRequest();
		return giftView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Card c;
		try {
			// Reads the card from the shared list behind the current tab. An out-of-range position
			// is caught and leaves c null, so the tap is ignored.
			switch (whichBtnClicked) {
			case AllButtonIndex:
				c = SlidebarGlobleData.allGiftList.get(position);
				break;
			case HasGetButtonIndex:
				c = SlidebarGlobleData.hasGetList.get(position);
				break;
			case HasNotGetButtonIndex:
				c = SlidebarGlobleData.hasNotGetList.get(position);
				break;
			default:
				c = null;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}

		if (c != null) {
			String title = giftDetail.getGame_name();
			String name = c.getCARD_NAME();
			String method = c.getUSE_METHOD();
			String content = c.getTPL_CONTENTS();
			String key = c.getCARD_NUMBER();
			// Status code for the detail screen. It is "1" when FLAG is "1". Otherwise it is "0"
			// when REMAIN_NUM parses above zero, which also forwards the mobile-channel and
			// captcha values. In every other case it is "-2". For example, FLAG "0" with
			// REMAIN_NUM "0" or empty gives "-2" and leaves mobileMsg and verifyImgMsg empty.
			String hasGet = "0";
			String mobileMsg = "";
			String verifyImgMsg = "";
			if (c.getFLAG().equals("1")) {
				hasGet = "1";
			} else {
				if (!StringUtil.isEmpty(c.getREMAIN_NUM())) {
					int remain = Integer.valueOf(c.getREMAIN_NUM()).intValue();
					if (remain > 0) {
						hasGet = "0";
						// 是否是移动通道
						mobileMsg = c.getIS_MOBILE_MSG();
						// 是否需要验证图片
						verifyImgMsg = c.getSHOW_CAPTCHA();

					} else {
						hasGet = "-2";

					}
				} else {
					hasGet = "-2";
				}
			}
			// fragment_mark selects the gift-detail fragment constant of the common activity; the
			// other extras carry this card's fields and its id.
			Intent intent = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
			intent.putExtra("fragment_mark", PPSGameSlidebarCommonActivity.SlidebarGiftDetailFragment_mark);
			intent.putExtra("title", title);
			intent.putExtra("name", name);
			intent.putExtra("method", method);
			intent.putExtra("content", content);
			intent.putExtra("key", key);
			intent.putExtra("hasGet", hasGet);
			intent.putExtra("mobileMsg", mobileMsg);
			intent.putExtra("verifyImgMsg", verifyImgMsg);
			intent.putExtra("giftId", c.getCARD_ID());
			startActivity(intent);
			// Called right after startActivity so the SDK's open and close animations replace the
			// default transition.
			getActivity().overridePendingTransition(PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"), PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A bind flow elsewhere sets this flag, and it is cleared before acting so the pending
		// claim runs once. The claim goes through allAdapter, using the card id and position
		// stored statically on GiftAdapter, or first through the captcha dialog when one is
		// needed.
		if(DataUtils.BooleanBindSuccessful){
			DataUtils.BooleanBindSuccessful = false;
			if(GiftAdapter.NeedShowVerifyDialog){
				allAdapter.showIdentifyPopDialog();
			}else {
				allAdapter.sendGetGiftRequest(GiftAdapter.giftID, GiftAdapter.poz, "");
			}
		}
		// After a successful claim, the flag is cleared and each adapter that exists and whose
		// shared list is non-empty is told to redraw.
		if(SlidebarGlobleData.hasGetGiftSuccessful){
			SlidebarGlobleData.hasGetGiftSuccessful = false;
			
			if(SlidebarGlobleData.allGiftList.size() > 0 && allAdapter != null){
				allAdapter.notifyDataSetChanged();
			}
			if(SlidebarGlobleData.hasGetList.size() > 0 && hasGetAdapter != null){
				hasGetAdapter.notifyDataSetChanged();
			}
			if(SlidebarGlobleData.hasNotGetList.size() > 0 && hasNotGetAdapter != null){
				hasNotGetAdapter.notifyDataSetChanged();
			}
		}
	}

}
