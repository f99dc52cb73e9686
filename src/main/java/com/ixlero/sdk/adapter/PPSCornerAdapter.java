/*
 * Feeds a list of maps to a list view, where each row shows a "title" text and an optional "image"
 * resource. getView picks a top, middle, bottom or single row layout from the row's position in
 * the list. It then fills the title and image from that row's map.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择界面Adapter
 */
public class PPSCornerAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> dataSource;

	public PPSCornerAdapter(Context context,
			List<HashMap<String, Object>> datasource) {
		this.context = context;
		this.dataSource = datasource;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built with null shows nothing.
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {

		return dataSource == null ? 0 : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, since the layout
		// depends on position and a recycled row could carry another position's layout.
		View view = null;
		
		//动态加载选择菜单的背景
		if (dataSource.size() > 1) {
			if (position == 0)
				view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_top"), null);
			else if (position == dataSource.size() - 1)
				view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_bottom"), null);
			else
				view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_middle"), null);
		} else
			view = View.inflate(context, PPSResourcesUtil.getLayoutId(context, "pps_listview_item_single"), null);
		
		TextView textView = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "item_title"));
		ImageView imageView = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(context, "item_image"));

		Map<String, Object> map = dataSource.get(position);
		// Each map must hold a "title"; the "image" value, when present, must print as a decimal
		// integer, because it is parsed into a drawable resource id.
		textView.setText(map.get("title").toString());
		if (map.containsKey("image"))
			imageView.setImageResource(Integer.parseInt(map.get("image").toString()));

		return view;
	}
}
