/*
 * Hands a ViewPager fragments from a list held by reference: the page count is the list size and
 * page n is element n, so list order sets page order.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Feeds a fixed list of fragments to a ViewPager.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	List<Fragment> list;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
