package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * A tag of a TagLayout: a TextView with a checked state, shown through state_checked in its
 * background and text colour selectors. Checking a tag that already sits in its layout unchecks
 * the other tags there.
 */
public class TagTextView extends TextView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private final TagLayout mTagLayout;
	private boolean mChecked;

	public TagTextView(Context context, TagLayout tagLayout) {
		super(context);
		mTagLayout = tagLayout;
	}

	@Override
	public void setChecked(boolean checked) {
		// The drawable state is only refreshed on a real change.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
		// This also runs when the tag was already checked, so re-checking it enforces the single
		// choice again. It only runs while the tag sits in its own layout.
		if (checked && mTagLayout != null && getParent() == mTagLayout) {
			mTagLayout.onTagChecked(this);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved, because mergeDrawableStates needs room for state_checked.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
