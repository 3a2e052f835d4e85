package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wrapping row layout of the search screen's history and hot words: a ZLayout, whose children
 * are added with MarginLayoutParams.
 */
public class FlowLayout extends ZLayout {

    /**
     * The only constructor is the two-argument one that layout inflation calls.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
