package com.melvavia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvavia.fragments.CompletionFragment;
import com.melvavia.fragments.MyPiviFragment;
import com.melvavia.fragments.PiviByProgressFragment;
import com.melvavia.fragments.TimelineFragment;

/**
 * FragmentStatePagerAdapter calls getItem for a new fragment whenever it needs a page. It may
 * destroy off-screen fragments, keeping only their saved state.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	// Declare the number of ViewPager pages
	int TabCount;

	public TabsPagerAdapter(FragmentManager fm, int CountTabs) {
		super(fm);
		this.TabCount = CountTabs;
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			MyPiviFragment fragment0 = new MyPiviFragment();
			return fragment0;
		case 1:
			PiviByProgressFragment fragment1 = new PiviByProgressFragment();
			return fragment1;
		case 2:
			CompletionFragment fragment2 = new CompletionFragment();
			return fragment2;
		case 3:
			TimelineFragment fragment3 = new TimelineFragment();
			return fragment3;

		}
		// Only indexes 0 to 3 yield a fragment; any other index returns null. The count passed in
		// is expected to stay within 4.
		return null;
	}

	@Override
	public int getCount() {
		return TabCount;
	}
}
