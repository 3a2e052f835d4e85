package com.lanvelix.baizhuang.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row reveals when swiped left, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
