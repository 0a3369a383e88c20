/*
 * Backs a dropdown list of plain strings, with one text row per entry and at most one row tinted
 * as selected. refreshData replaces the list and the selected index together and keeps the index
 * inside the list or sets it to -1. getView reads both values to fill and tint recycled rows.
 */
package com.solretia.tma.gtx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solretia.tma.gtx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框（SpinnerPopupWindow）的适配器：一行一个文字，当前选中的一行高亮
 */
public class SpinerAdapter extends BaseAdapter {

	/**
	 * 选中某一行的监听
	 */
	public interface IOnItemSelectListener {
		/**
		 * pos is the row's index in the adapter's list.
		 */
		void onItemClick(int pos);
	}

	private Context mContext;
	/**
	 * Never null: the constructor keeps this empty list when given null, and refreshData
	 * substitutes a new empty one.
	 */
	private List<String> mObjects = new ArrayList<String>();
	/**
	 * -1 means no row is highlighted.
	 */
	private int mSelectItem = -1;

	public SpinerAdapter(Context context, List<String> objects) {
		this.mContext = context;
		if (objects != null) {
			this.mObjects = objects;
		}
	}

	/**
	 * 更新数据和选中的一行
	 */
	public void refreshData(List<String> objects, int selIndex) {
		mObjects = objects != null ? objects : new ArrayList<String>();
		mSelectItem = selIndex;
		// An out-of-range index clears the highlight; with three items, selIndex 3 or -5 becomes
		// -1.
		if (mSelectItem < 0 || mSelectItem >= mObjects.size()) {
			mSelectItem = -1;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.spinner_item_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextView.setText(mObjects.get(pos));
		// Both branches set a color because a recycled row may still carry the tint of the row it
		// showed before; the selected row gets an opaque tint and the others become fully
		// transparent.
		convertView.setBackgroundColor(pos == mSelectItem ? 0xFFE8F0FE : 0x00000000);
		return convertView;
	}

	class ViewHolder {
		TextView mTextView;
	}
}
