package com.melvavia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments; the list order gives the page positions.
 */
public class ViewPagerAdapder extends FragmentPagerAdapter {
	private List<Fragment> listData = null;

	public ViewPagerAdapder(FragmentManager fm, List<Fragment> listData) {
		super(fm);
		this.listData = listData;
	}

	@Override
	public Fragment getItem(int position) {
		return listData.get(position);
	}

	@Override
	public int getCount() {
		return listData.size();
	}
}
