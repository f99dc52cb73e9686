/*
 * Shows recharge history as list rows of date, game name, order id and amount. parseSeverData
 * turns server JSON into ItemDataBean entries. setDataList replaces the rows and addDataList
 * appends to them, and both notify the list view to redraw. getView binds each row through a
 * holder kept in the row's tag.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SliderbarRechargeInquiryListAdapter extends BaseAdapter {

    private ArrayList<ItemDataBean> dataAry;
    private LayoutInflater inflater;
    private Context context;

    public SliderbarRechargeInquiryListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public static class ItemDataBean {
        public String date;
        public String gameName;
        public String dingdan;
        public String moneyNum;
    }

    private static class ItemViewHolder {
        public TextView date;
        public TextView gameName;
        public TextView dingdan;
        public TextView moneyNum;
    }

    @Override
    public int getCount() {
        return dataAry == null ? 0 : dataAry.size();
    }

    @Override
    public Object getItem(int position) {
        return dataAry == null ? null : 0;
    }

    @Override
    public long getItemId(int position) {
        return dataAry == null ? null : 0;
    }

    public void setDataList(ArrayList<ItemDataBean> dataAry) {
        this.dataAry = dataAry;
        this.notifyDataSetChanged();
    }

    /**
     * Appends another page of rows. When there is no list yet, the passed list itself is adopted,
     * so later appends add into that same object.
     */
    public void addDataList(ArrayList<ItemDataBean> dataAry) {
        if (this.dataAry == null) {
            this.dataAry = dataAry;
        } else {
            this.dataAry.addAll(dataAry);
        }
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_rechargeinquiry_item"), null);
            holder = new ItemViewHolder();
            holder.date = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_recharge_item_tf1"));
            holder.gameName = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_recharge_item_tf2"));
            holder.dingdan = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_recharge_item_tf3"));
            holder.moneyNum = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_recharge_item_tf4"));
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // The position must be below getCount; whenever getCount is nonzero, dataAry is non-null.
        final ItemDataBean itemData = dataAry.get(position);
        holder.date.setText(itemData.date);
        holder.gameName.setText(itemData.gameName);
        int strid = PPSResourcesUtil.getStringId(context, "sliderbar_recharge_inquuiry_str5");
        // Prefixes the order id with a label string that is looked up by name at run time.
        holder.dingdan.setText(context.getResources().getString(strid) + itemData.dingdan);
        // The amount is shown as received, with a yuan sign in front and no number formatting.
        holder.moneyNum.setText("¥" + itemData.moneyNum);
        return convertView;
    }

    /**
     * Converts each array element to an ItemDataBean, keeping array order. An element is dropped
     * when it is not an object, lacks any of the four keys, or has a PAY_DATE shorter than 10
     * characters, because each of these throws inside the try. The result can therefore be shorter
     * than the input.
     */
    public static ArrayList<ItemDataBean> parseSeverData(JSONArray serveData ) {
        ArrayList<ItemDataBean> dataAry = new ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean>();
        int lenth = serveData.length();
        JSONObject jobject;
        for (int i = 0; i < lenth; i++) {
            try {
                ItemDataBean itemData = new ItemDataBean();
                jobject = serveData.getJSONObject(i);
                itemData.date = jobject.getString("PAY_DATE");
                // Keeps the first 10 characters of the pay date; a value shaped like "YYYY-MM-DD
                // hh:mm:ss" becomes "YYYY-MM-DD".
                itemData.date = itemData.date.substring(0, 10);
                itemData.gameName = jobject.getString("NAME");
                itemData.dingdan = jobject.getString("ORDER_ID");
                itemData.moneyNum = jobject.getString("ORDER_MONEY_RMB");
                dataAry.add(itemData);
            } catch (Exception e) {
            }
        }
        return dataAry;
    }

}
