/*
 * Feeds a list of gas stations in which each row is one line of text: the station's city name,
 * then its address, then 加油站. Rows are recycled through a ViewHolder kept in the view tag, and the
 * list is fixed at construction with no add or replace method.
 */
package com.solretia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.view.Oilstation;

import java.util.List;

public class OiltitleAdapter extends BaseAdapter{
	private Context context; // 传递过来的Context
	/**
	 * Held by reference; a caller that changes the list must call notifyDataSetChanged itself.
	 */
	private List<Oilstation> items; // 油站列表
	public OiltitleAdapter(Context context, List<Oilstation> items) {
		this.context = context;
		this.items = items;
	}
	
	
	// 获取油站的个数
	@Override
	public int getCount() {
		return items.size();
	}

	// 获取指定位置的油站
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// 获取油站ID
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 油站列表缓存
	 */
	@SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 加载布局资源
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.oiztitledata, null);
			holder = new ViewHolder();
			holder.text_jiayou = (TextView) convertView.findViewById(R.id.text_jiayou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// City and address are joined with no separator, so city X and address Y give XY加油站; both
		// must be non-null because toString is called on each.
		holder.text_jiayou.setText(items.get(position).getOilCityName().toString()+items.get(position).getOilAddress().toString()+"加油站");
		return convertView;
	}


	

	/**
	 * Of these views, only text_jiayou is looked up and bound.
	 */
	class ViewHolder {
		LinearLayout Order_list;
		TextView text_jiayou;
		TextView order_product;
		TextView oiztitle_data;
		TextView order_weight;
		TextView order_qty;
		TextView order_price;
		TextView order_amount;
		TextView actualExtractWeight;
	}
}
