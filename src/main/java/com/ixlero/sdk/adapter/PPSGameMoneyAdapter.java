/*
 * Shows a grid of amount strings, each followed by a unit string from resources, and highlights
 * one cell as selected. The hosting screen fills the list with setDataSource and moves the
 * highlight with setSelectItem, which forces a redraw. getSelectIndex reads the current choice
 * back.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

//充值的面值适配器
public class PPSGameMoneyAdapter extends BaseAdapter {

	public class GridHolder {
		TextView moneyText;
	}

	private LayoutInflater inflater;
	private Context context;
	private List<String> moneyList;
	/**
	 * Starts at 0, so the first cell is highlighted before any choice is made.
	 */
	private int selectIndex = 0;

	public PPSGameMoneyAdapter(Context ctx) {
		context = ctx;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return moneyList != null ? moneyList.size() : 0;
	}

	public List<String> getDataSource() {
		return moneyList;
	}

	@Override
	public String getItem(int position) {

		return moneyList != null && position < moneyList.size() ? moneyList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled: a view is inflated and its TextView cached in a GridHolder tag only
		// when convertView is null, and both paths read the holder back from the tag below.
		View view = convertView;
		GridHolder holder;
		if (view == null) {
			holder = new GridHolder();
			
			// 加载面值背景
			view = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_money_grid"),null);
			holder.moneyText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_money"));
			view.setTag(holder);
		}
		
		//设置面值文字
		String money = getItem(position) + PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit");
		holder = (GridHolder) view.getTag();
		holder.moneyText.setText(money);

		// 已选择
		if (position == selectIndex) {
			view.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_money_pressed"));
			holder.moneyText.setTextColor(context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_white")));
		} else {
			view.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_money"));
			holder.moneyText.setTextColor(context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_gray")));
		}
		return view;
	}

	/**
	 * Only swaps the list and sends no change notice; the grid shows the new amounts after the
	 * next notify or layout pass.
	 */
	public void setDataSource(List<String> datasource) {
		moneyList = datasource;
	}

	public void setSelectItem(int select) {
		selectIndex = select;
		// Invalidating makes the grid rebuild its cells, so both the old and the new selected cell
		// repaint.
		notifyDataSetInvalidated();
	}
}
