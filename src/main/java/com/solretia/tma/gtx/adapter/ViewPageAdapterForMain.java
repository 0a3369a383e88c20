/*
 * Feeds a ViewPager from a fixed list of prebuilt Views and uses each View itself as the page key,
 * so attaching and detaching a page is just adding and removing that View.
 */
package com.solretia.tma.gtx.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页轮播图、引导页的ViewPager适配器：每一页是集合中的一个View
 */
public class ViewPageAdapterForMain extends PagerAdapter {

	private ArrayList<View> list_view;

	public ViewPageAdapterForMain(ArrayList<View> list_view) {
		this.list_view = list_view;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty pager.
		return list_view == null ? 0 : list_view.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list_view.get(position);
		// 同一个View只能有一个父容器
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// The detach above must come first, since addView fails for a View that already has a
		// parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
