/*
 * Supplies five fixed pages to a view pager, and their titles and icons to a PagerSlidingTabStrip.
 * Each TabModel holds a string id, a drawable id, a fragment and a tag. A page's position is its
 * index in TABS, from messages at 0 to the other page at 4.
 */
package com.belderen.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.belderen.R;
import com.belderen.fragments.DialerFragment;
import com.belderen.fragments.MessageListFragment;
import com.belderen.fragments.OtherFragment;
import com.belderen.fragments.RegistroFragment;
import com.belderen.fragments.RubricaFragment;
import com.belderen.models.TabModel;

public class TabsPageAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TextAndIconTabProvider {

	/**
	 * The fragments are created once per adapter instance, so getItem returns the same instance
	 * every time for a given position.
	 */
	private final TabModel[] TABS = {
			new TabModel(R.string.tab_messaggi,
					R.drawable.tab__messaggi,
					new MessageListFragment(), 
					"messaggi"),
			new TabModel(R.string.tab_registro,
					R.drawable.tab__registro,
					new RegistroFragment(), 
					"registro"),
			new TabModel(R.string.tab_rubrica,
					R.drawable.tab__rubrica,
					new RubricaFragment(), 
					"rubrica"),
			new TabModel(R.string.tab_tastiera,
					R.drawable.tab__tastiera,
					new DialerFragment(), 
					"tastiera"),
			new TabModel(R.string.tab_altro,
					R.drawable.tab__altro,
					new OtherFragment(), 
					"altro"),
	};

	public TabsPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return TABS.length;
	}

	@Override
	public Fragment getItem(int position) {
		return TABS[position].getFragment();
	}

	/**
	 * The tab strip calls this and getPageTitleResId to draw each tab's icon and title.
	 */
	@Override
	public int getPageIconResId(int position) {
		return TABS[position].getDrawableResId();
	}

	@Override
	public int getPageTitleResId(int position) {
		return TABS[position].getTitleResId();
	}

}
