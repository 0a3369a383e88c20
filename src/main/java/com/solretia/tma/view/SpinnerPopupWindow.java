/*
 * A dropdown built on PopupWindow. It shows a list filled by setAdapter. Clicking a row closes the
 * window, feeds the same items back to the adapter with the chosen position, and then reports the
 * position to the listener. setAdapter must run before the window is shown, or the list is empty.
 */
package com.solretia.tma.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.adapter.SpinerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：弹出一个列表，点中一行时回调 IOnItemSelectListener.onItemClick(位置) 并关闭
 */
public class SpinnerPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private SpinerAdapter mAdapter;
	private SpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinnerPopupWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and touchable outside lets the back key or a tap outside close the
		// window. On older Android versions outside touches are ignored unless a background
		// drawable is set, which the next line supplies.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
	}

	public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void setAdapter(SpinerAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissing first means the listener already sees the window closed and may open it
		// again.
		dismiss();
		if (mAdapter != null) {
			// 记住选中的一行，下次弹出时高亮
			List<String> items = new ArrayList<String>();
			// Every adapter item is cast to String, so an adapter holding other types throws
			// ClassCastException here.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				items.add((String) mAdapter.getItem(i));
			}
			// Picking row 2 of ["A","B","C"] calls refreshData(["A","B","C"], 2) with a new list
			// built from the adapter's own items.
			mAdapter.refreshData(items, pos);
		}
		// The listener is optional; without one, a click only closes the window and updates the
		// adapter.
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
