package com.lanvelix.baizhuang.utils;

import android.view.View;

/**
 * Click callback of the flash-sale goods list (LimitProAdapter): the view carries its list
 * position under R.id.tag_cartPosition.
 */
public interface LimitCallback {
	/** The "remind me when the sale starts" button of a row was clicked. */
	void kaiqiangTip(View v);
}
