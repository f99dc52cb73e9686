/*
 * A card-payment form that inflates its layout into itself and drives two spinners: one lists
 * payment channels and one lists amounts. initWithQudaoList fills both spinners from a list of
 * PPSQudao, then sets the shared state (channel id, name and type, currentMoney, scale, biName).
 * The selection listeners keep that state in step as the user changes choices. The commit button
 * reads that state, checks the card number and password lengths for the channel type, and calls
 * PPSGamePaymentApi.paymentWithCard behind a modal progress dialog. The fragment listener and
 * source fragment must be set before the help button is pressed, and the context must be an
 * Activity, because a confirmed success finishes it.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.fragment.PPSWebFragment;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPaymentApp;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中支付-充值卡充值界面
 * 
 */
public class PPSGameCardPaymentView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Used for resources and dialogs, and cast to Activity after a confirmed successful payment.
	 */
	private Context context;
	private LayoutInflater inflater;
	private Button errorBtn, commitBtn;
	private EditText cardIdEdit, cardPwdEdit;
	private Spinner typeSpinner, moneySpinner;
	private PPSGameSpinnerAdapter typeAdapter, moneyAdapter;
	private List<String> typeList;
	private List<String> moneyList;
	private TextView infoTextView, orderNameText, orderAccountText, scaleTextView;
	private EditText orderMoneyText;
	private PPSFragmentListener fragmentListener;
	private Fragment fromFragment;
	private PPSProgressDialog dialog = null;
	/**
	 * The channel id, name and type always come from the same PPSQudao, because init and the type
	 * listener set all three together.
	 */
	private String qudaoId;
	private String qudaoName;
	/**
	 * Amount that is submitted. It comes from pMoney, from the default amount, or from the
	 * selected spinner entry; 0 makes commit ask the user to choose an amount.
	 */
	private int currentMoney;
	/**
	 * Passed unchanged to paymentWithCard.
	 */
	private String customParameter = "";
	private List<PPSQudao> qudaoList;
	/**
	 * Coins per unit of money, taken from the first channel's getBi_per_rmb. Any value of 0 or
	 * less hides the conversion line; with 10 and an amount of 50 the line reads
	 * 50<unit>=500<biName>.
	 */
	private int scale = 0;
	private String qudaoType;
	/**
	 * Overwritten for each channel in the init loop, so the last channel's name is kept.
	 */
	private String biName = "";
	/**
	 * Visible only when the game passed an amount of 0. The type listener reads this visibility to
	 * decide whether to rebuild the amount list.
	 */
	private View changeMoneyView;

	public PPSGameCardPaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout here, so parentView is this view.
		View parentView = inflater.inflate(PPSResourcesUtil.getLayoutId(
				context, "ppsgame_payment_card"), this);

		orderMoneyText = (EditText) this.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_card_order_money"));
		// 金额不可输入
		orderMoneyText.setEnabled(false);
		orderNameText = (TextView) this.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_card_order_name"));
		orderAccountText = (TextView) this.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_card_order_account"));
		scaleTextView = (TextView) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_payment_scale"));

		infoTextView = (TextView) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_payment_card_info"));
		changeMoneyView = this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_order_xuanzejine"));
		cardIdEdit = (EditText) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_payment_card_number"));
		cardPwdEdit = (EditText) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_payment_card_pwd"));
		errorBtn = (Button) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_order_error"));
		errorBtn.setOnClickListener(this);
		commitBtn = (Button) this.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_order_commit"));
		commitBtn.setOnClickListener(this);
		typeSpinner = (Spinner) parentView.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_payment_card_type"));
		moneySpinner = (Spinner) parentView.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_payment_card_money"));

		// Must run here: it creates typeList and moneyList, which initWithQudaoList clears.
		setSpinnerListener();
	}

	/**
	 * 校验充值卡号、密码位数是否合法
	 */
	private boolean checkCardIdAndCardPwd(String pCardId, String pCardPwd) {
		// For a type other than the four checked below, result stays false and no dialog is shown,
		// so commit does nothing.
		boolean result = false;
		// Accepts a number of 10 to 17 characters and a password of 8 to 21 characters. For
		// example, 12 and 18 pass, while a 9-character number fails.
		if ("YDCZKHT".equals(qudaoType)) {
			if (pCardId.length() < 10 || pCardId.length() > 17
					|| pCardPwd.length() < 8 || pCardPwd.length() > 21) {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil
						.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
				result = false;
			} else {
				result = true;
			}
		} else if ("LTCZKHT".equals(qudaoType)) {
			// Both lengths must match exactly: 15 and 19.
			if (pCardId.length() == 15 && pCardPwd.length() == 19) {
				result = true;
			} else {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil
						.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
				result = false;
			}
		} else if ("JKCARDWAP".equals(qudaoType)) {
			// Both the number and the password must be exactly 16 characters.
			if (pCardId.length() != 16 || pCardPwd.length() != 16) {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil
						.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
				result = false;
			} else {
				result = true;
			}
		} else if ("SDOCARD".equals(qudaoType)) {
			// The number must be 16 characters and the password 8.
			if (pCardId.length() != 16 || pCardPwd.length() != 8) {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil
						.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Clears both fields so a card typed for another channel is not kept, and writes length hints
	 * that must match the rules in checkCardIdAndCardPwd.
	 */
	private void setEditHint() {
		cardIdEdit.setText("");
		cardPwdEdit.setText("");
		if ("YDCZKHT".equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "10-17"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "8-21"));
		} else if ("LTCZKHT".equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "15"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "19"));
		} else if ("JKCARDWAP".equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "16"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "16"));
		} else if ("SDOCARD".equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "16"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "8"));
		}
	}

	private void setSpinnerListener() {
		typeList = new ArrayList<String>();
		typeAdapter = new PPSGameSpinnerAdapter(context);
		typeSpinner.setAdapter(typeAdapter);

		moneyList = new ArrayList<String>();
		moneyAdapter = new PPSGameSpinnerAdapter(context);
		moneySpinner.setAdapter(moneyAdapter);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position matches qudaoList because init adds channel names to typeList in list
				// order.
				PPSQudao qudao = qudaoList.get(position);
				qudaoId = qudao.getQudao_id();
				qudaoName = qudao.getQudao_name();
				qudaoType = qudao.getType();
				// When the game fixed the amount, the selector is hidden and currentMoney is left
				// as passed.
				if (changeMoneyView.getVisibility() == View.VISIBLE) {

					moneyList.clear();
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					// Pay_money is comma-separated. "10,30,50" gives three entries; an entry that
					// is not an integer makes parseInt throw when it is selected.
					String[] s = qudao.getPay_money().split(",");
					for (String string : s) {
						moneyList.add(string);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();

					// If the default amount is in the list after position 0, it is preselected.
					// For "10,30,50" with a default of 30 the index is 1. Otherwise, including a
					// default of 0 or one that is absent, the first entry is used.
					int index = moneyList
							.indexOf(String
									.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));

					if (PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0
							&& index > 0 && index < moneyList.size()) {
						currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(index);
					} else {
						moneySpinner.setSelection(0);// 默认第一个
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
					// setSelection calls back only for a new position, so the amount field and the
					// conversion line are set here as well.
					moneySpinner.getOnItemSelectedListener().onItemSelected(moneySpinner, null,
							moneySpinner.getSelectedItemPosition(), 0);
				}

				// Also empties the card inputs and sets hints for the new channel.
				setEditHint();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		moneySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes moneyList, which the adapter was given as its data.
				currentMoney = Integer.parseInt(moneyList.get(position));
				orderMoneyText.setText(currentMoney + "");

				// Same conversion line as in initWithQudaoList, recomputed for the new amount.
				if (scale > 0) {
					scaleTextView.setVisibility(View.VISIBLE);
					scaleTextView.setText(currentMoney
							+ PPSResourcesUtil.getStringFormResouse(context,
									"ppsgame_order_money_unit") + "="
							+ (currentMoney * scale) + biName);
				} else {
					scaleTextView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 输入参数：
	 * 
	 * @param name
	 *            显示在充值卡说明中的名称
	 * @param pQudaoList
	 *            渠道列表
	 * @param pMoney
	 *            游戏传递的金额，为0时由用户选择金额
	 * @param customID
	 *            游戏自定义参数
	 */
	public void initWithQudaoList(String name, List<PPSQudao> pQudaoList,
			int pMoney, String customID) {
		// pQudaoList must be non-empty, because get(0) below would throw on an empty list.
		customParameter = customID;
		qudaoList = pQudaoList;
		typeList.clear();
		moneyList.clear();
		infoTextView.setText(String.format(PPSResourcesUtil
				.getStringFormResouse(context, "ppsgame_payment_card_info"),
				name));
		// A non-zero pMoney fixes the amount. Zero shows the selector and takes the amount from
		// the first channel's list.
		currentMoney = pMoney;
		for (int i = 0; i < pQudaoList.size(); i++) {
			PPSQudao qudao = pQudaoList.get(i);
			biName = qudao.getBi_name();
			typeList.add(qudao.getQudao_name());
			// Only the first channel sets the amount list and scale; other channels' amounts load
			// when they are selected.
			if (i == 0) {
				if (pMoney == 0) {
					changeMoneyView.setVisibility(View.VISIBLE);
					String[] s = qudao.getPay_money().split(",");
					for (String string : s) {
						moneyList.add(string);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();

					int index = moneyList
							.indexOf(String
									.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));

					if (PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0
							&& index > 0 && index < moneyList.size()) {
						currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(index);
					} else {
						moneySpinner.setSelection(0);// 默认第一个
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}

				} else {
					changeMoneyView.setVisibility(View.GONE);
				}
				// When Bi_per_rmb is empty, scale keeps its previous value, which starts at 0.
				if (qudao.getBi_per_rmb() != null
						&& qudao.getBi_per_rmb().length() > 0) {
					scale = Integer.parseInt(qudao.getBi_per_rmb());
				}
			}
		}
		typeAdapter.setDataSource(typeList);
		typeAdapter.notifyDataSetChanged();
		typeSpinner.setSelection(0);// 默认第一个
		// Set directly so commit has a channel even if the selection callback never fires.
		qudaoId = pQudaoList.get(0).getQudao_id();
		qudaoName = pQudaoList.get(0).getQudao_name();
		qudaoType = pQudaoList.get(0).getType();

		orderMoneyText.setText(currentMoney + "");
		orderNameText
				.setText(context.getString(PPSResourcesUtil.getStringId(context,
						"ppsgame_order_name")) + biName);
		// Shows the user name, falling back to email when the name is blank, or nothing when there
		// is no user.
		PPSUser user = PPSGameLoginApi.getUser();
		String account = user == null ? "" : user.name;
		if (user != null && (account == null || account.trim().length() == 0)) {
			account = user.email;
		}
		orderAccountText.setText(context.getString(PPSResourcesUtil
				.getStringId(context, "ppsgame_order_account")) + account);
		setEditHint();

		if (scale > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			scaleTextView.setText(currentMoney
					+ PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_order_money_unit") + "="
					+ (currentMoney * scale) + biName);
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Opens a PPSWebFragment with type 1 through fragmentListener; this needs both setters to
		// have been called.
		if (v.getId() == errorBtn.getId()) {
			PPSWebFragment webFragment = new PPSWebFragment(fragmentListener);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			webFragment.setArguments(bundle);
			fragmentListener.switchFragment(fromFragment, webFragment);
		}

		if (v.getId() == commitBtn.getId()) {
			if (currentMoney == 0) {
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_paymen_choose_money"), false, null);
			} else {
				// Trimmed before the length checks, so surrounding spaces do not count.
				String cardId = cardIdEdit.getEditableText().toString().trim();
				String cardPwd = cardPwdEdit.getEditableText().toString()
						.trim();
				if (checkCardIdAndCardPwd(cardId, cardPwd)) {

					PPSUser user = PPSGameLoginApi.getUser();
					// Submits only when logged in with a uid; otherwise it shows the need-login
					// message.
					if (PPSGameLoginApi.isLogin() && user != null
							&& user.uid != null) {
						// The dialog cannot be dismissed by touch or back, so only the callbacks
						// below close it.
						dialog = PPSProgressDialog.createDialog(context,
								"pps_payment_progress_dialog");
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.setMessage(PPSResourcesUtil
								.getStringFormResouse(context,
										"ppsgame_payment_loading"));
						dialog.show();
						// 发起充值请求
						PPSGamePaymentApi.paymentWithCard(context, qudaoId,
								qudaoName, user.uid, cardId, cardPwd,
								currentMoney, customParameter,
								new PPSGameApiListener<PPSPaymentApp>() {

									@Override
									public void loadFailed(String failedMessage) {
										dialog.dismiss();
										GeneraryUsing.createPPSGameDialog(
												context, failedMessage, false,
												null);
									}

									@Override
									public void loadFinish(PPSPaymentApp paymentApp) {
										dialog.dismiss();
										// A null result is reported as a data error.
										if (paymentApp == null) {
											GeneraryUsing.createPPSGameDialog(
													context,
													PPSResourcesUtil
															.getStringFormResouse(
																	context,
																	"ppsgame_payment_data_wrong"),
													false, null);
										} else {
											// On success, confirming the message reports
											// paymentResult(2) to the platform listener and
											// finishes the hosting Activity.
											if (paymentApp.getIsSuccess()) {
												GeneraryUsing
														.createPPSGameDialog(
																context,
																paymentApp
																		.getMessage(),
																false,
																new PPSGameDailog.PPSGameDialogListener() {

																	@Override
																	public void onclick() {
																		PPSPlatform
																				.getInstance()
																				.getListener()
																				.paymentResult(
																						2);
																		((Activity) context)
																				.finish();
																	}
																});
											} else {
												// On failure the server message is shown and the
												// form stays open for another try.
												GeneraryUsing
														.createPPSGameDialog(
																context,
																paymentApp
																		.getMessage(),
																false, null);
											}
										}
									}
								});
					} else {
						GeneraryUsing.createPPSGameDialog(
								context,
								PPSResourcesUtil.getStringFormResouse(context,
										"ppsgame_payment_need_login"), false,
								null);
					}
				}
			}

		}
	}

	/**
	 * Must be set before the help button is pressed.
	 */
	public void setFragmentListener(PPSFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	public void setFromFragment(Fragment fromFragment) {
		this.fromFragment = fromFragment;
	}
}
