/*
 * Keeps two parallel lists: the display rows given to the adapter, and the fragment marks those
 * rows open. This lets a clicked position map straight to a mark. onResume rebuilds the rows,
 * which re-reads the unread count from SlidebarDB, and registers a receiver for a broadcast action
 * ending in the current game id; onStop unregisters it. The receiver and the context it is
 * registered on are static, so unregisterNewsMsgReceive can be called without an instance, and the
 * most recently created view's activity holds the registration.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.adapter.PPSCornerAdapter;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.JianToFan;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 账户中心: the account tab. Each row opens its screen in PPSGameSlidebarCommonActivity by
 * fragment mark: messages, bind phone, change password, reset password by SMS, pay records, FAQ
 * and (not for Traditional Chinese) customer service. The messages row shows the unread count,
 * refreshed when PollingService announces new messages.
 */
public class SlidebarAccountFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * rows and rowMarks must stay the same length and order; setRows clears both together and
	 * addRow appends to both together.
	 */
	private List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	/** The fragment mark each row opens, in row order. */
	private List<Integer> rowMarks = new ArrayList<Integer>();

	/**
	 * Set in onCreateView to the hosting activity; each later instance overwrites it for every
	 * user of the static field.
	 */
	public static Context mcontext;
	static NewsMsgReceive newsMsgReceive;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "slidebar_ppsgame_fragment_account"), null);
		TextView name = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_account_name"));
		name.setText(User.getInstance().name);
		listView = (ListView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_account_listview"));
		listView.setOnItemClickListener(this);
		mcontext = getActivity();
		// A fresh receiver is made with each view, but it is only registered in onResume.
		newsMsgReceive = new NewsMsgReceive();
		return view;
	}

	/**
	 * Builds the rows again; the messages row carries the current unread count.
	 */
	private void setRows() {
		rows.clear();
		rowMarks.clear();
		String news = PPSResourcesUtil.getStringByName(getActivity(), "slidebar_account_recharge_function_news");
		// The unread count is for the current User's game id; for example, 3 unread gives the
		// title "news(3)", while 0 gives the plain news title.
		int unReadNum = SlidebarDB.getInstance(getActivity()).getUnReadMessageNum(User.getInstance().gameId);
		addRow(unReadNum > 0 ? news + "(" + unReadNum + ")" : news, PPSGameSlidebarCommonActivity.PPSGameSliderNewsFragment_mark);
		addRow(PPSResourcesUtil.getStringByName(getActivity(), "sliderbar_bind_ac_title"), PPSGameSlidebarCommonActivity.PPSGameSliderBindFragment_mark);
		addRow(PPSResourcesUtil.getStringByName(getActivity(), "slidebar_account_modify_pwd"), PPSGameSlidebarCommonActivity.PPSGameSliderResetPwdFragment_mark);
		addRow(PPSResourcesUtil.getStringByName(getActivity(), "slidebar_account_find_pwd"), PPSGameSlidebarCommonActivity.PPSGameSliderResetPwdFragmentStep1_mark);
		addRow(PPSResourcesUtil.getStringByName(getActivity(), "sliderbar_recharge_inquuiry_ac_title"), PPSGameSlidebarCommonActivity.PPSGameSliderRechargeInquiryFragment_mark);
		addRow(PPSResourcesUtil.getStringByName(getActivity(), "slidebar_common_problems_title"), PPSGameSlidebarCommonActivity.PPSGameCommonProblemsFragment_mark);
		// The customer-service row is left out for Traditional Chinese locales, giving six rows
		// instead of seven; since it is the last row, earlier positions do not shift.
		if (!JianToFan.isFanTi(getActivity())) {
			addRow(PPSResourcesUtil.getStringByName(getActivity(), "slidebar_tab_title_custom"), PPSGameSlidebarCommonActivity.SlidebarCustomFragment_mark);
		}
		// A new adapter is set on every rebuild, replacing the previous one.
		listView.setAdapter(new PPSCornerAdapter(getActivity(), rows));
	}

	private void addRow(String title, int mark) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("title", title);
		rows.add(row);
		rowMarks.add(mark);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes rowMarks directly, which holds because the adapter was built from
		// rows in the same order.
		int mark = rowMarks.get(position);
		Intent intent = new Intent(getActivity(), PPSGameSlidebarCommonActivity.class);
		intent.putExtra("fragment_mark", mark);
		if (mark == PPSGameSlidebarCommonActivity.PPSGameSliderNewsFragment_mark) {
			// the message centre lists only the messages of this game
			intent.putExtra("game_id", User.getInstance().gameId);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_open_enter"), PPSResourcesUtil.getAnimId(getActivity(), "sliderbar_ppsgame_activity_close_exit"));
	}

	public class NewsMsgReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The expected action is rebuilt from the game id at receive time and must match
				// the one registered. A null action throws, and the catch below absorbs it.
				if (intent.getAction().equals("com.ixlero.sdk.slidebar.news.msg" + User.getInstance().gameId)) {
					setRows();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// messages read meanwhile change the count
		setRows();
		registerNewsMsgReceive();
	}

	@Override
	public void onStop() {
		super.onStop();
		// While stopped, broadcasts are missed; the setRows in onResume catches up on the count.
		unregisterNewsMsgReceive();
	}

	public static void unregisterNewsMsgReceive() {
		try {
			// unregisterReceiver throws if the receiver is not registered; the catch absorbs that,
			// so repeated calls do nothing harmful.
			if (newsMsgReceive != null && mcontext != null) {
				mcontext.unregisterReceiver(newsMsgReceive);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerNewsMsgReceive() {
		try {
			IntentFilter filter = new IntentFilter();
			// The action is a fixed prefix plus the current game id, the same string onReceive
			// compares against.
			filter.addAction("com.ixlero.sdk.slidebar.news.msg" + User.getInstance().gameId);
			// Any failure here, such as mcontext still being null, is dropped without a log.
			mcontext.registerReceiver(newsMsgReceive, filter);
		} catch (Exception e) {
		}
	}
}
