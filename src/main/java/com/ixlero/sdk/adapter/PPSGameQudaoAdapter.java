/*
 * Lists PPSQudao channels, each row showing a logo and a name, with one row highlighted as
 * selected. Rows are recycled through a Holder kept in the view's tag. getView looks up the row's
 * channel, resolves its qudao_pic as a drawable name, and picks the pressed or normal background
 * by comparing the position with selectIndex. setSelectIndex moves the highlight and forces a
 * redraw.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

//获取通道的Adapter
public class PPSGameQudaoAdapter extends BaseAdapter {

	public class Holder {
		public ImageView image;
		public TextView name;
	}

	private LayoutInflater inflater;
	private Context context;
	private List<PPSQudao> list;
	/**
	 * Defaults to 0, so the first channel shows as selected until setSelectIndex is called.
	 */
	private int selectIndex = 0;

	public PPSGameQudaoAdapter(Context context, List<PPSQudao> list) {
		this.context = context;
		this.list = list;
	
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return list != null && list.size() > position ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_qudao_listview"), null);
			Holder holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_qudao_logo"));
			holder.name = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_qudao_name"));
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		PPSQudao qudao = (PPSQudao) getItem(position);
		
		//是否显示通道图标
		if (holder.image.getVisibility() == View.VISIBLE)
			holder.image.setImageResource(PPSResourcesUtil.getDrawableId(context,qudao.getQudao_pic()));
		
		holder.name.setText(qudao.getQudao_name());

		// Setting the background in both branches keeps a recycled row from carrying an old
		// highlight.
		if (position == selectIndex) {// 已选择
			convertView.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_payment_list_pressed"));
		} else {
			convertView.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_payment_list_normal"));
		}
		return convertView;
	}

	/**
	 * Swaps the list without notifying; call notifyDataSetChanged or setSelectIndex afterwards to
	 * show the new rows.
	 */
	public void setDataSource(List<PPSQudao> datasource) {
		list = datasource;
	}

	public void setSelectIndex(int select) {
		selectIndex = select;
		notifyDataSetInvalidated();
	}
	
}
