/*
 * Feeds a list of oil-card ledger entries. Each row shows a title, the source of the document, the
 * income and spending amounts, and the creation time to the second. The document type code picks
 * the source label from three known codes. Rows are recycled through a ViewHolder kept in the view
 * tag, and the list is fixed at construction.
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
import com.solretia.tma.view.OizDetitleData;

import java.text.SimpleDateFormat;
import java.util.List;

public class OizdetitleAdapter extends BaseAdapter{
	private Context context; // 传递过来的Context
	private List<OizDetitleData> items; // 油站明细列表
	/**
	 * Codes compared with getDocuType(): 10 is freight calculation, 20 is a card transfer and 30
	 * is station spending.
	 */
	private static final String DOCU_TYPE_FREIGHT="10";
	private static final String DOCU_TYPE_CARD_TRANSFER="20";
	private static final String DOCU_TYPE_STATION  = "30";
	
	public OizdetitleAdapter(Context context, List<OizDetitleData> items) {
		this.context = context;
		this.items = items;
	}
	
	
	// 获取明细的个数
	@Override
	public int getCount() {
		return items.size();
	}

	// 获取指定位置的明细
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// 获取明细ID
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 加油站详情列表缓存
	 */
	@SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 加载布局资源
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.oizdetitle, null);
			holder = new ViewHolder();
			holder.order_product = (TextView) convertView.findViewById(R.id.order_product);
			holder.order_weight = (TextView) convertView.findViewById(R.id.order_weight);
			holder.order_qty = (TextView) convertView.findViewById(R.id.order_qty);
			holder.order_amount = (TextView) convertView.findViewById(R.id.order_amount);
			holder.order_price = (TextView)  convertView.findViewById(R.id.order_price);
			holder.actualExtractWeight= (TextView)  convertView.findViewById(R.id.actual_extract_weight);
			holder.oiztitle_data = (TextView) convertView.findViewById(R.id.oiztitle_data);
			holder.Order_list = (LinearLayout) convertView.findViewById(R.id.Order_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title is shown in the view named order_weight, and an empty title clears it;
		// getOilTitleName must be non-null because toString is called on it.
		if ("".equals(items.get(position).getOilTitleName().toString())) {
			holder.order_weight.setText("");
		}else {
			holder.order_weight.setText(items.get(position).getOilTitleName().toString());
		}
		
		// The three checks are separate but the codes differ, so at most one matches; an unknown
		// code leaves a recycled row's previous source text.
		if (DOCU_TYPE_FREIGHT.equals(items.get(position).getDocuType().toString())) {
			holder.order_qty.setText("单据来源:"+"运费计算");
		}
		if (DOCU_TYPE_CARD_TRANSFER.equals(items.get(position).getDocuType().toString())) {
			holder.order_qty.setText("单据来源:"+"油卡转让");
		}
		
		if (DOCU_TYPE_STATION.equals(items.get(position).getDocuType().toString())) {
			holder.order_qty.setText("单据来源:"+"油站消费");
		}

		// Amounts are joined by string concatenation, so 12.5 shows as 收入金额:12.5.
		holder.order_price.setText("收入金额:"+items.get(position).getInAmount());
		holder.order_amount.setText("消费金额:"+items.get(position).getOutAmount());
		// The pattern gives the year, month and day, then the 24-hour time to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		holder.oiztitle_data.setText(dateFormat.format(items.get(position).getCreateDate()).toString());
		return convertView;
	}


	

	/**
	 * Of these views, only order_weight, order_qty, order_price, order_amount and oiztitle_data
	 * receive text in getView.
	 */
	class ViewHolder {
		LinearLayout Order_list;
		TextView order_product;
		TextView oiztitle_data;
		TextView order_weight;
		TextView order_qty;
		TextView order_price;
		TextView order_amount;
		TextView actualExtractWeight;
	}
}
