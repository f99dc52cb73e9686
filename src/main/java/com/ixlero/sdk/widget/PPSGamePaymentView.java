/*
 * Provides a payment form that lets the signed-in user pick or confirm an amount for one qudao and
 * then starts payment. initViewWithQudao fills the form and the amount grid, and afterTextChanged
 * and onItemClick keep currentMoney, the amount field, the grid selection and the conversion line
 * in step. On commit, onClick checks the limits and login, then either calls the app payment API
 * through startApp or opens a web purchase fragment. setFragmentListener and setFromFragment must
 * be called before any button is clicked, because both fragment switches use those fields.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.adapter.PPSGameMoneyAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.fragment.PPSPurchasesWebFragment;
import com.ixlero.sdk.fragment.PPSWebFragment;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.payment.alipay.AlixPay;
import com.ixlero.sdk.payment.uppay.UPPayClient;
import com.ixlero.sdk.payment.wechat.WeChatPay;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGamePaymentApi;
import com.ixlero.sdk.services.PPSPaymentApp;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class PPSGamePaymentView extends LinearLayout implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener{
	private LayoutInflater inflater;
	
	private View view;
	
	private PPSGameGridView gridView;
	private Button errorBtn;
	private Button commitBtn;
	private EditText orderMoneyText;
	private TextView orderNameText;
	private TextView orderAccountText;
	private View moneyView;
	/**
	 * Cleared to an empty string each time initViewWithQudao runs; nothing else here reads it.
	 */
	private EditText customMoneyEditText;//自定义
	private TextView scaleTextView;
	private TextView qudaoTextView;
	
	private PPSGameMoneyAdapter moneyAdapter;
	
	private PPSFragmentListener fragmentListener;
	private Fragment fromFragment;
	
	private String customParameter;
	private PPSQudao qudao;
	/**
	 * The amount the whole form works from; it is sent to both payment APIs and shown in the
	 * conversion line.
	 */
	private int currentMoney = 0; //购买金额相关的定义
	/**
	 * True when initViewWithQudao got a money below 1, so the user chooses the amount and the
	 * min/max checks in onClick apply; false when the amount is fixed by the caller.
	 */
	private boolean isLimit = true;
	/**
	 * Passed on to AlixPay and to the web purchase fragment's arguments.
	 */
	private boolean isLeavePlatform;
	
	private Context context;
	/**
	 * Reassigned on every startApp call and dismissed by whichever callback fires.
	 */
	private PPSProgressDialog dialog = null;
	
	public PPSGamePaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views to this LinearLayout, so the
		// lookups below search its children.
		view = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_payment"), this);
		
		gridView = (PPSGameGridView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_money_grid"));
		errorBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_error"));
		errorBtn.setOnClickListener(this);
		commitBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_commit"));
		commitBtn.setOnClickListener(this);
		orderMoneyText = (EditText) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_money"));
		orderMoneyText.addTextChangedListener(this);
		orderNameText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_name"));
		orderAccountText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_account"));
		moneyView = view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_order_xuanzejine"));
		customMoneyEditText = (EditText)view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_qita_money"));
		scaleTextView = (TextView)view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_scale"));
		qudaoTextView = (TextView)view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_qudao"));
		
		
		moneyAdapter = new PPSGameMoneyAdapter(context);
		gridView.setAdapter(moneyAdapter);
		gridView.setOnItemClickListener(this);
		
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled, asks the payment API for app payment data,
	 * then hands the returned content to the client that matches qudao.getType(). UPMP and BYPAY
	 * both go to UPPayClient with that same mode string, ALIPAYSECURE to AlixPay and WECHATAPP to
	 * the WeChatPay instance; for any other type the dialog closes and nothing else happens. The
	 * context must be an Activity, since every branch casts it.
	 */
	private void startApp(PPSUser user){
    	dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
		dialog.setCanceledOnTouchOutside(false);
    	dialog.setCancelable(false);
    	dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
    	dialog.show();
    	PPSGamePaymentApi.paymentWithApp(context, qudao.getQudao_id(), qudao.getQudao_name(), user.uid, currentMoney, customParameter, 
				new PPSGameApiListener<PPSPaymentApp>() {
					@Override
					public void loadFailed(String message) {
						// Dismissed first in both callbacks, because the dialog cannot be closed
						// by the user.
						dialog.dismiss();
						GeneraryUsing.createPPSGameDialog(context, message, false, null);
					}
					@Override
					public void loadFinish(PPSPaymentApp app) {
						dialog.dismiss();
						if(app != null){
							if(app.getIsSuccess()){
								if("UPMP".equals(qudao.getType())){
									UPPayClient.pay((Activity)context, app.getContent(), "UPMP");
								}
								if("BYPAY".equals(qudao.getType())){
									UPPayClient.pay((Activity)context, app.getContent(), "BYPAY");
								}
								if("ALIPAYSECURE".equals(qudao.getType())){
									Activity activity = (Activity)context;
									AlixPay alixPay = new AlixPay(activity, isLeavePlatform);
									alixPay.pay(app.getContent());
								}
								if("WECHATAPP".equals(qudao.getType())){
									Activity activity = (Activity)context;
									WeChatPay wxPay = WeChatPay.getInstence();
									wxPay.wxPay(activity, app.getContent());
								}
							}else{
								GeneraryUsing.createPPSGameDialog(context, app.getMessage(), false, null);
							}
						}else{
							GeneraryUsing.createPPSGameDialog(context, 
									PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_data_wrong"), false, null);
						}
					}
				});
    }
	
	/**
	 * Runs on every change to the amount field, including the setText calls made by this class. A
	 * positive amount selects the matching grid item, or clears the selection with -1 when the
	 * amount is not in the list. An empty or zero entry selects item 0 and writes that item's
	 * amount back into the field, which runs this method again with the new value.
	 */
	@Override
	public void afterTextChanged(Editable edit) {
		//购买金额联动
		if(edit.toString().trim().length() == 0){
			currentMoney = 0;
		}else{
			// Any text that is not a whole number makes parseInt throw here.
			currentMoney = Integer.parseInt(edit.toString().trim());
		}
		if(currentMoney > 0){//充值金额大于0时同步选中项
			List<String> list = moneyAdapter.getDataSource();
			if(list != null){
				int index = list.indexOf(String.valueOf(currentMoney));
				if(index >= 0 && index < list.size()){
					moneyAdapter.setSelectItem(index);
				}else{
					moneyAdapter.setSelectItem(-1);
				}
				moneyAdapter.notifyDataSetInvalidated();
			}
		}else{
			moneyAdapter.setSelectItem(0);
			moneyAdapter.notifyDataSetInvalidated();
			
			String temp = moneyAdapter.getItem(0);
			if(TextUtils.isEmpty(temp)){
				currentMoney = 0;
			}else{
				currentMoney = Integer.parseInt(temp);
			}
			
			orderMoneyText.setText(currentMoney + "");
		}
		
		// The conversion line is currentMoney times the parsed getBi_per_rmb(); e.g. a rate of
		// "10" and an amount of 6 shows 6, the unit, "=" and 60 followed by getBi_name().
		if(qudao != null){
			if(qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0){
				scaleTextView.setVisibility(View.VISIBLE);
				int bi_per_rmb = Integer.parseInt(qudao.getBi_per_rmb());
				scaleTextView.setText(currentMoney +PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")+"="
						+ (bi_per_rmb* currentMoney) + qudao.getBi_name());
			}else{
				scaleTextView.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Sets up the form for one qudao. A money below 1 unlocks the amount field and fills the grid
	 * from qudao.getPay_money(); any other money is fixed and the grid area is hidden. The qudao
	 * must not be null, since its getters are called without checks.
	 */
	public void initViewWithQudao(PPSQudao qudao, int money, String customParameter){
		this.qudao = qudao;
		this.customParameter = customParameter;
		this.currentMoney = money;
		if(money < 1){
			isLimit = true;
			orderMoneyText.setEnabled(true);
			moneyView.setVisibility(View.VISIBLE);
			//获取可以计费的数组
			List<String> list = new ArrayList<String>();
			String divider = ",";
			// For example "6,30,98" gives the list ["6","30","98"]; the items stay strings, so
			// later lookups compare text.
			String[] dividers = qudao.getPay_money().split(divider);//去掉,只剩数字数组 
			for(String s:dividers){
				list.add(s);
			}
			
			// With a default of 30 and the list above, index 1 is selected; if the default is not
			// in the list, setSelectItem is skipped here. With no default, the first item's
			// amount, 6, is used.
			if(PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0){
				currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
				int index = list.indexOf(String.valueOf(currentMoney));
				if(index >= 0 && index < list.size()){
					moneyAdapter.setSelectItem(index);
				}
				
			}else{
				currentMoney = Integer.parseInt(list.get(0));
				moneyAdapter.setSelectItem(0);
			}
			
			// The data source is set before the field's setText below, so the afterTextChanged
			// call it triggers matches the amount against the new list.
			moneyAdapter.setDataSource(list);
			moneyAdapter.notifyDataSetChanged();
		}else{
			isLimit = false;
			orderMoneyText.setEnabled(false);
			moneyView.setVisibility(View.GONE);
		}
		// This also fires afterTextChanged, even when the field is disabled, which syncs the grid
		// selection and the conversion line before the code below sets that line again.
		orderMoneyText.setText(currentMoney+"");
		orderNameText.setText(context.getString(PPSResourcesUtil.getStringId(context,"ppsgame_order_name"))+qudao.getBi_name());
		
		PPSUser user = PPSGameLoginApi.getUser();
		// Falls back to the email when the user has no usable name; with no user the account line
		// shows only its label.
		String name = user == null ? "" : user.name;
		if(user != null && (name == null || name.trim().length() == 0)){
			name = user.email;
		}
		if(qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0){
			scaleTextView.setVisibility(View.VISIBLE);
			int bi_per_rmb = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(currentMoney +PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")+"="
					+ (bi_per_rmb* currentMoney) + qudao.getBi_name());
		}else{
			scaleTextView.setVisibility(View.GONE);
		}
		
		orderAccountText.setText(context.getString(PPSResourcesUtil.getStringId(context,"ppsgame_order_account"))+name);
		customMoneyEditText.setText("");
		
		String format = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_cofim");
		String text = String.format(format, qudao.getQudao_name());
		qudaoTextView.setText(text);
		
		format = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_button_cofim");
		text = String.format(format, qudao.getQudao_name());
		commitBtn.setText(text);
	}
	
	/**
	 * The commit button works only once a qudao has been set. Limits are checked only when isLimit
	 * is true, and each failed check shows a dialog and stops. A logged-in user whose uid is set
	 * then goes to startApp when getDlink() is false, or to a PPSPurchasesWebFragment loading the
	 * payment URL when it is true. The error button opens a PPSWebFragment with type 1.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == commitBtn.getId() && qudao != null){
			if (isLimit) {
				// Both bounds are inclusive: an amount equal to PAYMENT_MIN_MONEY or
				// PAYMENT_MAX_MONEY passes.
				if(currentMoney < PPSPaymetManager.PAYMENT_MIN_MONEY){
					String format = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_min_money");
					String text = String.format(format, PPSPaymetManager.PAYMENT_MIN_MONEY);
					GeneraryUsing.createPPSGameDialog(context, text, false, null);
					return;
				}
				if(currentMoney > PPSPaymetManager.PAYMENT_MAX_MONEY){
					String format = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money");
					String text = String.format(format, PPSPaymetManager.PAYMENT_MAX_MONEY);
					GeneraryUsing.createPPSGameDialog(context, text, false, null);
					return;
				}
			}
			
			PPSUser user = PPSGameLoginApi.getUser();
			if(PPSGameLoginApi.isLogin() && user != null && user.uid != null){
				if(!qudao.getDlink()){//APP渠道
					startApp(user);
				}else{
					String url = PPSGamePaymentApi.getPaymentUrl(context, qudao.getQudao_id(), qudao.getQudao_name(), user.uid
							, currentMoney, customParameter);
					PPSPurchasesWebFragment fragment = new PPSPurchasesWebFragment(fragmentListener);
					Bundle bundle = new Bundle();
					bundle.putString("loadUrl", url);
					bundle.putBoolean("isLeavePlatform", isLeavePlatform);
					fragment.setArguments(bundle);
					fragmentListener.switchFragment(fromFragment, fragment);
				}
			}else{
				GeneraryUsing.createPPSGameDialog(context, 
						PPSResourcesUtil.getStringFormResouse(context,"ppsgame_payment_notlogin"), false, null);
			}
		}
		if(v.getId() == errorBtn.getId()){
			PPSWebFragment fragment = new PPSWebFragment(fragmentListener);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			fragment.setArguments(bundle);
			fragmentListener.switchFragment(fromFragment, fragment);
		}
	}

	/**
	 * Takes the tapped grid item as the new amount. Setting the field's text runs
	 * afterTextChanged, which finds the same index again, so the selection and the conversion line
	 * end up matching the tapped item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		moneyAdapter.setSelectItem(position);
		// Reads qudao without a null check, so the grid must be tapped only after
		// initViewWithQudao.
		currentMoney = Integer.parseInt(moneyAdapter.getItem(position));
		
		orderMoneyText.setText(currentMoney+"");
		
		if(qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0){
			scaleTextView.setVisibility(View.VISIBLE);
			int bi_per_rmb = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(currentMoney +PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")+"="
					+ (bi_per_rmb* currentMoney) + qudao.getBi_name());
		}else{
			scaleTextView.setVisibility(View.GONE);
		}
	}

	public void setFragmentListener(PPSFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	/**
	 * Both values are stored together: fromFragment is the fragment replaced on each switch, and
	 * isLeavePlatform is read later when a payment starts.
	 */
	public void setFromFragment(Fragment fromFragment,boolean isLeavePlatform) {
		this.fromFragment = fromFragment;
		this.isLeavePlatform = isLeavePlatform;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
