package com.lanvelix.baizhuang.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the first-run walkthrough: the same pager over ready-made views as the tab screens'.
 */
public class AdPagerAdapter extends ProDetailTabAdapter {

	/**
	 * Each view here becomes one page; a View has one parent, so a view must not appear twice in
	 * the list.
	 */
	public AdPagerAdapter(List<View> viewList) {
		super(viewList);
	}
}
