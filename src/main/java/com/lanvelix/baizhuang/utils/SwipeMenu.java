package com.lanvelix.baizhuang.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row reveals when swiped left, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
