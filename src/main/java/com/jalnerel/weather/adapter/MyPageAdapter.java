/*
 * Feeds a ViewPager from a list of page views owned by the caller. instantiateItem attaches the
 * view at a position and returns that view as its key. isViewFromObject then matches the key by
 * identity, and destroyItem detaches the view.
 */
package com.jalnerel.weather.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器，一个城市一页。
 */
public class MyPageAdapter extends PagerAdapter {
	private List<View> viewList;

	public MyPageAdapter(Context context, List<View> viewList) {
		// The list is held by reference, so the caller's additions and removals show after
		// notifyDataSetChanged.
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Pages are added and removed in the list itself, so every page is laid out again after
	 * notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
