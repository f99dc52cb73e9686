/*
 * Shows a payment form where the user picks a child channel in a spinner and an amount in a grid,
 * then starts payment through that channel. initQudao must be called first: it stores the parent
 * channel, fills the spinner with its children's names and shows the first child's amounts, unit,
 * product name and points. The spinner and grid listeners update the shared fields currentQudao,
 * gridviewList and currMoney, along with the order labels. The commit button checks the amount
 * range and login. It then either runs the MyCard flow and finishes the hosting Activity, or
 * builds a URL and switches from fromFragment to a web fragment through fragmentListener, which
 * must be set beforehand.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.fragment.PPSPurchasesWebFragment;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPaymentApp;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import tw.com.mycard.mycardsdk.MyCardActivity;

/**
 * 台湾架构渠道时，不带金额，只有渠道列表或者供用户选择金额的控件
 */
public class PPSGameTWNoMomenyPayment extends LinearLayout
{
	private Context context;
	private Spinner spinner;
	private GridView gridview;
	private List<String> items;
	private GridViewAdapter adapter;
	private PPSGameSpinnerAdapter typeAdapter;
	private PPSProgressDialog dialog = null;
	/**
	 * Amounts in the order the grid shows them. listMoney may replace this list rather than clear
	 * it, so each change is passed to the adapter again through setData.
	 */
	private List<Integer> gridviewList;
	/**
	 * Amount currently selected in the grid. It stays 0 until initQudao or a selection sets it,
	 * and the commit button treats 0 as no choice made.
	 */
	private int currMoney;
	private Button commitButton;
	private TextView order_money;//金额
	private TextView order_dian;//点数
	private TextView order_dian_title;
	private TextView order_ppsname;//玩家昵称
	private TextView order_name;//购买商品或服务名称
	/*封装从（云架构）后台获取的渠道数据*/
	private PPSQudao currentQudao;
	/**
	 * Parent channel given to initQudao; the spinner position indexes into its getChildrenQudao()
	 * list.
	 */
	private PPSQudao qudao;
	/*自定义参数*/
	private String customParameter = "";
	private PPSFragmentListener fragmentListener;
	private Fragment fromFragment;
	/**
	 * Passed to the web fragment as an argument; set together with fromFragment by
	 * setFromFragment.
	 */
	private boolean isLeavePlatform;

	public PPSGameTWNoMomenyPayment(final Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this LinearLayout, so every view
		// looked up below is found inside it.
		View paymentView = inflater.inflate(
				PPSResourcesUtil.getLayoutId(context,
						"ppsgame_payment_tw_nomoney"), this);
		order_money = (TextView) paymentView
				.findViewById(PPSResourcesUtil.getViewID(context,
						"tw_order_money"));
		order_dian = (TextView) paymentView
				.findViewById(PPSResourcesUtil.getViewID(context,
						"tw_order_gamedian"));
		order_dian_title = (TextView) paymentView
				.findViewById(PPSResourcesUtil.getViewID(context,
						"tw_order_gamedian_text"));
		order_ppsname = (TextView) paymentView
				.findViewById(PPSResourcesUtil.getViewID(context,
						"tw_order_ppsname"));
		order_name = (TextView) paymentView
				.findViewById(PPSResourcesUtil.getViewID(context,
						"tw_order_name"));
		gridview = (GridView) paymentView.findViewById(PPSResourcesUtil
				.getViewID(context, "twpay_gridview"));
		commitButton = (Button) paymentView.findViewById(PPSResourcesUtil
				.getViewID(context, "tw_order_commit"));
		spinner = (Spinner) paymentView.findViewById(PPSResourcesUtil
				.getViewID(context, "payment_spinner"));

		gridviewList = new ArrayList<Integer>();

		adapter = new GridViewAdapter(context, gridviewList);
		gridview.setAdapter(adapter);
		// A transparent selector hides the default grid highlight; GridViewAdapter draws the
		// selected cell itself from hasSelect.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Does nothing until initQudao has stored the parent channel.
				if (qudao != null)
				{
					List<PPSQudao> list = qudao.getChildrenQudao();
					currentQudao = list.get(position);
					// A non-empty money map gives amounts as map values looked up by the keys from
					// getMoney(), in that order; otherwise the comma list from getPay_money() is
					// parsed.
					if (currentQudao.getMoneyMap() != null
							&& currentQudao.getMoneyMap().size() > 0)
					{
						gridviewList.clear();
						for (String key : currentQudao.getMoney())
						{
							String money = currentQudao.getMoneyMap().get(key);
							gridviewList.add(Integer.parseInt(money));
						}
					}
					else
					{
						// listMoney returns a new list, so the adapter does not hold it until
						// setData below.
						gridviewList = listMoney(currentQudao.getPay_money());
					}
					if (gridviewList != null)
					{
						adapter.setData(gridviewList,
								currentQudao.getMoneyName());
						adapter.setSelect(0);
						// Selecting index 0 keeps currMoney, the highlighted cell and the labels
						// in step after a channel change.
						currMoney = gridviewList.get(0);
						adapter.notifyDataSetChanged();
						String stringUnit = currentQudao.getMoneyName() == null ? PPSResourcesUtil
								.getStringFormResouse(context,
										"ppsgame_order_money_unit")
								: currentQudao.getMoneyName();
						order_money.setText(currMoney + stringUnit);
						order_name.setText(currentQudao.getBi_name());
						// Points per money unit; 0 hides the points row. The points use the
						// getMoney() entry at the same index, not the value in gridviewList.
						// Example: bi_per_rmb "10" and a first getMoney() entry "50" shows 500.
						int biMoney = Integer.valueOf(currentQudao
								.getBi_per_rmb());
						if (biMoney == 0)
						{
							order_dian_title.setVisibility(View.GONE);
							order_dian.setVisibility(View.GONE);
						}
						else
						{
							order_dian_title.setVisibility(View.VISIBLE);
							order_dian.setVisibility(View.VISIBLE);
							order_dian.setText(biMoney
									* Integer
											.parseInt(currentQudao.getMoney()[0])
									+ "");
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				adapter.setSelect(position);
				adapter.notifyDataSetChanged();

				// Reads the clicked amount from gridviewList, which matches the adapter's list
				// after the last setData.
				currMoney = gridviewList.get(position);
				String stringUnit = currentQudao.getMoneyName() == null ? PPSResourcesUtil
						.getStringFormResouse(context,
								"ppsgame_order_money_unit")
						: currentQudao.getMoneyName();
				order_money.setText(currMoney + stringUnit);
				int biMoney = Integer.valueOf(currentQudao.getBi_per_rmb());
				if (biMoney == 0)
				{
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				}
				else
				{
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					// Points for the clicked cell come from getMoney() at the same position; e.g.
					// bi_per_rmb 10 and entry "100" show 1000.
					order_dian.setText(biMoney
							* Integer.parseInt(currentQudao.getMoney()[position])
							+ "");
				}
			}

		});

		commitButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order: no amount, then below PAYMENT_MIN_MONEY, then above
				// PAYMENT_MAX_MONEY. Only an amount within both bounds reaches the login check.
				if (currMoney <= 0)
				{
					GeneraryUsing
							.createPPSGameDialog(context, PPSResourcesUtil
									.getStringFormResouse(context,
											"ppsgame_paymen_choose_money"),
									false, null);
				}
				else
				{
					if (currMoney < PPSPaymetManager.PAYMENT_MIN_MONEY)
					{
						String msg = String
								.format(PPSResourcesUtil
										.getStringFormResouse(context,
												"ppsgame_payment_min_money"),
										PPSPaymetManager.PAYMENT_MIN_MONEY);
						GeneraryUsing.createPPSGameDialog(context, msg, false,
								null);
					}
					else if (currMoney > PPSPaymetManager.PAYMENT_MAX_MONEY)
					{
						String msg = String
								.format(PPSResourcesUtil
										.getStringFormResouse(context,
												"ppsgame_payment_max_money"),
										PPSPaymetManager.PAYMENT_MAX_MONEY);
						GeneraryUsing.createPPSGameDialog(context, msg, false,
								null);
					}
					else
					{
						PPSUser user = PPSGameLoginApi.getUser();
						// Payment needs a logged-in user with a uid, since the uid is sent with
						// the order.
						if (PPSGameLoginApi.isLogin() && user != null
								&& user.uid != null)
						{
							// Only the MYCARDMB channel type uses the MyCard SDK; every other type
							// goes to the web page branch.
							if ("MYCARDMB".equals(currentQudao.getType()))//台湾mycard手机版
							{
								// The progress dialog cannot be cancelled, so the user waits until
								// loadFinish or loadFailed dismisses it.
								dialog = PPSProgressDialog.createDialog(
										context, "pps_payment_progress_dialog");
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.setMessage(PPSResourcesUtil
										.getStringFormResouse(context,
												"ppsgame_payment_loading"));
								dialog.show();
								PPSGamePaymentApi.paymentWithMyCard(context,
										currentQudao.getQudao_id(),
										currentQudao.getQudao_name(), user.uid,
										currentQudao.getType(),
										currentQudao.getBank_code(),
										currMoney, customParameter,
										new PPSGameApiListener<PPSPaymentApp>()
										{

											@Override
											public void loadFinish(
													PPSPaymentApp paymentApp)
											{
												dialog.dismiss();
												if (paymentApp != null)
												{
													if (paymentApp
															.getIsSuccess())
													{
														// The context is cast to Activity here, so this flow
														// needs the view to live in an Activity context.
														// That Activity is finished once the MyCard
														// transaction has been started.
														Activity currentActivity = (Activity) context;
														MyCardActivity mycard = new MyCardActivity(
																currentActivity);
														// The server's order code becomes the MyCard
														// transaction id, linking the MyCard payment to the
														// created order.
														mycard.changeCP_TxID(paymentApp
																.getOrder_code()
																+ "");
														mycard.callUniqueTransaction(
																currMoney,
																currentQudao.getBi_name());
														/*结束自己*/
														currentActivity
																.finish();
													}
													else
													{
														GeneraryUsing
																.createPPSGameDialog(
																		context,
																		paymentApp
																				.getMessage(),
																		false,
																		null);
													}
												}
												else
												{
													// A null result means the order could not be
													// created; this is shown as a toast rather than a
													// dialog.
													GeneraryUsing
															.showToast(
																	context,
																	PPSResourcesUtil
																			.getStringFormResouse(
																					context,
																					"ppsgame_payment_order_creat_wrong"));
												}
											}

											@Override
											public void loadFailed(
													String message)
											{
												dialog.dismiss();
												GeneraryUsing.createPPSGameDialog(
														context, message, false,
														null);
											}
										});
							}
							else
							{
								/*普通的网页方式充值，将web页面依附到fragment上*/
								String loadUrl = PPSGamePaymentApi
										.getURLWithTw(context,
												currentQudao.getQudao_id(),
												currentQudao.getQudao_name(),
												user.uid,
												currentQudao.getType(),
												currentQudao.getBank_code(),
												currMoney, customParameter);
								// fragmentListener and fromFragment come from setFragmentListener
								// and setFromFragment, which must be called before this branch
								// runs.
								PPSPurchasesWebFragment purchasesWebFragment = new PPSPurchasesWebFragment(
										fragmentListener);
								Bundle args = new Bundle();
								// The URL and isLeavePlatform are handed to the web fragment as
								// arguments under these keys.
								args.putString("loadUrl", loadUrl);
								args.putBoolean("isLeavePlatform",
										isLeavePlatform);
								purchasesWebFragment.setArguments(args);
								fragmentListener.switchFragment(fromFragment,
										purchasesWebFragment);
							}
						}
						else
						{
							GeneraryUsing
									.createPPSGameDialog(
											context,
											PPSResourcesUtil
													.getStringFormResouse(
															context,
															"ppsgame_payment_need_login"),
											false, null);
						}
					}
				}
			}
		});
	}

	/***
	 * 将从后台获得的以逗号分隔的金额字符串转换为gridviewList数据
	 * 
	 * @param str
	 */
	private List<Integer> listMoney(String str)
	{
		// Splits on commas and parses each piece, e.g. "50,100,300" gives [50, 100, 300]. A piece
		// that is not an integer makes Integer.valueOf throw NumberFormatException.
		List<Integer> list = null;
		String[] arrayMoney = str.split(",");
		if (arrayMoney != null)
		{
			list = new ArrayList<Integer>();
			for (String temp : arrayMoney)
			{
				int money = Integer.valueOf(temp);
				list.add(money);
			}
		}
		return list;
	}

	/**
	 * Grid adapter that draws each amount with its unit and highlights the cell at hasSelect; the
	 * list it reads is replaced through setData.
	 */
	class GridViewAdapter extends BaseAdapter
	{
		private Context context;
		private List<Integer> listResouse;
		private LayoutInflater mInflater;
		/*当前选中的position*/
		private int hasSelect = -1;
		private String moneyName;

		public GridViewAdapter(Context context, List<Integer> listResouse)
		{
			this.listResouse = listResouse;
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return listResouse.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listResouse.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Standard view recycling: a new cell is inflated and its views cached in a ViewHolder
			// tag, while a reused cell takes them from the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(PPSResourcesUtil.getLayoutId(
						context, "ppsgame_twqudao_grid"), null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView
						.findViewById(PPSResourcesUtil.getViewID(context,
								"ppsgame_payment_twqudao"));
				holder.imageView = (ImageView) convertView
						.findViewById(PPSResourcesUtil.getViewID(context,
								"ppsgame_payment_twqudao_logo"));
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Background and text colour are set in both branches because recycled cells keep the
			// look of their previous position.
			if (position == hasSelect)
			{
				holder.textview.setBackgroundResource(PPSResourcesUtil
						.getDrawableId(context, "ppsgame_tw_payment_btn2"));
				ColorStateList ccs = context.getResources().getColorStateList(
						PPSResourcesUtil.getColorId(context, "ppsgame_white"));
				if (ccs != null)
				{
					holder.textview.setTextColor(ccs);
				}
			}
			else
			{
				holder.textview.setBackgroundResource(PPSResourcesUtil
						.getDrawableId(context, "ppsgame_tw_payment_btn_1"));
				ColorStateList ccs = context.getResources().getColorStateList(
						PPSResourcesUtil.getColorId(context, "ppsgame_black"));
				if (ccs != null)
				{
					holder.textview.setTextColor(ccs);
				}
			}
			// The logo image is hidden for every cell; only the amount text is shown.
			holder.imageView.setVisibility(View.GONE);
			// A null unit falls back to the default unit string and is stored, so later cells
			// reuse it until setData passes a new name.
			moneyName = moneyName == null ? PPSResourcesUtil
					.getStringFormResouse(context, "ppsgame_order_money_unit")
					: moneyName;
			holder.textview.setText(listResouse.get(position) + moneyName);
			return convertView;
		}

		/**
		 * A null list resets to an empty one and leaves moneyName unchanged. Callers still need
		 * notifyDataSetChanged to redraw.
		 */
		public void setData(List<Integer> listResouse, String moneyName)
		{
			if (listResouse == null)
			{
				this.listResouse = new ArrayList<Integer>();
			}
			else
			{
				this.listResouse = listResouse;
				this.moneyName = moneyName;
			}
		}

		public void setSelect(int position)
		{
			// The starting value -1 highlights no cell.
			hasSelect = position;
		}
	}

	class ViewHolder
	{
		TextView textview;
		ImageView imageView;
	}

	/**
	 * 初始化渠道信息
	 * @param qudao 封装从（云架构）后台获取的渠道数据
	 * @param customParameter 自定义参数
	 */
	public void initQudao(PPSQudao qudao, String customParameter)
	{
		// Stores the channel and parameter read by later spinner and commit events;
		// customParameter is sent unchanged with each payment.
		this.qudao = qudao;
		this.customParameter = customParameter;
		PPSUser user = PPSGameLoginApi.getUser();//玩家信息
		String name = user == null ? "" : user.name;
		// Falls back to the email when the name is null or blank; no user shows no name.
		name = user != null && (name == null || name.trim().length() == 0) ? user.email : name;
		order_ppsname.setText(name);
		// Without children nothing else is set up, so the spinner stays empty and currMoney keeps
		// its previous value.
		if (qudao.getChildrenQudao() != null
				&& qudao.getChildrenQudao().size() > 0)
		{
			List<PPSQudao> ppsQudaoList = qudao.getChildrenQudao();
			items = new ArrayList<String>();
			for (int i = 0; i < ppsQudaoList.size(); i++)
			{
				items.add(ppsQudaoList.get(i).getQudao_name());
			}
			typeAdapter = new PPSGameSpinnerAdapter(context);
			typeAdapter.setDataSource(items);
			spinner.setAdapter(typeAdapter);
			/*状态选中事件触发*/ 
			spinner.setSelection(0, true);
			// Repeats, for child 0, the setup the spinner listener performs, so the fields and
			// labels are filled when this method returns.
			if (ppsQudaoList.get(0).getMoneyMap() != null
					&& ppsQudaoList.get(0).getMoneyMap().size() > 0)
			{
				gridviewList.clear();
				for (String key : ppsQudaoList.get(0).getMoney())
				{
					String money = ppsQudaoList.get(0).getMoneyMap().get(key);
					gridviewList.add(Integer.parseInt(money));
				}
			}
			else
			{
				gridviewList = listMoney(ppsQudaoList.get(0).getPay_money());
			}
			adapter.setData(gridviewList, ppsQudaoList.get(0).getMoneyName());
			adapter.setSelect(0);
			// currentQudao is set here because the grid click and commit handlers read it.
			currentQudao = ppsQudaoList.get(0);
			currMoney = gridviewList.get(0);
			String stringUnit = currentQudao.getMoneyName() == null ? PPSResourcesUtil
					.getStringFormResouse(context, "ppsgame_order_money_unit")
					: currentQudao.getMoneyName();
			order_money.setText(currMoney + stringUnit);
			order_name.setText(currentQudao.getBi_name());
			int biMoney = Integer.valueOf(currentQudao.getBi_per_rmb());
			if (biMoney == 0)
			{
				order_dian_title.setVisibility(View.GONE);
				order_dian.setVisibility(View.GONE);
			}
			else
			{
				order_dian_title.setVisibility(View.VISIBLE);
				order_dian.setVisibility(View.VISIBLE);
				order_dian.setText(biMoney
						* Integer.parseInt(currentQudao.getMoney()[0]) + "");
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Used by the commit button to switch to the web payment fragment.
	 */
	public void setFragmentListener(PPSFragmentListener fragmentListener)
	{
		this.fragmentListener = fragmentListener;
	}

	/**
	 * fromFragment is the fragment that the web payment view replaces.
	 */
	public void setFromFragment(Fragment fromFragment, boolean isLeavePlatform)
	{
		this.fromFragment = fromFragment;
		this.isLeavePlatform = isLeavePlatform;
	}
}
