/*
 * Feeds a list of Message rows, each showing the column name, a read/unread marker and the
 * creation date. Tapping a row opens MyNewsContextActivity with the message's fields as extras and
 * at once marks the row as read on screen. Rows are recycled through a ViewHolder kept in the view
 * tag, and addItem and modifyItem change the list and redraw.
 */
package com.solretia.tma.autoload;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.MyNewsContextActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.view.Message;

import java.util.List;

public class NewsAdapter  extends BaseAdapter{
	/**
	 * Held by reference; addItem appends into the caller's list, and modifyItem replaces it
	 * without copying.
	 */
	private List<Message> items; // 存放消息列表
	private Context mContext;    //上下文
	
	// 构造函数
	public NewsAdapter(Context mContext, List<Message> items) {
		this.items=items;
		this.mContext = mContext;
	}
	public void addItem(Message message) {
		items.add(message);
		notifyDataSetChanged();
	}
	public void modifyItem(List<Message> messages) {
		items = messages;
		notifyDataSetChanged();
	}

	// 获取消息的个数
	@Override
	public int getCount() {
		return items.size();
	}

	// 获取指定位置的消息
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// 获取消息ID
	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//声明视图
		View view = convertView;
		//声明内部类
		ViewHolder holder = null;
		//加载列表项布局文件
		if (view == null) {
			// Inflation with a null parent runs only when no recycled view is offered; the holder
			// then travels in the tag.
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_news_list_item,null);
			holder = new ViewHolder();
			holder.readFlag = (TextView) view.findViewById(R.id.readflag);
			holder.colName = (TextView) view.findViewById(R.id.colname);
			holder.credateDate = (TextView) view.findViewById(R.id.credatedate);
			holder.resList = (LinearLayout)view.findViewById(R.id.res_list);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
        //获取文本,文本初始化查询
		 String columnName = items.get(position).getColName();
		 String readFlags = items.get(position).getReadFlag();
		 String credateDates = items.get(position).getCredateDate();
		 //文本赋值
		 holder.colName.setText(columnName);
		 //读取状态控制
		 if (readFlags.equals("00")) {
			// Only the codes "00" (未读) and "20" (已读) set the marker; any other code leaves the
			// recycled view's text, and the read flag must be non-null because equals is called on
			// it.
			holder.readFlag.setText("未读");
		}else if (readFlags.equals("20")) {
			holder.readFlag.setText("已读");
		}
		//文本赋值
		 holder.credateDate.setText(credateDates);
		 // A final copy lets the click handler update this row's marker without reloading the
		 // list.
		 final ViewHolder clickedHolder = holder;
		 //点击跳转到详情
		 holder.resList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 创建对象
					Intent intent = new Intent();
					// 获取基本信息
					Message message = items.get(position);
					// 跳转到详情页
					intent.setClass(mContext, MyNewsContextActivity.class);
					// The message is fetched at click time, so it reflects the list as it stands
					// when the row is tapped.
					intent.putExtra("seqId", message.getSeqId());
					intent.putExtra("readFlag", message.getReadFlag());
					// Only the visible text changes; the Message keeps its own flag, and that flag
					// is what goes out as the readFlag extra.
					clickedHolder.readFlag.setText("已读");
					intent.putExtra("colName", message.getColName());
					intent.putExtra("colContent", message.getColContent());
					intent.putExtra("credateDate", message.getCredateDate());
					// Launching from a context that is not an Activity needs
					// FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
					mContext.startActivity(intent);
				}
			});
	  	//返回视图
		return view;
	}

	/**
	 * 内部类显示所有控件
	 *
	 */
	class ViewHolder {
		LinearLayout resList;
		TextView readFlag,colName,credateDate;
	}

}
