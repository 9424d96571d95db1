/*
 * Maps ViewPager positions to the four tab fragments, creating a new fragment instance for each
 * position the pager asks for.
 */
package com.melvavia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvavia.fragments.CompletionFragment;
import com.melvavia.fragments.MyPiviFragment;
import com.melvavia.fragments.PiviByProgressFragment;
import com.melvavia.fragments.TimelineFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	// Declare the number of ViewPager pages
	int TabCount;

	public TabsPagerAdapter(FragmentManager fm, int CountTabs) {
		super(fm);
		this.TabCount = CountTabs;
	}

	@Override
	public Fragment getItem(int index) {
		// Indices 0 to 3 are the only ones with a fragment, and any other index returns null, so
		// CountTabs must not exceed 4.
		switch (index) {
		case 0:
			return new MyPiviFragment();
		case 1:
			return new PiviByProgressFragment();
		case 2:
			return new CompletionFragment();
		case 3:
			return new TimelineFragment();

		}
		return null;
	}

	@Override
	public int getCount() {
		return TabCount;
	}
}
