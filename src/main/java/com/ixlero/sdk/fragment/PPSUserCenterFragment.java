/*
 * Account center screen built in onCreateView from the current user and platform flags. It keeps
 * two parallel lists: rows holds display titles for PPSCornerAdapter and actions holds action
 * codes. A tapped position therefore maps straight to its action. onItemClick opens the recharge,
 * bind or about fragment through the host listener, or switches account and closes the activity.
 * The back button pops this fragment.
 */
package com.ixlero.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSCornerAdapter;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帐号中心：当前帐号及充值、绑定帐号、关于、切换帐号
 */
public class PPSUserCenterFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Action codes stored in actions; only their distinctness matters, not the order in which rows
	 * appear on screen.
	 */
	private static final int RECHARGE = 1;
	private static final int BIND = 2;
	private static final int ABOUT = 3;
	private static final int CHANGE = 4;

	private Button backBtn;
	private TextView accountText;
	private ListView listView;
	/**
	 * addRow fills rows and actions together, so index i in one matches index i in the other; both
	 * are rebuilt on every onCreateView.
	 */
	private List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	private List<Integer> actions = new ArrayList<Integer>();
	private PPSFragmentListener fragmentListener;

	public PPSUserCenterFragment(PPSFragmentListener f) {
		this.fragmentListener = f;
	}

	private void addRow(String title, int action) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		// The string key is resolved to its text here, so rows hold display strings, not resource
		// names.
		row.put("title", PPSResourcesUtil.getStringFormResouse(getActivity(), title));
		rows.add(row);
		actions.add(action);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			fragmentListener.removerFragment();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (actions.get(position)) {
		case RECHARGE:// 充值中心
			PPSPurchasesChannelFragment purchases = new PPSPurchasesChannelFragment(fragmentListener);
			Bundle bundle = new Bundle();
			bundle.putInt("money", 0);
			bundle.putString("customParameter", "");
			bundle.putBoolean("isLeavePlatform", false);
			purchases.setArguments(bundle);
			fragmentListener.switchFragment(this, purchases);
			break;
		case BIND:// 游客绑定帐号
			PPSBindAccountFragment bind = new PPSBindAccountFragment(fragmentListener);
			Bundle bindBundle = new Bundle();
			bindBundle.putBoolean("callback", false);
			bindBundle.putBoolean("showWelcome", false);
			bind.setArguments(bindBundle);
			fragmentListener.switchFragment(this, bind);
			break;
		case ABOUT:// 关于
			PPSWebFragment web = new PPSWebFragment(fragmentListener);
			Bundle webBundle = new Bundle();
			// type 2 makes PPSWebFragment.openPage load the about URL with its title.
			webBundle.putInt("type", 2);
			web.setArguments(webBundle);
			fragmentListener.switchFragment(this, web);
			break;
		case CHANGE:// 切换帐号
			// finish runs right after ppsChangeAccount returns, so this screen closes whatever the
			// account change does next.
			PPSUserManager.ppsChangeAccount(getActivity(), PPSConfigManager.getListener());
			getActivity().finish();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_usercenter"), container, false);
		backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "usercenter_back"));
		backBtn.setOnClickListener(this);
		accountText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "usercenter_account"));
		listView = (ListView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "usercenter_list"));

		PPSUser user = PPSGameLoginApi.getUser();
		// The lists are fields that outlive the view, so without clearing, each view recreation
		// (for example, coming back from a switched fragment) would add the rows again.
		rows.clear();
		actions.clear();
		if (user != null) {
			// The label falls back from name to email to phone: with name "" and email "a@b", it
			// shows "a@b". An empty phone is shown as it is.
			String account = !TextUtils.isEmpty(user.name) ? user.name
					: !TextUtils.isEmpty(user.email) ? user.email : user.phone;
			accountText.setText(account);
			if (!PPSPaymetManager.isHiddenPruchase) {
				addRow("ppsgame_usercenter_recharge", RECHARGE);
			}
			if (PPSGameLoginApi.GUESTISLOGIN) {
				addRow("ppsgame_usercenter_bind", BIND);
			}
		} else {
			accountText.setText(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_usercenter_notlogin"));
		}
		// About is always added. A logged-in guest with purchases visible and the change view
		// enabled sees recharge, bind, about, change; with no user, only about appears.
		addRow("ppsgame_usercenter_about", ABOUT);
		if (user != null && PPSUserManager.getShowAutoLoginView()) {
			addRow("ppsgame_usercenter_change", CHANGE);
		}
		listView.setAdapter(new PPSCornerAdapter(getActivity(), rows));
		listView.setOnItemClickListener(this);
		return view;
	}
}
