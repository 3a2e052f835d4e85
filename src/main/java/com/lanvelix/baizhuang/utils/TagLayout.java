package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The flow layout of tags: a ZLayout (left to right, wrapping to new rows). Among the TagTextViews
 * it holds, one checked by the user unchecks the others.
 */
public class TagLayout extends ZLayout {

	public TagLayout(Context context) {
		super(context);
	}

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 某个已在布局中的标签被选中时，取消其它标签的选中
	 */
	void onTagChecked(TagTextView checkedTag) {
		// Children that are not TagTextViews are left alone. The setChecked(false) calls do not
		// call back here, because only checking does.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != checkedTag && child instanceof TagTextView) {
				((TagTextView) child).setChecked(false);
			}
		}
	}
}
