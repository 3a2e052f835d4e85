/*
 * Pager adapter whose pages are the given views themselves. Each page is added to the container
 * when it is created and removed when it is destroyed.
 */
package com.lanvelix.baizhuang.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 分页标签的ViewPager适配器，每页是一个已建好的View
 */
public class ProDetailTabAdapter extends PagerAdapter {

	private List<View> mViewList;

	public ProDetailTabAdapter(List<View> viewList) {
		this.mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This check holds because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
