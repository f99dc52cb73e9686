/*
 * Payment screen built as a LinearLayout: it shows a grid of payment channels taken from a parent
 * channel's children, plus the amount, points, channel name and account name for the selected
 * channel. initQudao supplies the amount and parent channel, fills the grid and selects the first
 * child; tapping a cell changes the selection and refreshes the summary. The commit button checks
 * the amount against PPSPaymetManager's limits and the login state. A MYCARDMB channel creates an
 * order through PPSGamePaymentApi and passes it to MyCardActivity; any other channel opens a
 * PPSPurchasesWebFragment through the listener and source fragment given by the two setters.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 台湾支付
 *
 */
public class PPSGameTWPayment extends LinearLayout implements View.OnClickListener{

	private TextView order_money;// 充值额度
	private TextView order_dian;// 蓝点
	private TextView order_name;// 名称
	private TextView order_ppsname;// 奇乐趣账号
	private TextView order_dian_title;
	private Button commitButton;
	private PPSGameGridView gridview;
	private List<PPSQudao> list;
	private GridViewAdapter adapter;
	/**
	 * Amount set by initQudao; it is multiplied by the channel rate for points and used, as a
	 * string, as the key into a channel's money map.
	 */
	private int money;
	private Context context;
	/**
	 * Source fragment and listener are read only in the web-payment branch of onClick, to switch
	 * to the purchase page.
	 */
	private Fragment fromFragment;
	private PPSFragmentListener fragmentListener;
	/**
	 * A new dialog is created for each MyCard request and dismissed in both of its callbacks.
	 */
	private PPSProgressDialog dialog = null;
	/**
	 * Copied into the web fragment's arguments under "isLeavePlatform".
	 */
	private boolean isLeavePlatform;
	/**
	 * Selected child channel; set by initQudao and by grid taps, read by onClick to pick the
	 * payment path.
	 */
	private PPSQudao currentQudao;
	/**
	 * Forwarded unchanged to both payment paths.
	 */
	private String customParameter = "";

	/**
	 * True when the parent channel's type is "dk"; the adapter then shows logos for GASH and
	 * MYCARDMB cells.
	 */
	private boolean isDK = false;

	public PPSGameTWPayment(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout to this view, so v is this view; view
		// IDs are looked up by name through PPSResourcesUtil.
		View v = inflater.inflate(
				PPSResourcesUtil.getLayoutId(context, "ppsgame_payment_tw"),
				this);
		order_money = (TextView) v.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_money"));
		order_dian = (TextView) v.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_gamedian"));
		order_dian_title = (TextView) v.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_gamedian_text"));
		order_ppsname = (TextView) v.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_ppsname"));
		order_name = (TextView) v.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_name"));
		gridview = (PPSGameGridView) v.findViewById(PPSResourcesUtil.getViewID(
				context, "twpay_gridview"));
		commitButton = (Button) v.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_commit"));
		commitButton.setOnClickListener(this);

		// The grid starts empty and shows nothing until initQudao replaces this list and passes it
		// to the adapter through setData.
		list = new ArrayList<PPSQudao>();

		adapter = new GridViewAdapter(context, list);
		gridview.setAdapter(adapter);
		// Transparent selector, so the only visible selection is the background that getView draws
		// for the selected cell.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelect(position);
				currentQudao = list.get(position);
				// Points shown are rate times amount, for example rate 10 and amount 150 give
				// 1500; a rate of 0 hides the points row.
				int dian = Integer.valueOf(list.get(position).getBi_per_rmb());
				if (dian == 0) {
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				} else {
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText("" + dian * money);
				}
				String moneyunit;
				if(currentQudao.getMoneyName()==null){
					moneyunit = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit");
				}else{
					moneyunit = currentQudao.getMoneyName();
				}
				// The money map, keyed by amount, can give a channel-specific amount to show, for
				// example key "150"; if the map is empty or has no entry, the raw amount is shown.
				// The unit comes from the channel's money name or a default string resource.
				if(currentQudao.getMoneyMap()!=null&&currentQudao.getMoneyMap().size()>0){
					String needMoney = currentQudao.getMoneyMap().get(money+"");
					if(!TextUtils.isEmpty(needMoney)){
						order_money.setText(needMoney + moneyunit);
					}else{
						order_money.setText(money + moneyunit);
					}
				}else{
					order_money.setText(money + moneyunit);
				}
				
				order_name.setText(list.get(position).getBi_name());
				adapter.notifyDataSetChanged();
				// The confirm button label is a resource format string filled with the selected
				// channel's name.
				String commitText = String.format(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_cofim"),list.get(position).getQudao_name());
				commitButton.setText(commitText);
			}
		});
	}

	/**
	 * 传递数据
	 * 
	 * @param money
	 * @param twqudao
	 */
	public void initQudao(int money, PPSQudao twqudao, String customParameter) {
		this.money = money;
		this.customParameter = customParameter;
		// isDK is set before the amount check, so it changes even when the amount is rejected.
		if("dk".equals(twqudao.getType())){
			isDK = true;
		}else{
			isDK = false;
		}
		// Amounts below 1 only show an empty toast and leave the grid and summary as they were.
		if (money >= 1) {
			PPSUser user = PPSGameLoginApi.getUser();
			// Falls back to the user's email when the name is blank; with no user the account
			// field is empty.
			String name = user == null ? "" : user.name;
			if (user != null && (name == null || name.trim().length() == 0)) {
				name = user.email;
			}
			order_ppsname.setText(name);
			// Without children the grid and summary keep their previous contents.
			if (twqudao.getChildrenQudao() != null && twqudao.getChildrenQudao().size() > 0) {
				list = twqudao.getChildrenQudao();
				
				adapter.setData(list);
				adapter.setSelect(0);
				// The first child is selected by default, and the summary is filled the same way
				// as in the grid click handler.
				currentQudao = list.get(0);
				int dian = Integer.valueOf(currentQudao.getBi_per_rmb());
				if (dian == 0) {
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				} else {
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText("" + dian * money);
				}
				String moneyunit;
				if(currentQudao.getMoneyName()==null){
					moneyunit = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit");
				}else{
					moneyunit = currentQudao.getMoneyName();
				}
				if(currentQudao.getMoneyMap()!=null&&currentQudao.getMoneyMap().size()>0){
					String needMoney = currentQudao.getMoneyMap().get(money+"");
					if(!TextUtils.isEmpty(needMoney)){
						order_money.setText(needMoney + moneyunit);
					}else{
						order_money.setText(money + moneyunit);
					}
				}else{
					order_money.setText(money + moneyunit);
				}
				order_name.setText(currentQudao.getBi_name());
				String commitText = String.format(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_cofim"),list.get(0).getQudao_name());
				commitButton.setText(commitText);
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View view) {
		// The amount checks run in order: not chosen, below the minimum, above the maximum; each
		// shows a dialog and returns before any order is made.
		if (view.getId() == commitButton.getId()) {
			// 检查充值金额
			if (money <= 0) {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money"), false, null);
				return;
			} else if(money < PPSPaymetManager.PAYMENT_MIN_MONEY){
				String msg = String.format(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_min_money"), PPSPaymetManager.PAYMENT_MIN_MONEY);
				GeneraryUsing.createPPSGameDialog(context, msg, false, null);
				return;
			} else if(money > PPSPaymetManager.PAYMENT_MAX_MONEY){
				String msg = String.format(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money"), PPSPaymetManager.PAYMENT_MAX_MONEY);
				GeneraryUsing.createPPSGameDialog(context, msg, false, null);
				return;
			}

			PPSUser user = PPSGameLoginApi.getUser();
			// Payment goes ahead only if the user is logged in and has a uid.
			if (PPSGameLoginApi.isLogin() && user != null
					&& user.uid != null) {

				if ("MYCARDMB".equals(currentQudao.getType())){
					// The progress dialog cannot be cancelled, so the screen stays blocked until
					// one of the callbacks dismisses it.
					dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
					dialog.show();
					// The amount sent to the order request is the money-map value for the amount
					// if one exists, else the amount itself; for example a "150" entry of "5"
					// sends 5.
					int needMonney = money;
					if(currentQudao.getMoneyMap()!=null&&currentQudao.getMoneyMap().size()>0){
						String m = currentQudao.getMoneyMap().get(money+"");
						if(!TextUtils.isEmpty(m)){
							needMonney = Integer.parseInt(m);
						}
					}
					PPSGamePaymentApi.paymentWithMyCard(context,
						currentQudao.getQudao_id(), currentQudao.getQudao_name(),
						user.uid, currentQudao.getType(),
						currentQudao.getBank_code(), needMonney,
						customParameter, new PPSGameApiListener<PPSPaymentApp>() {

							@Override
							public void loadFinish(PPSPaymentApp result) {
								dialog.dismiss();

								if (result != null) {
									if (result.getIsSuccess()) {
										// The context is cast to Activity, so this path needs the
										// view to be hosted directly by an Activity. That Activity
										// is finished once the transaction has been handed to
										// MyCard.
										MyCardActivity myCard = new MyCardActivity((Activity) context);
										// The server's order code becomes MyCard's transaction ID;
										// callUniqueTransaction gets the amount and the channel's
										// bi name.
										myCard.changeCP_TxID(result.getOrder_code() + "");
										myCard.callUniqueTransaction(money, currentQudao.getBi_name());

										((Activity) context).finish();
									} else {
										// The order request returned but failed; the server's
										// message is shown.
										GeneraryUsing.createPPSGameDialog(context,result.getMessage(), false, null);
									}
								} else {
									GeneraryUsing.showToast(context,PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_order_creat_wrong"));
								}

							}

							@Override
							public void loadFailed(String str) {
									dialog.dismiss();
									GeneraryUsing.createPPSGameDialog(context, str, false, null);
							}
						});
				} else {
					// Other channels build a payment URL from the raw amount and open it in a web
					// fragment that replaces fromFragment.
					String url = PPSGamePaymentApi.getURLWithTw(context,
						currentQudao.getQudao_id(),
						currentQudao.getQudao_name(), user.uid,
						currentQudao.getType(), 
						currentQudao.getBank_code(), money,
						customParameter);
					PPSPurchasesWebFragment webFragment = new PPSPurchasesWebFragment(
							fragmentListener);
					Bundle args = new Bundle();
					args.putString("loadUrl", url);
					args.putBoolean("isLeavePlatform", isLeavePlatform);
					webFragment.setArguments(args);
					fragmentListener.switchFragment(fromFragment, webFragment);
				}
			} else {
				// Reached when not logged in or the user has no uid.
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"), false, null);
			}

		}

	}
	
	/**
	 * Grid adapter over the child channels; it draws the selected cell differently and, when isDK
	 * is set, shows logos for some channel types.
	 */
	class GridViewAdapter extends BaseAdapter {
		private List<PPSQudao> listResouse;
		private LayoutInflater mInflater;
		/**
		 * -1 means no cell is highlighted until setSelect is called.
		 */
		private int hasSelect = -1;

		private Context context;

		public GridViewAdapter(Context context, List<PPSQudao> list) {
			this.listResouse = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listResouse.size();
		}

		public Object getItem(int position) {
			return listResouse.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled cells reuse the TextView and ImageView cached in their ViewHolder tag
			// instead of looking them up again.
			if (convertView == null) {
				View aview = mInflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_twqudao_grid"), null);
				viewHolder = new ViewHolder();
				viewHolder.textview = (TextView) aview.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_twqudao"));
				viewHolder.imageView = (ImageView) aview.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_twqudao_logo"));
				aview.setTag(viewHolder);
				convertView = aview;
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Selected cell: btn2 background with white text; every other cell: btn_1 background
			// with black text.
			if (position == hasSelect) {
				viewHolder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn2"));
				ColorStateList colorStateList = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_white"));
				if(colorStateList != null){
					viewHolder.textview.setTextColor(colorStateList);
				}
			} else {
				viewHolder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn_1"));
				ColorStateList colorStateList = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_black"));
				if(colorStateList != null){
					viewHolder.textview.setTextColor(colorStateList);
				}
			}
			// The text is cleared first so that a recycled cell now showing a logo does not keep
			// an earlier channel name.
			viewHolder.textview.setText("");
			// In dk mode GASH and MYCARDMB cells show only a logo; all other cells, and every cell
			// outside dk mode, show the channel name with the logo hidden.
			if(isDK){
				if("GASH".equals(listResouse.get(
						position).getType())) {
					viewHolder.imageView.setVisibility(View.VISIBLE);
					viewHolder.imageView.setImageResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_gash_logo"));
				}else if("MYCARDMB".equals(listResouse.get(
						position).getType())){
					viewHolder.imageView.setVisibility(View.VISIBLE);
					viewHolder.imageView.setImageResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_mycard_logo"));
				}else{
					viewHolder.imageView.setVisibility(View.GONE);
					viewHolder.textview.setText(listResouse.get(position).getQudao_name());
				}
			}else{
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.textview.setText(listResouse.get(position).getQudao_name());
			}
			return convertView;
		}

		/**
		 * Neither setter refreshes the grid; callers call notifyDataSetChanged afterwards.
		 */
		public void setData(List<PPSQudao> list) {
			this.listResouse = list;
		}

		public void setSelect(int position) {
			hasSelect = position;
		}
	}
	
	/**
	 * Per-cell cache of the name text and logo image, stored as the cell view's tag.
	 */
	class ViewHolder {
		TextView textview;
		ImageView imageView;
	}

	public void setFragmentListener(PPSFragmentListener listener) {
		fragmentListener = listener;
	}

	/**
	 * Supplies the fragment to be replaced and the flag passed on to the web fragment; both are
	 * read only when a non-MyCard channel is committed.
	 */
	public void setFromFragment(Fragment fromFragment, boolean isLeavePlatform) {
		this.fromFragment = fromFragment;
		this.isLeavePlatform = isLeavePlatform;
	}

}
