package com.lanvelix.baizhuang.utils;

import android.view.View;

/**
 * Receives the clicks on an order row's action views; the view's tags tell the action apart.
 */
public interface OrderCallback {
	public void click(View v);
}
