/*
 * Shows a list of strings as spinner rows, one TextView per row. The list comes from
 * setDataSource, and rows are recycled by caching the TextView in a SpinnerHolder set as the
 * view's tag.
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

public class PPSGameSpinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<String> dataSource;

	public PPSGameSpinnerAdapter(Context ctx) {
		context = ctx;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return dataSource != null ? dataSource.size() : 0;
	}

	@Override
	public String getItem(int position) {

		// A null list or a position at or past the end yields null instead of throwing.
		return dataSource != null && position < dataSource.size() ? dataSource
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SpinnerHolder holder;
		if (view == null) {
			holder = new SpinnerHolder();
			view = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_spinner_item"), null);
			// The row layout and its TextView are looked up by the same name,
			// "ppsgame_spinner_item", once as a layout id and once as a view id.
			holder.textView = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_spinner_item"));
			view.setTag(holder);
		} else
			holder = (SpinnerHolder) view.getTag();

		holder.textView.setText(getItem(position));
		return view;
	}

	/**
	 * Replaces the list without notifying; the spinner draws the new strings on its next refresh.
	 */
	public void setDataSource(List<String> list) {
		dataSource = list;
	}

	public class SpinnerHolder {
		TextView textView;
	}
}
