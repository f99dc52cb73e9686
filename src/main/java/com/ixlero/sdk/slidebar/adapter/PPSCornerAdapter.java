/*
 * Builds list rows whose layout depends on their place in the list: the first row gets the top
 * layout, the last the bottom, the rest the middle, and a single item its own layout. Each map
 * must hold a "title" and may hold an "image" resource id. Example: three items give top, middle
 * and bottom rows.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 角标绑定的适配器
 *
 */
public class PPSCornerAdapter extends BaseAdapter {
	
	
	private Context context;
	private List<HashMap<String, Object>> dataSource;
	
	
	
	public PPSCornerAdapter(Context context,
						    List<HashMap<String, Object>> dataSource) {
		
		this.context = context;
		this.dataSource = dataSource;		 		
	}

	
	@Override
	public int getCount() {
		
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the row's map, or 0 when there is no data source.
		return dataSource == null ? 0 : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	/**
	 * 添加角标
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// convertView is never reused, so each row is inflated fresh with the layout that matches
		// its position.
		View views = null;
		
		if(dataSource.size() > 1) { // 数据量大于1
			if(position == 0) { // 顶部图片

				views = View.inflate(context, 
						PPSResourcesUtil.getLayoutId(context, "slidebar_pps_listview_item_top"), null);

			} else if(position == (dataSource.size() - 1)) { // 底部图片

				views = View.inflate(context, 
						PPSResourcesUtil.getLayoutId(context, "slidebar_pps_listview_item_bottom"), null);
				
			} else { // 中间的图片

				views = View.inflate(context, 
						PPSResourcesUtil.getLayoutId(context, "slidebar_pps_listview_item_middle"), null);
			}

		} else { // 数据量等于1

			views = View.inflate(context, 
					PPSResourcesUtil.getLayoutId(context, "slidebar_pps_listview_item_single"), null);
		}
	
		TextView tv = (TextView) views.findViewById(PPSResourcesUtil.getViewID(context,"item_title")); // 标题
		ImageView iv = (ImageView) views.findViewById(PPSResourcesUtil.getViewID(context, "item_image")); // 图片

		HashMap<String, Object> cell = dataSource.get(position); // 数据
		// The "title" key must be present; its value is shown through toString.
		tv.setText(cell.get("title").toString());

		if(cell.containsKey("image")) {

			// The image value is turned into a string and parsed as an int drawable resource id.
			iv.setImageResource(Integer.parseInt( cell.get("image").toString()));
		}
		
		return views;
	}
		
}
