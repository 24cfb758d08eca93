/*
 * Pager adapter backed by a list of ready-made views, where each page's key object is the View
 * itself. isViewFromObject therefore compares by identity. getItemPosition returns a view's
 * current index, or POSITION_NONE once it is gone, which makes the pager drop that page. Adding
 * only changes the list, while removal goes through a ViewPager so the adapter can be reset.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views = new ArrayList<>();

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public int addView(View v) {
		return addView(v, views.size());
	}

	/**
	 * position must lie between 0 and the current count, and views at or after it shift one place
	 * right.
	 */
	public int addView(View v, int position) {
		views.add(position, v);
		return position;
	}

	public int removeView(ViewPager pager, View v) {
		return removeView(pager, views.indexOf(v));
	}

	/**
	 * Returns the removed index, and later pages move down by one.
	 */
	public int removeView(ViewPager pager, int position) {
		// Detach the adapter so the pager drops its views, remove the view
		// from "views", then attach the adapter again.
		pager.setAdapter(null);
		views.remove(position);
		pager.setAdapter(this);
		return position;
	}

	public View getView(int position) {
		return views.get(position);
	}

}
