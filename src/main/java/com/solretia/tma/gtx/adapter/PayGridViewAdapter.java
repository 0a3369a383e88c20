/*
 * Grid adapter over a list of maps, one cell per map showing its "goodsName". Cells are inflated
 * once and then recycled, each keeping a ViewHolder in its view tag.
 */
package com.solretia.tma.gtx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solretia.tma.gtx.R;

import java.util.HashMap;
import java.util.List;

/**
 * 充值金额宫格：每格显示 goodsName（如 "5元"）
 */
public class PayGridViewAdapter extends BaseAdapter {

	private List<HashMap> list;
	private Context context;

	public PayGridViewAdapter(List<HashMap> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no cells, so getItem and getView are not reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new views are inflated. Recycled views carry their holder in the tag, which avoids
		// a findViewById on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_grid_item, parent, false);
			holder = new ViewHolder();
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object name = list.get(position).get("goodsName");
		// A missing key shows a blank cell, and non-string values are shown through toString.
		holder.goodsName.setText(name == null ? "" : name.toString());
		return convertView;
	}

	class ViewHolder {
		TextView goodsName;
	}
}
