/*
 * Serves a fixed list of fragments to a ViewPager by position. The list is held by reference, so
 * later changes to it are visible through this adapter.
 */
package com.solretia.tma.gtx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的运单：每个分类一页（OrderListFragment）
 */
public class OrderListFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public OrderListFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so getItem is never called on it.
		return fragments == null ? 0 : fragments.size();
	}
}
