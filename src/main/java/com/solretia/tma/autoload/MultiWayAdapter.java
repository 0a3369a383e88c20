/*
 * Feeds a ListView with multi-trip freight orders (ResourceOrd). Each row shows two legs side by
 * side: route, cargo type, price, weight and amount, plus the pickup time, an
 * appointment/detachable tag and the sender's name. The adapter keeps the list it is given, and
 * addItem, modifyItem and removeItem each end in notifyDataSetChanged so the list redraws. Row
 * views are recycled through a ViewHolder kept in the view's tag, so getView rewrites most fields
 * on every bind. Taps are forwarded to the hosting MultiWayActivity, which the context must be, to
 * open order details or dial the sender.
 */
package com.solretia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.MultiWayActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.view.ResourceOrd;

import java.util.ArrayList;
import java.util.List;

public class MultiWayAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and, inside click handlers, cast to MultiWayActivity; a context of any
	 * other type makes that cast throw ClassCastException when a row is tapped.
	 */
	private Context context; // 传递过来的Context
	/**
	 * Held by reference, so addItem appends into the caller's own list until modifyItem or
	 * removeItem installs a different one.
	 */
	private List<ResourceOrd> items; // 货源订单列表

	public MultiWayAdapter(Context context, List<ResourceOrd> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Appends at the end of the current list, which must be mutable, then triggers a redraw.
	 */
	public void addItem(ResourceOrd ro) {
		items.add(ro);
		notifyDataSetChanged();
	}

	/**
	 * Swaps in the given list as is, with no copy, and redraws; later edits to newItems appear on
	 * the next notify.
	 */
	public void modifyItem(List<ResourceOrd> newItems) {
		this.items = newItems;
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the list without every order whose publishId equals ro's, so duplicates sharing
	 * that id all go: ids [A, B, A] minus A leave [B]. Each stored order needs a non-null
	 * publishId, since equals is called on it.
	 */
	public void removeItem(ResourceOrd ro) {
		List<ResourceOrd> newItems = new ArrayList<ResourceOrd>();
		if (!this.items.isEmpty()) {
			for (ResourceOrd resOrd : this.items) {
				if (!resOrd.getPublishId().equals(ro.getPublishId())) {
					newItems.add(resOrd);
				}
			}
		}
		modifyItem(newItems);
	}

	// 获取订单的个数
	@Override
	public int getCount() {
		return items.size();
	}

	// 获取指定位置的订单
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// 获取订单ID
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a removal.
		return position;
	}

	/**
	 * 多趟订单列表缓存
	 */
	@SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 加载布局资源
		if (convertView == null) {
			// Inflating with a null parent ignores the list's layout params; the holder caches
			// every lookup so findViewById runs once per inflated row.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_multiway_item, null);
			holder = new ViewHolder();
			holder.resList = (LinearLayout) convertView.findViewById(R.id.res_list);
			holder.resListLx = (LinearLayout) convertView.findViewById(R.id.res_list_lx);
			holder.resListQd = (LinearLayout) convertView.findViewById(R.id.res_list_qd);
			holder.order_route1 = (TextView) convertView.findViewById(R.id.order_route1);
			holder.order_route2 = (TextView) convertView.findViewById(R.id.order_route2);
			holder.order_route3 = (TextView) convertView.findViewById(R.id.order_route3);
			holder.order_route4 = (TextView) convertView.findViewById(R.id.order_route4);
			holder.order_product1 = (TextView) convertView.findViewById(R.id.order_product1);
			holder.order_product2 = (TextView) convertView.findViewById(R.id.order_product2);
			holder.order_price1 = (TextView) convertView.findViewById(R.id.order_price1);
			holder.order_price2 = (TextView) convertView.findViewById(R.id.order_price2);
			holder.order_weight1 = (TextView) convertView.findViewById(R.id.order_weight1);
			holder.order_weight2 = (TextView) convertView.findViewById(R.id.order_weight2);
			holder.order_qty1 = (TextView) convertView.findViewById(R.id.order_qty1);
			holder.order_qty2 = (TextView) convertView.findViewById(R.id.order_qty2);
			holder.order_amount1 = (TextView) convertView.findViewById(R.id.order_amount1);
			holder.order_amount2 = (TextView) convertView.findViewById(R.id.order_amount2);
			holder.pickup_date = (TextView) convertView.findViewById(R.id.pickup_date);
			holder.appointCompanyId = (TextView) convertView.findViewById(R.id.appointCompanyId);
			holder.res_list_lx_button = (TextView) convertView.findViewById(R.id.res_list_lx_button);
			holder.res_list_qd_button = (TextView) convertView.findViewById(R.id.res_list_qd_button);
			// The tag carries the holder so a recycled convertView can reuse it in the else
			// branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		/**
		 * 订单信息赋值
		 */
		// 获取文本
		String res_order_route1 = items.get(position).getStartPc();
		String res_order_route2 = items.get(position).getEndPc();
		String res_order_route3 = items.get(position).getSecStartPc();
		String res_order_route4 = items.get(position).getSecEndPc();
		// 文本赋值
		holder.order_route1.setText(res_order_route1);
		// The first leg's end gets the publish id in parentheses; end B with id 123 shows as
		// B(123).
		holder.order_route2.setText(res_order_route2 + "(" + items.get(position).getPublishId() + ")");
		// The third view shows the second leg's end and the fourth view shows its start.
		holder.order_route3.setText(res_order_route4);
		holder.order_route4.setText(res_order_route3);
		// 货种
		if (items.get(position).getGoodTypeDesc() != null && !items.get(position).getGoodTypeDesc().equals("")) {
			// A missing or empty first-leg cargo type shows 未指定 and blanks the second leg;
			// otherwise a missing second type alone shows 未指定.
			holder.order_product1.setText(items.get(position).getGoodTypeDesc());
			if (items.get(position).getSecGoodTypeDesc() != null && !items.get(position).getSecGoodTypeDesc().equals("")) {
				holder.order_product2.setText(items.get(position).getSecGoodTypeDesc());
			} else {
				holder.order_product2.setText("未指定");
			}
		} else {
			holder.order_product1.setText("未指定");
			holder.order_product2.setText("");
		}
		// 单价
		if (items.get(position).getPrice() != null) {
			// Only the second-leg price carries the 元/吨 unit, and a null price clears the view so
			// a recycled row drops its old value.
			holder.order_price1.setText(items.get(position).getPrice().toString());
		} else {
			holder.order_price1.setText("");
		}
		if (items.get(position).getSecPrice() != null) {
			holder.order_price2.setText(items.get(position).getSecPrice().toString() + "元/吨");
		} else {
			holder.order_price2.setText("");
		}
		// 设置字体颜色
		holder.order_price1.setTextColor(Color.rgb(255, 0, 0));
		holder.order_price2.setTextColor(Color.rgb(255, 0, 0));
		// Red colour and fake bold are set on every bind; fake bold lives on the view's paint, so
		// it stays on the recycled view.
		TextPaint tp1 = holder.order_price1.getPaint();
		TextPaint tp2 = holder.order_price2.getPaint();
		// 粗体
		tp1.setFakeBoldText(true);
		tp2.setFakeBoldText(true);

		// 吨数
		if (items.get(position).getWeight() != null) {
			// As with price, only the second weight gets its unit (吨), and a null weight clears
			// the field.
			holder.order_weight1.setText(items.get(position).getWeight().toString());
		} else {
			holder.order_weight1.setText("");
		}
		if (items.get(position).getSecWeight() != null) {
			holder.order_weight2.setText(items.get(position).getSecWeight().toString() + "吨");
		} else {
			holder.order_weight2.setText("");
		}
		// 金额
		if (items.get(position).getAmount() != null) {
			// Only the second amount gets the 元 suffix; a null amount clears the view.
			holder.order_amount1.setText(items.get(position).getAmount().toString());
		} else {
			holder.order_amount1.setText("");
		}
		if (items.get(position).getSecAmount() != null) {
			holder.order_amount2.setText(items.get(position).getSecAmount().toString() + "元");
		} else {
			holder.order_amount2.setText("");
		}
		// 装车日期
		if (items.get(position).getPickupDate() != null) {
			// DateTimeUtil formats the pickup time to the minute, and 装车时间: is put in front of it;
			// a null date clears the previous row's text.
			String res_order_pickupdate = DateTimeUtil.formatMinute(items.get(position).getPickupDate());
			holder.pickup_date.setText("装车时间:" + res_order_pickupdate);
		} else {
			holder.pickup_date.setText("");
		}
		// 指定车辆
		String appointTeamType = "";
		// Any non-null team type other than "1" gives 定, and detachable "1" adds (可拆). Type "2"
		// with detachable "1" shows 定(可拆); type "1" with detachable "0" shows an empty tag.
		if (items.get(position).getAppointTeamType() != null) {
			if (!"1".equals(items.get(position).getAppointTeamType())) {
				appointTeamType = "定";
			}
		}
		// 是否可拆
		if ("1".equals(items.get(position).getDetachable())) {
			appointTeamType = appointTeamType + "(可拆)";
		}
		// 显示
		holder.appointCompanyId.setText(appointTeamType);
		// 给按钮赋值
		if (items.get(position).getBillSender() != null) {
			// The contact button shows the sender's name, or 货主 when none is set.
			holder.res_list_lx_button.setText(items.get(position).getBillSender().toString());
		} else {
			holder.res_list_lx_button.setText("货主");
		}
		/**
		 * 跳转到货源详情
		 */
		holder.resList.setOnClickListener(new View.OnClickListener() {
			// Listeners are attached again on every bind so the captured position matches the row
			// now shown; the order is looked up at click time against the current list.
			public void onClick(View v) {
				// 创建对象
				Intent intent = new Intent();
				// 获取基本信息
				ResourceOrd ro = items.get(position);
				// 跳转到货源详情
				((MultiWayActivity) context).showResourceOrdDetail(intent, ro);
			}
		});
		// The order-grab area opens the same detail view as the row body.
		holder.resListQd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 创建对象
				Intent intent = new Intent();
				// 获取基本信息
				ResourceOrd ro = items.get(position);
				// 跳转到货源详情
				((MultiWayActivity) context).showResourceOrdDetail(intent, ro);
			}
		});
		/**
		 * 拨打联系方式
		 */
		holder.resListLx.setOnClickListener(new View.OnClickListener() {
			// Reads the sender's mobile only when tapped and hands it to the activity's callPhone.
			public void onClick(View v) {
				// 创建对象
				Intent intent = new Intent();
				// 获取联系方式
				String phoneNumber = items.get(position).getBillSenderMobile();
				// 拨打电话
				((MultiWayActivity) context).callPhone(phoneNumber);

			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views; a single instance lives in each inflated row's tag.
	 */
	class ViewHolder {
		LinearLayout resList;
		LinearLayout resListLx;
		LinearLayout resListQd;
		TextView order_route1;
		TextView order_route2;
		TextView order_route3;
		TextView order_route4;
		TextView order_product1;
		TextView order_product2;
		TextView order_price1;
		TextView order_price2;
		TextView order_weight1;
		TextView order_weight2;
		TextView order_qty1;
		TextView order_qty2;
		TextView order_amount1;
		TextView order_amount2;
		TextView pickup_date;
		TextView detachableDis;
		TextView appointCompanyId;
		TextView res_list_lx_button;
		TextView res_list_qd_button;
	}
}
