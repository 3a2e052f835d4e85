package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search history list: a list that shows every row at full height inside the search page's
 * scroll view, as WrapListView does.
 */
public class MyListView extends WrapListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
