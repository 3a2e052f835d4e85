package com.lanvelix.baizhuang.utils;

import android.view.View;

/**
 * Click callback of the review-image grid (EvaluateImgAdapter): each view carries its list
 * position under R.id.tag_evaPosition.
 */
public interface EvaImgCallback {
	/** The delete button of an image cell was clicked. */
	void delete(View v);

	/** The "add" cell was clicked. */
	void add(View v);

	/** An image cell was clicked, to replace its image. */
	void change(View v);
}
