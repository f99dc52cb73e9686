/*
 * Shows common-problem rows, each with a title, a data text and a right-arrow image. Each
 * non-empty row map needs "title", "data" and "isShow" keys. When "isShow" is "No", the footer is
 * measured at the screen width minus 10dp and given a negative bottom margin equal to its height,
 * so it takes no space. Otherwise the margin returns to 0 and the footer is made visible. The
 * constructor reads screen width and density once for that measuring, and updateData swaps in a
 * new list only when it is non-empty.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.List;
import java.util.Map;

/**
 * 常见问题的适配器
 *
 */
public class PPSGameCommonProblemsAdapter extends BaseAdapter {
	
	private Context context;
	private List<Map<String, String>> dataSource;
	/**
	 * Holds the holder of whichever row getView bound most recently; it is overwritten on every
	 * call.
	 */
	ViewHolder vh;
	
	/**
	 * Screen width in pixels and display density, read once in the constructor for measuring the
	 * footer.
	 */
	private int mLcdWidth = 0;
	private float mDensity = 0.0f;
	
	public PPSGameCommonProblemsAdapter(Context context,
										List<Map<String, String>> dataSource) {
		
		this.context = context;
		this.dataSource = dataSource;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();   
		mLcdWidth = dm.widthPixels;   
		mDensity = dm.density;
	}

	@Override
	public int getCount() {
		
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
		
		if(convertView == null) {		
			
			convertView = View.inflate(context, 
					PPSResourcesUtil.getLayoutId(context, "slidebar_pps_listview_item_common_problems"), null);
			vh = new ViewHolder();
			
			vh.textTitle = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context,"item_title"));
			vh.textData = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context,"item_data"));
			vh.image = (ImageView) convertView.findViewById(PPSResourcesUtil.getViewID(context,"item_image"));
			// The arrow drawable is set only when the row is inflated, because it never changes
			// per row.
			vh.image.setImageResource(PPSResourcesUtil.getDrawableId(context, "slidebar_common_problems_arrows_right"));
			vh.footer = convertView.findViewById(PPSResourcesUtil.getViewID(context,"footer"));
			
			convertView.setTag(vh);
			
		} else {
			
			vh = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> ppsMap = dataSource.get(position);
		
		// 标题
		if(ppsMap.size() > 0) { // ppsMap 不为空
			
			vh.textTitle.setText(ppsMap.get("title").toString());
			vh.textData.setText(ppsMap.get("data").toString()); // 数据
			// The row position rides on the data text's tag.
			vh.textData.setTag(position);
			
			if(ppsMap.get("isShow").toString().equals("No")) { //隐藏字体,箭头返回  
				
				 	// The footer's layout params are cast to LinearLayout.LayoutParams, so its
				 	// parent must be a LinearLayout.
				 	RelativeLayout dataRelativeLayout = (RelativeLayout) convertView.findViewById(PPSResourcesUtil.getViewID(context,"footer"));
				 	
				 	// 测量底部控件的大小
				 	dataRelativeLayout.measure(
				 				View.MeasureSpec.makeMeasureSpec((int)(mLcdWidth - 10.0f*mDensity), View.MeasureSpec.EXACTLY),   // 求宽
				 				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)  // 求高
				 			);

				 	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataRelativeLayout.getLayoutParams();  
				 	// A bottom margin of minus the measured height cancels the footer's height in
				 	// the row's layout.
				 	params.bottomMargin = -dataRelativeLayout.getMeasuredHeight();
				 	
			} else { // a recycled row may come hidden
				((LinearLayout.LayoutParams) vh.footer.getLayoutParams()).bottomMargin = 0;
				vh.footer.setVisibility(View.VISIBLE);
			}			
		}

		return convertView;
	}
	
	/**
	 * An empty list keeps the old data. The adapter does not notify itself, so the caller must
	 * call notifyDataSetChanged to redraw.
	 */
	public void updateData(List<Map<String, String>> backMap) {
		
		if(backMap.size() > 0) {
			
			dataSource = backMap;
		}
	}
	
	public static class ViewHolder{
		
		public TextView textTitle;
		public TextView textData;
		public View footer;
		
		public ImageView image;
	}
}
