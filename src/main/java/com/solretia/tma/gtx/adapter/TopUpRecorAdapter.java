/*
 * Shows a list of account records, recycling rows through a ViewHolder. Each row gets a day label
 * relative to the system date, a month header shown only on the first of adjacent records in the
 * same year and month, a time, an amount with a "+" prefix for incoming records, and an icon
 * chosen by operation type code.
 */
package com.solretia.tma.gtx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.view.RecordFlowing;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 充值记录Adapter
 * 
 */

public class TopUpRecorAdapter extends BaseAdapter {
	private Context myContext;
	/**
	 * Must be non-null and mutable, since getCount reads it and addItem appends to it.
	 */
	private List<RecordFlowing> items;
	private List<Map<String, String>> titleItems;

	public TopUpRecorAdapter(Context myContext, List<RecordFlowing> items) {
		this.items = items;
		this.myContext = myContext;
	}

	public void addItem(RecordFlowing item) {
		items.add(item);
		this.notifyDataSetChanged();
	}

	public void modifyItem(List<RecordFlowing> items) {
		// Replaces the list reference rather than copying into the old list, then refreshes.
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only once per row; recycled rows reuse the cached
		// holder.
		if (view == null) {
			view = LayoutInflater.from(myContext).inflate(R.layout.topup_recor_item, null);
			holder = new ViewHolder();
			holder.data = (TextView) view.findViewById(R.id.data);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.dealType = (TextView) view.findViewById(R.id.deal_type);
			holder.imageType = (ImageView) view.findViewById(R.id.image_type);
			holder.month = (TextView) view.findViewById(R.id.month);
			holder.ll_month = (LinearLayout) view.findViewById(R.id.ll_month);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		/**
		 * 解析日期
		 */

		Date date = items.get(position).getCreateDate(); // 创建的时间
		String weekDay = DateTimeUtil.getWeekDate(date); // 获取当前日期是一周中的某一天
		String hours = DateTimeUtil.formatMinute(items.get(position).getCreateDate());
		int year = DateTimeUtil.getSystemYear();
		int month = DateTimeUtil.getSystemMonth();
		int day = DateTimeUtil.getSystemDay();
		int itemYear = Integer.parseInt(DateTimeUtil.getYearDate(date));
		int itemMonth = Integer.parseInt(DateTimeUtil.getMonthDate(date));
		int itemDay = Integer.parseInt(DateTimeUtil.getDayDate(date));
		String week = DateTimeUtil.getWeekOfDate(date);
			// Day names compare raw numbers within one month: if today is the 15th, day 15 gives
			// "今天", 14 gives "昨天", 13 gives "前天", and 10 gives the weekday. The header reads "本月"
			// for the current month, for example "3月" for another month of the same year, and for
			// example "2019年" for another year.
			if (year==itemYear) {
				if (month ==itemMonth) {
					 if (day == itemDay) {
						holder.data.setText("今天");
					}else if (day == itemDay+1) {
						holder.data.setText("昨天");
					}else if (day == itemDay+2) {
						holder.data.setText("前天");
					}else{
						holder.data.setText(week);
					}
					holder.month.setText("本月");
				}else {
					holder.data.setText(week);
					holder.month.setText(itemMonth+"月");
				}
			}else {
				holder.data.setText(week);
				holder.month.setText(itemYear+"年");
			}
		/**
		 * 设置日期只显示一次
		 */

		holder.ll_month.setVisibility(View.VISIBLE);
		if (position > 0) {
			int lastyear = Integer.parseInt(DateTimeUtil.getYearDate(items.get(position - 1).getCreateDate()));
			int nowyear = Integer.parseInt(DateTimeUtil.getYearDate(items.get(position).getCreateDate()));
			int lastmonth = Integer.parseInt(DateTimeUtil.getMonthDate(items.get(position - 1).getCreateDate()));
			int nowmonth = Integer.parseInt(DateTimeUtil.getMonthDate(items.get(position).getCreateDate()));
			// Suppose records 0 to 2 are in March and record 3 is in February: only rows 0 and 3
			// show the header, so only adjacent same-month records collapse into one section.
			if (lastyear == nowyear && lastmonth==nowmonth) {
				holder.ll_month.setVisibility(View.GONE);
			}

		}

		/**
		 * 解析时间
		 */

		hours = DateTimeUtil.Hours(items.get(position).getCreateDate());
		holder.time.setText(hours);

		/**
		 * 解析金额
		 */

		if ("IN".equals(items.get(position).getMethod())) {
			// An amount of "50" with method "IN" shows "+50"; every other method, including null,
			// shows the amount as it is.
			holder.money.setText("+" + items.get(position).getAmount());

		} else {
			holder.money.setText(items.get(position).getAmount());
		}

		/**
		 * 解析充值类型
		 */

		if ("01".equals(items.get(position).getOperationType())) {
			holder.imageType.setImageResource(R.drawable.wechat);
		}else if ("02".equals(items.get(position).getOperationType())) {
			holder.imageType.setImageResource(R.drawable.alipay);
		} else if ("09".equals(items.get(position).getOperationType())) {
			holder.imageType.setImageResource(R.drawable.offline_gathering);
		}else if ("10".equals(items.get(position).getOperationType())) {
			holder.imageType.setImageResource(R.drawable.icon_rob1);
		} else {
			holder.imageType.setImageResource(R.drawable.offline_recharge);
		}
		holder.dealType.setText(items.get(position).getOperationName());
		
		
		return view;
	}

	/**
	 * Caches the row's child views so that getView looks them up only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		// 日期
		TextView data;

		// 时间
		TextView time;
        //月份
		TextView month;
		
		// 金额
		TextView money;

		// 交易类型
		TextView dealType;

		// 交易图标
		ImageView imageType;
		
		/**
		 * The month header container, hidden when the previous record has the same year and month.
		 */
		LinearLayout ll_month;
	}
}
