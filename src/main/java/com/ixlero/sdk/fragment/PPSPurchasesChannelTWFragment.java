/*
 * Shows the payment channels for one charge on the TW layout and opens a payment panel for the
 * channel the user picks. The arguments, the delayed start from onResume and the handler-driven
 * load and retry cycle through initQudao, reloadPaymentType and showPaymentChannel work as in the
 * other channel fragment. This one loads through loadingTwPaymentType and filters the children of
 * every channel. The amount alone, not the channel id, decides the panel: a positive amount opens
 * the fixed-amount view at flipper child 0, and otherwise the no-amount view at child 1 opens.
 * loadingCount is the retry budget shared by these methods.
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
import com.ixlero.sdk.widget.PPSGameTWNoMomenyPayment;
import com.ixlero.sdk.widget.PPSGameTWPayment;

import java.util.ArrayList;
import java.util.List;

public class PPSPurchasesChannelTWFragment extends Fragment implements
		View.OnClickListener {

	private ListView listView;
	private PPSGameQudaoAdapter qudaoAdapter;
	private List<PPSQudao> qudaoList;
	private PPSGameTWPayment paymentTw;
	private PPSGameTWNoMomenyPayment paymentTwNoMoney;
	private TextView errorTextView;
	private Button closeBtn;
	/**
	 * Amount from the arguments. A positive value selects paymentTw and filters "MYCARDMB"
	 * sub-channels with existMoney, while 0 selects paymentTwNoMoney and keeps all of them.
	 */
	private int money = 0;
	private String customParameter = "";
	private boolean isLeavePlatform;
	private ViewFlipper viewFlipper;
	/**
	 * Loads still allowed after the first. It is reset to 3 by initQudao, so a run of failures
	 * ends after four loads with the failure text.
	 */
	private int loadingCount = 0;
	private PPSFragmentListener fragmentListener;

	public PPSPurchasesChannelTWFragment(PPSFragmentListener listener) {
		super();
		this.fragmentListener = listener;
	}

	// The framework recreates the fragment with this one; onCreate then takes the activity as listener.
	public PPSPurchasesChannelTWFragment() {
		super();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and all
	 * handling and view updates happen there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// PAYMENT_CONFIG and PAYMENT_ERROR are the replies from loadingTwPaymentType; 0 is the
		// delayed start from onResume.
		public void handleMessage(Message msg) {
			// Nothing is left to show once the fragment is gone from its activity.
			if (getActivity() == null) {
				return;
			}

			if (msg.what == PPSPaymetManager.PAYMENT_CONFIG) {// 获取数据成功

				// Closing the dialog here comes before any branch that may open a new one.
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
		// The no-argument constructor leaves the listener null, so the activity must implement
		// PPSFragmentListener or the cast fails.
		if (fragmentListener == null) {
			fragmentListener = (PPSFragmentListener) getActivity();
		}

		PPSGamePaymentApi.paymentPagerShow(getActivity());

		qudaoList = new ArrayList<PPSQudao>();
		// The adapter and showPaymentChannel share this list object.
		qudaoAdapter = new PPSGameQudaoAdapter(getActivity(), qudaoList);
		// getArguments() must not be null here, so the fragment has to be given a Bundle before it
		// is added.
		money = getArguments().getInt("money", 0);
		customParameter = getArguments().getString("customParameter");
		// Null or empty becomes "" before the value reaches the payment views.
		if (TextUtils.isEmpty(customParameter)) {
			customParameter = "";
		}
		isLeavePlatform = getArguments().getBoolean("isLeavePlatform", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(
				getActivity(), "pps_activity_chargecenter_tw"), container,
				false);

		closeBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "chargecenter_close"));
		closeBtn.setOnClickListener(this);

		errorTextView = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_payment_error"));

		viewFlipper = (ViewFlipper) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppgame_qudao_info_flipper"));

		paymentTwNoMoney = (PPSGameTWNoMomenyPayment) view
				.findViewById(PPSResourcesUtil.getViewID(getActivity(),
						"ppsgame_payment_tw_nomoney"));
		paymentTwNoMoney.setFromFragment(this, isLeavePlatform);
		paymentTwNoMoney.setFragmentListener(fragmentListener);

		paymentTw = (PPSGameTWPayment) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "ppsgame_payment_tw"));
		paymentTw.setFromFragment(this, isLeavePlatform);
		paymentTw.setFragmentListener(fragmentListener);

		listView = (ListView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "ppsgame_qudao"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				qudaoAdapter.setSelectIndex(position);

				PPSQudao q = qudaoList.get(position);

				// The panel depends only on the amount. With money 30 every channel opens in
				// paymentTw at child 0, and with money 0 every channel opens in paymentTwNoMoney
				// at child 1.
				if (money > 0) {
					paymentTw.initQudao(money, q, customParameter);
					viewFlipper.setDisplayedChild(0);
				} else {
					paymentTwNoMoney.initQudao(q, customParameter);
					viewFlipper.setDisplayedChild(1);
				}

				// A channel object is reported as clicked at most once.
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
		// Keeps a loading dialog from staying open while the fragment is paused.
		fragmentListener.hiddenDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty adapter means channels are not shown yet, so the load starts 1000 ms later
		// through message 0.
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
		// Restores the retry budget for every fresh start.
		loadingCount = 3;
		PPSPayment paymentModel = PPSPaymetManager.getPaymentModel();

		if (paymentModel == null) {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			// The load answers on mHandler with PAYMENT_CONFIG or PAYMENT_ERROR.
			PPSPaymetManager.loadingTwPaymentType(getActivity(), mHandler);

		} else {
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

		// Once no retries remain, the failure text is shown and loading stops.
		if (loadingCount == 0) {
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loadfailed"));
		} else {
			fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(
					getActivity(), "ppsgame_payment_qudao_loading"));
			PPSPaymetManager.loadingTwPaymentType(getActivity(), mHandler);
			// The count drops only after a load has been started, so budget 3 gives three retries.
			loadingCount--;
		}
	}

	private void showPaymentChannel(PPSPayment paymentModel) {
		// Rebuilt in place, because the adapter shows this same list.
		qudaoList.clear();

		// The limits go into static PPSPaymetManager fields that other code reads.
		PPSPaymetManager.PAYMENT_MIN_MONEY = paymentModel.getMoenyMin();
		PPSPaymetManager.PAYMENT_MAX_MONEY = paymentModel.getMoneyMax();
		PPSPaymetManager.PAYMENT_DEFAULT_MONEY = paymentModel
				.getMoneyDefault();
		List<PPSQudao> cList = null;
		List<PPSQudao> pl = paymentModel.getChannelList();
		for (PPSQudao q : pl) {

			// Every channel is filtered here, not only card channels.
			cList = new ArrayList<PPSQudao>();

			List<PPSQudao> tList = q.getChildrenQudao();
			for (PPSQudao a : tList) {
				// Only "MYCARDMB" children depend on the amount. With money 0 they are all kept,
				// with money 50 only those where existMoney(50) holds are kept, and with a
				// negative amount none are kept. Children of any other type are always kept.
				if ("MYCARDMB".equals(a.getType())) {
					if (money == 0) {
						cList.add(a);
						continue;
					}

					if (money > 0 && a.existMoney(money)) {
						cList.add(a);
					}
				} else {
					cList.add(a);
				}
			}

			// A channel whose children are all filtered out is not listed.
			if (cList.size() > 0) {
				// This opening lists a copy of the channel with the filtered children.
				qudaoList.add(q.withChildren(cList));
			}
		}

		if (qudaoList.size() > 0) {
			errorTextView.setVisibility(View.GONE);
			errorTextView.setText("");
			viewFlipper.setVisibility(View.VISIBLE);

			qudaoAdapter.setDataSource(qudaoList);
			qudaoAdapter.notifyDataSetChanged();

			// The first channel opens automatically, with the same panel choice as a click.
			PPSQudao q = qudaoList.get(0);

			if (money > 0) {
				paymentTw.initQudao(money, q, customParameter);
				viewFlipper.setDisplayedChild(0);
			} else {
				paymentTwNoMoney.initQudao(q, customParameter);
				viewFlipper.setDisplayedChild(1);
			}

			if (!q.isPost()) {
				q.setPost(true);
				PPSGamePaymentApi.paymentOnItmeClick(getActivity(),
						q.getQudao_id());
			}

		} else {
			// An empty result is handled like a failed load and uses up one retry.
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
