/*
 * A fragment pager adapter that installs itself on the given ViewPager as both adapter and
 * page-change listener when constructed. Pages come from a list that addPage extends. Because
 * getItemPosition keeps only the shown fragment, each notifyDataSetChanged makes the pager rebuild
 * every other page. removePages empties the list and detaches the adapter from the pager.
 */
package com.solretia.tma.gtx.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NewViewPagerAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ViewPager mPager;

	public NewViewPagerAdapter(FragmentManager fm, ViewPager mPager) {
		super(fm);
		this.mPager = mPager;
		// Field initializers have already run here, so the pager starts with an empty list and
		// zero pages.
		this.mPager.setAdapter(this);
		this.mPager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	private int currentPos;
	private Fragment mPrimaryItem;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Remembers the fragment the pager is displaying; getItemPosition compares against it by
		// identity.
		mPrimaryItem = ((Fragment) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// With three pages and page 1 shown, pages 0 and 2 report POSITION_NONE and are recreated
		// through getItem, while page 1 stays.
		if (object == mPrimaryItem) {
			return POSITION_UNCHANGED;
		} else {
			return POSITION_NONE;
		}
	}

	public void addPage(Fragment fragment) {
		mFragments.add(fragment);
		notifyDataSetChanged();
	}

	public void removePages() {
		this.mPager.removeAllViews();
		mFragments.clear();
		// After this the pager has no adapter until one is set again.
		this.mPager.setAdapter(null);
	}
}
