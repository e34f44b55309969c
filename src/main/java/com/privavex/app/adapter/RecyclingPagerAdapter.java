/*
 * Builds pager pages the way a list adapter builds rows. Each destroyed page's view goes onto a
 * stack, and the next instantiateItem pops it and hands it to getView as convertView. A pager
 * therefore creates only about as many views as it holds at once.
 */
package com.privavex.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter whose pages come from {@link #getView(int, View, ViewGroup)}, like a list adapter:
 * the view of a page that leaves the pager is kept and handed back as convertView for a later page.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ArrayList<View> recycled = new ArrayList<View>();

	/**
	 * Gives the view of the page at position; convertView is a removed page's view, or null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes the most recently removed view, or null when none is kept, and then getView must
		// create a new one.
		View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycled.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page's view itself as the key object.
		return view == object;
	}
}
