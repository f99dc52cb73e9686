/*
 * Shows the payment channels for one charge and opens the payment panel for the channel the user
 * picks. onCreate reads the amount, custom parameter and leave-platform flag from the arguments,
 * and onCreateView binds the views. When the list is empty, onResume posts a delayed message to
 * mHandler, which starts initQudao. initQudao either uses the payment model cached in
 * PPSPaymetManager or asks it to load one, and the reply comes back to the same handler. A
 * successful load leads to showPaymentChannel, and a failure goes through reloadPaymentType, which
 * draws on a shared retry budget in loadingCount. qudaoList is the same list object the adapter
 * shows, so it is rebuilt in place.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixlero.sdk.adapter.PPSGameQudaoAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPayment;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameCardPaymentView;
import com.ixlero.sdk.widget.PPSGamePaymentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道
 */
public class PPSPurchasesChannelFragment extends Fragment implements
		View.OnClickListener {

	private ListView listView;
	private PPSGameQudaoAdapter qudaoAdapter;
	private List<PPSQudao> qudaoList;
	private PPSGameCardPaymentView paymentCardView;
	private PPSGamePaymentView paymentView;
	private TextView errorTextView;
	private Button closeBtn;
	/**
	 * Amount from the arguments. A value of 0 keeps every card sub-channel, and a positive value
	 * keeps only those for which existMoney(money) is true.
	 */
	private int money = 0;
	private String customParameter = "";
	private boolean isLeavePlatform;
	private ViewFlipper viewFlipper;
	/**
	 * Loads still allowed after the first one. initQudao sets it to 3 and reloadPaymentType counts
	 * it down, so four failed replies in a row give 1 initial load + 3 retries before the failure
	 * text.
	 */
	private int loadingCount = 0;
	private PPSFragmentListener fragmentListener;

	public PPSPurchasesChannelFragment(PPSFragmentListener listener) {
		super();
		this.fragmentListener = listener;
	}

	// The framework recreates the fragment with this one; onCreate then takes the activity as listener.
	public PPSPurchasesChannelFragment() {
		super();
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that constructs the fragment; every view change in this class happens there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// PAYMENT_CONFIG and PAYMENT_ERROR are the success and failure replies from
		// loadingPaymentType; 0 is the delayed start posted in onResume.
		public void handleMessage(Message msg) {
			// Nothing is left to show once the fragment is gone from its activity.
			if (getActivity() == null) {
				return;
			}

			if (msg.what == PPSPaymetManager.PAYMENT_CONFIG) {// 获取数据成功

				// The dialog is closed first because each branch below may open a new loading
				// dialog or show a final text.
				fragmentListener.hiddenDialog();

				PPSPayment paymentModel = PPSPaymetManager.getPaymentModel();

				if (paymentModel == null) {
					reloadPaymentType();
				} else if (paymentModel.getStatue() == PPSPaymetManager.PAYMENT_STATUS_OPEN) {
					showPaymentChannel(paymentModel);
				} else {
					initQudao(); // the closed and update texts
				}

			} else if (msg.what == PPSPaymetManager.PAYMENT_ERROR) {// 获取数据失败

				fragmentListener.hiddenDialog();
				reloadPaymentType();

			} else if (msg.what == 0) {
				fragmentListener.hiddenDialog();
				viewFlipper.setVisibility(View.VISIBLE);
				initQudao();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A null listener means the no-argument constructor was used, so the activity must
		// implement PPSFragmentListener or this cast throws ClassCastException.
		if (fragmentListener == null) {
			fragmentListener = (PPSFragmentListener) getActivity();
		}

		PPSGamePaymentApi.paymentPagerShow(getActivity());

		qudaoList = new ArrayList<PPSQudao>();
		// The adapter holds qudaoList itself, so showPaymentChannel's clear and refill change what
		// the list shows.
		qudaoAdapter = new PPSGameQudaoAdapter(getActivity(), qudaoList);
		// The fragment must be created with an arguments Bundle; without one, getArguments()
		// returns null and this line throws.
		money = getArguments().getInt("money", 0);
		customParameter = getArguments().getString("customParameter");
		// Both a missing and an empty custom parameter become "", so the payment views never
		// receive null.
		if (TextUtils.isEmpty(customParameter)) {
			customParameter = "";
		}
		isLeavePlatform = getArguments().getBoolean("isLeavePlatform", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(
						PPSResourcesUtil.getLayoutId(getActivity(),
								"pps_activity_chargecenter"), container, false);

		closeBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "chargecenter_close"));
		closeBtn.setOnClickListener(this);

		errorTextView = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_payment_error"));

		viewFlipper = (ViewFlipper) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppgame_qudao_info_flipper"));

		paymentView = (PPSGamePaymentView) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_payment"));
		paymentView.setFromFragment(this, isLeavePlatform);
		paymentView.setFragmentListener(fragmentListener);

		paymentCardView = (PPSGameCardPaymentView) view
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_payment_card"));
		paymentCardView.setFragmentListener(fragmentListener);
		paymentCardView.setFromFragment(this);

		listView = (ListView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "ppsgame_qudao"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				qudaoAdapter.setSelectIndex(position);

				PPSQudao q = qudaoList.get(position);

				// Channels with id "czk" or "yxk" carry sub-channels and use the card view at
				// flipper child 1. All other channels use the general payment view at child 0.
				if ("czk".equals(q.getQudao_id())
						|| "yxk".equals(q.getQudao_id())) {
					viewFlipper.setDisplayedChild(1);
					paymentCardView.initWithQudaoList(q.getQudao_name(),
							q.getChildrenQudao(), money, customParameter);
				} else {
					viewFlipper.setDisplayedChild(0);
					paymentView.initViewWithQudao(q, money, customParameter);
				}

				// The isPost flag on the channel object limits the click report to one per object.
				if (!q.isPost()) {
					q.setPost(true);
					PPSGamePaymentApi.paymentOnItmeClick(getActivity(),
							q.getQudao_id());
				}

			}
		});

		listView.setAdapter(qudaoAdapter);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes any loading dialog so it does not stay up over another screen while this one is
		// paused.
		fragmentListener.hiddenDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty adapter means no channels are shown yet. The flipper is hidden, and message 0
		// after 1000 ms closes the dialog, shows the flipper and runs initQudao. Resuming after
		// channels are listed skips all of this.
		if (qudaoAdapter.getCount() == 0) {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			viewFlipper.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
		}
	}

	/**
	 * 直接获取充值方式
	 */
	private void initQudao() {
		// Each fresh start restores the retry budget, including the call from the handler for a
		// closed or updating status.
		loadingCount = 3;
		PPSPayment paymentModel = PPSPaymetManager.getPaymentModel();

		if (paymentModel == null) {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			// The reply arrives later on mHandler as PAYMENT_CONFIG or PAYMENT_ERROR.
			PPSPaymetManager.loadingPaymentType(getActivity(), mHandler);

		} else {
			// A status other than the three handled here leaves the screen as it is.
			switch (paymentModel.getStatue()) {
			case PPSPaymetManager.PAYMENT_STATUS_OPEN:
				showPaymentChannel(paymentModel);
				break;
			case PPSPaymetManager.PAYMENT_STATUS_CLOSE:
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						getActivity(), "ppsgame_payment_qudao_close"));
				break;
			case PPSPaymetManager.PAYMENT_STATUS_WATTING:
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						getActivity(), "ppsgame_payment_qudao_update"));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 重新加载数据
	 */
	private void reloadPaymentType() {

		// The budget is spent, so a final failure text replaces the flipper and no further load
		// starts.
		if (loadingCount == 0) {
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loadfailed"));
		} else {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			PPSPaymetManager.loadingPaymentType(getActivity(), mHandler);
			loadingCount--;
		}
	}

	private void showPaymentChannel(PPSPayment paymentModel) {
		// Clearing first keeps repeated calls from adding the same channels twice to the adapter's
		// list.
		qudaoList.clear();

		// Stores the amount limits in static fields of PPSPaymetManager, where other code reads
		// them after this call.
		PPSPaymetManager.PAYMENT_MIN_MONEY = paymentModel.getMoenyMin();
		PPSPaymetManager.PAYMENT_MAX_MONEY = paymentModel.getMoneyMax();
		PPSPaymetManager.PAYMENT_DEFAULT_MONEY = paymentModel
				.getMoneyDefault();
		List<PPSQudao> cList = null;
		List<PPSQudao> pl = paymentModel.getChannelList();
		for (PPSQudao q : pl) {

			// For card channels, the sub-channels are filtered by money. For example, with money
			// 50 a child stays only if existMoney(50) is true, and a negative money keeps none. A
			// card channel left with no children is dropped from the list.
			if ("czk".equals(q.getQudao_id()) || "yxk".equals(q.getQudao_id())) {

				cList = new ArrayList<PPSQudao>();

				List<PPSQudao> tList = q.getChildrenQudao();
				for (PPSQudao a : tList) {
					if (money > 0 && a.existMoney(money)) {
						cList.add(a);
					} else if (money == 0) {
						cList.add(a);
					}
				}

				if (cList.size() > 0) {
					// The channel built by withChildren from the filtered list is shown in place
					// of q.
					qudaoList.add(q.withChildren(cList));
				}
			} else {
				// Channels that are not card channels are listed without filtering.
				qudaoList.add(q);
			}
		}

		if (qudaoList.size() > 0) {
			errorTextView.setVisibility(View.GONE);
			errorTextView.setText("");
			viewFlipper.setVisibility(View.VISIBLE);

			qudaoAdapter.setDataSource(qudaoList);
			qudaoAdapter.notifyDataSetChanged();

			// The first channel opens automatically, using the same view choice and one-time
			// report as a click.
			PPSQudao q = qudaoList.get(0);

			if ("czk".equals(q.getQudao_id()) || "yxk".equals(q.getQudao_id())) {
				viewFlipper.setDisplayedChild(1);
				paymentCardView.initWithQudaoList(q.getQudao_name(),
						q.getChildrenQudao(), money, customParameter);
			} else {
				viewFlipper.setDisplayedChild(0);
				paymentView.initViewWithQudao(q, money, customParameter);
			}

			if (!q.isPost()) {
				q.setPost(true);
				PPSGamePaymentApi.paymentOnItmeClick(getActivity(),
						q.getQudao_id());
			}

		} else {
			// If filtering leaves nothing to list, the result counts as a failed load and another
			// load starts while loadingCount allows it.
			reloadPaymentType();
		}
	}

	@Override
	public void onClick(View v) {
		if (closeBtn.getId() == v.getId()) {
			fragmentListener.removerFragment();
		}
	}
}
