package com.lanvelix.baizhuang.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter for RollPagerView: subclasses give the page count and make each page's view.
 */
public abstract class StaticPagerAdapter extends PagerAdapter {

	/**
	 * The view of the page at position; it is added to container by the adapter.
	 */
	public abstract View getView(ViewGroup container, int position);

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added. If the page comes back, getView is called
		// for it again.
		container.removeView((View) object);
	}
}
