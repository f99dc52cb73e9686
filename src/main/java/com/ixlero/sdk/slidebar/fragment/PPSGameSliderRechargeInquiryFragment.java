/*
 * Shows a paged list of payment records fetched from a remote query endpoint, filtered by a game
 * tab (current game or all games) and a month tab (this month and the two before it). Every tab
 * click cancels the request in flight, updates the selection fields and calls refreshList, which
 * clears the list and asks for page 1. The footer more button calls loadMore, which asks for the
 * next page. Both requests share selMonth, selGame, pageNum and curRequet with their response
 * handlers, which fill or extend listAdapter and then set the footer state through
 * listBottomAdapter.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.SliderbarRechargeInquiryListAdapter;
import com.ixlero.sdk.slidebar.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.MD5;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderRechargeInquiryFragment extends Fragment implements
		OnClickListener {

	/**
	 * A page with at least this many rows leaves the footer in the has-more state; a shorter page
	 * means the last page was reached.
	 */
	private final int onePageItemNum = 20;

	/**
	 * Values for selGame; refreshList and loadMore send game_id only when tabCurGame is selected.
	 */
	private final int tabCurGame = 0;
	private final int tabAllGame = 1;

	/**
	 * Values for selMonth; requests send selMonth + 1 as searchdateflag, so this month is sent as
	 * 1, the previous month as 2 and the one before as 3.
	 */
	private final int tabCurMonth = 0;
	private final int tabPreMonth = 1;
	private final int tabPrePreMonth = 2;

	/**
	 * Current month and game selections, read by both request builders whenever they run.
	 */
	private int selMonth = 0;
	private int selGame = 0;

	private View tab0;
	private View tab1;
	private View cursor0;
	private View cursor1;

	private TextView thisMonthTF;
	private TextView preMonthTF;
	private TextView prepreMonthTF;

	private View kefuBtn;
	private View viewNetFail;
	private View moreBtn;

	private ListView listView;
	private ViewGroup listBottomView;
	private View emptyLoadingView;
	private View emptyNoHisView;

	private SliderbarRechargeInquiryListAdapter listAdapter;
	private SliderbarRechargeInquiryListBottmAdapter listBottomAdapter;

	/**
	 * Client of the latest request, kept so a tab switch or onDestroy can cancel it; every handler
	 * sets it back to null once a response or failure arrives.
	 */
	private AsyncHttpClient curRequet;

	/**
	 * Last page number asked for: refreshList sets 1, loadMore adds 1 before sending, and the
	 * loadMore handlers subtract 1 again when that page fails, so the next tap on more asks for
	 * the same page.
	 */
	private int pageNum;

	/**
	 * Public static, so it can still be read after the hosting activity has finished; set true
	 * only by the kefuBtn click.
	 */
	public static boolean directToKehu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts, views, colours and strings are all looked up by resource name through
		// PPSResourcesUtil.
		View view = inflater
				.inflate(
						PPSResourcesUtil
								.getLayoutId(
										getActivity(),
										"sliderbar_ppsgame_fragment_recharge_inquiry"),
						null);

		tab0 = view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_tab0"));
		tab1 = view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_tab1"));
		cursor0 = view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_cursor0"));
		cursor1 = view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"ppsgame_slider_cursor1"));
		kefuBtn = view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"sliderbar_kefu_btn"));
		thisMonthTF = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "sliderbar_this_month"));
		preMonthTF = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "sliderbar_pre_month"));
		prepreMonthTF = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "sliderbar_prepre_month"));
		viewNetFail = view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "sliderbar_net_fail"));

		listView = (ListView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "sliderbar_list_view"));
		listView.setDivider(null);
		// The footer holds the more button and scrolls after the last row of the list.
		listBottomView = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(
						PPSResourcesUtil
								.getLayoutId(
										getActivity(),
										"sliderbar_ppsgame_rechargeinquiry_list_bottom"),
						null);

		moreBtn = listBottomView.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "sliderbar_bottom_more_btn"));
		// Added before setAdapter is called below, which older Android versions require for list
		// footers.
		listView.addFooterView(listBottomView);

		emptyLoadingView = view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "sliderbar_loading"));

		emptyNoHisView = view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "sliderbar_no_history"));

		// The bottom adapter receives the footer, the net failure view, the list and both empty
		// views, and switches their visibility through setState.
		listBottomAdapter = new SliderbarRechargeInquiryListBottmAdapter(
				getActivity(), listBottomView, viewNetFail, listView,
				emptyLoadingView, emptyNoHisView);

		moreBtn.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);
		tab0.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);
		tab1.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);

		// When JianToFan.isFanTi returns true, kefuBtn is hidden and gets no click listener.
		if (JianToFan.isFanTi(getActivity())) {
			kefuBtn.setVisibility(View.GONE);
		} else {
			kefuBtn.setVisibility(View.VISIBLE);
			kefuBtn.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);
		}
		thisMonthTF.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);
		preMonthTF.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);
		prepreMonthTF.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);
		viewNetFail.setOnClickListener(PPSGameSliderRechargeInquiryFragment.this);

		listAdapter = new SliderbarRechargeInquiryListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		// Selections start at current game and this month, so the first refreshList queries those.
		checkTabGame(tabCurGame);
		checkTabMonth(tabCurMonth);
		refreshList();

		// Reset on every view creation, so a true left from an earlier visit does not carry over.
		directToKehu = false;
		initTile(view);
		
		return view;
	}

	/**
	 * Stores the game selection and marks the chosen tab by disabling it and showing its cursor; a
	 * disabled tab gets no clicks, so tapping the already selected tab does not refetch.
	 */
	private void checkTabGame(int which) {
		selGame = which;
		if (which == tabCurGame) {
			tab0.setEnabled(false);
			cursor0.setVisibility(View.VISIBLE);

			tab1.setEnabled(true);
			cursor1.setVisibility(View.INVISIBLE);
		} else if (which == tabAllGame) {
			tab0.setEnabled(true);
			cursor0.setVisibility(View.INVISIBLE);

			tab1.setEnabled(false);
			cursor1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets all three month labels to enabled with the unselected colour, then highlights and
	 * disables only the chosen one; a value outside 0 to 2 is still stored but leaves no label
	 * highlighted.
	 */
	private void checkTabMonth(int which) {
		selMonth = which;
		int monthSelColor = getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_month_tab_sel"));
		int monthUnSelColor = getResources().getColor(PPSResourcesUtil.getColorId(getActivity(), "slidebar_black"));

		thisMonthTF.setEnabled(true);
		preMonthTF.setEnabled(true);
		prepreMonthTF.setEnabled(true);
		thisMonthTF.setBackgroundColor(monthUnSelColor);
		preMonthTF.setBackgroundColor(monthUnSelColor);
		prepreMonthTF.setBackgroundColor(monthUnSelColor);

		if (which == tabCurMonth) {
			thisMonthTF.setBackgroundColor(monthSelColor);
			thisMonthTF.setEnabled(false);
		} else if (which == tabPreMonth) {
			preMonthTF.setBackgroundColor(monthSelColor);
			preMonthTF.setEnabled(false);
		} else if (which == tabPrePreMonth) {
			prepreMonthTF.setBackgroundColor(monthSelColor);
			prepreMonthTF.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab branch cancels the running request before changing the selection, so the
		// request for the old filter is stopped before the new one starts.
		if (v == tab0) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabGame(tabCurGame);
			refreshList();
		} else if (v == tab1) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabGame(tabAllGame);
			refreshList();
		} else if (v == kefuBtn) {
			// kefuBtn only raises directToKehu and finishes the hosting activity.
			directToKehu = true;
			getActivity().finish();
		} else if (v == thisMonthTF) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabMonth(tabCurMonth);
			refreshList();
		} else if (v == preMonthTF) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabMonth(tabPreMonth);
			refreshList();
		} else if (v == prepreMonthTF) {
			if (curRequet != null) {
				curRequet.cancelRequests(getActivity(), true);
			}
			checkTabMonth(tabPrePreMonth);
			refreshList();
		} else if (v == moreBtn) {
			loadMore();
		}else if(v == viewNetFail){
			refreshList();
		}
	}

	

	/**
	 * Picks the footer state after a successful page: has more when the page was full, otherwise
	 * no history when the list is empty, else no more; only no history passes true as the second
	 * argument. For example, a first page of 20 rows gives has more, 7 rows gives no more and 0
	 * rows gives no history.
	 */
	private void checkHasMore(boolean hasMore) {
		if (hasMore) {
			listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
		} else {
			if (listAdapter.getCount() <= 0) {
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_no_history, true);
			} else {
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_no_more, false);
			}

		}
	}

	/**
	 * Asks for page pageNum + 1 with the same filters as refreshList but keeps the current rows;
	 * the footer shows loading with false here, unlike refreshList, which passes true.
	 */
	private void loadMore() {
		listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_loading, false);
		pageNum += 1;
		AsyncHttpClient request = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", User.getInstance().uid);
		int month = selMonth + 1;
		params.put("searchdateflag", String.valueOf(month));
		params.put("ty", "");
		params.put("op", "");

		// The sign is the MD5 of the uid followed by a fixed string and, only on the current game
		// tab, the game id, so it matches whether game_id is sent.
		String signStr = User.getInstance().uid + "SIGN_SECRET_PLACEHOLDER";
		if (selGame == tabCurGame) {
			params.put("game_id", User.getInstance().gameId);
			signStr += User.getInstance().gameId;
		}
		params.put("sign", MD5.toMd5(signStr));

		params.put("page", String.valueOf(pageNum));
		request.get(getActivity(),
				"https://records.sdkvendor.example/interface/payRecordQuery", params,
				loadMoreCallBack);
		curRequet = request;
	}

	/**
	 * Clears the list and asks for page 1; parameters and sign are built as in loadMore.
	 */
	private void refreshList() {
		listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_loading, true);
		// Rows are cleared before the request, so the list stays empty while loading and after a
		// failure.
		listAdapter.setDataList(null);
		pageNum = 1;
		AsyncHttpClient request = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", User.getInstance().uid);
		int month = selMonth + 1;
		params.put("searchdateflag", String.valueOf(month));
		String signStr = User.getInstance().uid + "SIGN_SECRET_PLACEHOLDER";
		if (selGame == tabCurGame) {
			params.put("game_id", User.getInstance().gameId);
			signStr += User.getInstance().gameId;
		}
		params.put("ty", "");
		params.put("op", "");
		params.put("sign", MD5.toMd5(signStr));

		params.put("page", String.valueOf(pageNum));
		request.get(getActivity(),
				"https://records.sdkvendor.example/interface/payRecordQuery", params,
				refreshListCallBack);
		curRequet = request;
	}

	/**
	 * Handles page 1: status 6 replaces the rows with the parsed msg array, and any other status
	 * shows msg in a toast. A JSON error or network failure shows the net failure state and a
	 * toast.
	 */
	private JsonHttpResponseHandler refreshListCallBack = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject obj) {
			curRequet = null;
			try {
				String responseStatus = obj.getString("status");
				
				if (responseStatus.equals("6")) {
					
					JSONArray jArr = obj.getJSONArray("msg");
					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> list = SliderbarRechargeInquiryListAdapter
							.parseSeverData(jArr);
					listAdapter.setDataList(list);
					checkHasMore(list.size() >= onePageItemNum);
				} else {
					
					// With pageNum at 0, the next loadMore asks for page 1.
					pageNum = 0;
					String msg = obj.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
							.show();
					listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
				}
			} catch (JSONException e) {
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_net_fail_and_list_0, true);
				pageNum = 0;
				ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// The failure is also recorded through Utils.saveFailInfoToDB with the query endpoint
			// address.
			Utils.saveFailInfoToDB(getActivity(), "http://records.sdkvendor.example/interface/payRecordQuery");
			curRequet = null;
			listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_net_fail_and_list_0, true);
			pageNum = 0;
			ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
		}
	};

	/**
	 * Handles later pages: status 6 appends rows to the list. On any other status, a JSON error or
	 * a network failure, pageNum goes back by one and the footer returns to has more, so the user
	 * can tap more again.
	 */
	private JsonHttpResponseHandler loadMoreCallBack = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject obj) {
			curRequet = null;
			try {
				String responseStatus = obj.getString("status");
				if (responseStatus.equals("6")) {
					JSONArray jArr = obj.getJSONArray("msg");
					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> list = SliderbarRechargeInquiryListAdapter
							.parseSeverData(jArr);
					listAdapter.addDataList(list);
					checkHasMore(list.size() >= onePageItemNum);
				} else {
					pageNum -= 1;
					String msg = obj.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
							.show();
					listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
				}
			} catch (JSONException e) {
				
				listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);
				pageNum -= 1;
				ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
			}
		}

		@Override
		public void onFailure(Throwable e) {
			curRequet = null;
			listBottomAdapter.setState(SliderbarRechargeInquiryListBottmAdapter.state_has_more, false);

			pageNum -= 1;
			ClipBoradUtil.showToast(getActivity(), "sliderbar_recharge_inquuiry_str6");
		}
	};

	/**
	 * Cancels a pending request before the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (curRequet != null) {
			curRequet.cancelRequests(getActivity(), true);
		}
		super.onDestroy();
	}
	
	/**
	 * Wires the title bar: back finishes only this activity, while close casts the host to
	 * PPSGameSlidebarCommonActivity and calls finishAll, so the fragment must be hosted by that
	 * activity type.
	 */
	private void initTile(View root) {
		ImageView back = (ImageView) root.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button close  = (Button)root.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView title = (TextView) root.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		title.setText(
				getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "sliderbar_recharge_inquuiry_ac_title")));
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				getActivity().finish();
			}});
		close.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
			}});
	}
}
