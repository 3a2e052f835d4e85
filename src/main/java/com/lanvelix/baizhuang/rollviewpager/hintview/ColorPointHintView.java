/*
 * Builds one dot a page in initView and recolours them in setCurrent, which RollPagerView calls on
 * each page change; the dots are laid out in a centred horizontal row.
 */
package com.lanvelix.baizhuang.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvelix.baizhuang.rollviewpager.HintView;

/**
 * A row of round dots, one a page: the current page's dot in the focus colour, the others in the
 * normal colour.
 */
public class ColorPointHintView extends LinearLayout implements HintView {

	private final int focusColor;
	private final int normalColor;
	private final int dotSize;
	private final int dotMargin;

	public ColorPointHintView(Context context, int focusColor, int normalColor) {
		super(context);
		this.focusColor = focusColor;
		this.normalColor = normalColor;
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 a dot is 12 px wide and has 6 px on each side.
		dotSize = Math.round(6 * density);
		dotMargin = Math.round(3 * density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void initView(int length, int position) {
		// Clears the old dots so calling initView again, as on a new adapter, does not add to
		// them.
		removeAllViews();
		for (int i = 0; i < length; i++) {
			View dot = new View(getContext());
			// Each dot gets its own drawable, so setColor on one dot leaves the others unchanged.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackground(shape);
			LayoutParams lp = new LayoutParams(dotSize, dotSize);
			lp.setMargins(dotMargin, 0, dotMargin, 0);
			addView(dot, lp);
		}
		// Dots start with no colour; this call gives them focus or normal colours.
		setCurrent(position);
	}

	@Override
	public void setCurrent(int current) {
		// A current index outside 0..count-1 leaves every dot in the normal colour.
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable shape = (GradientDrawable) getChildAt(i).getBackground();
			shape.setColor(i == current ? focusColor : normalColor);
		}
	}
}
