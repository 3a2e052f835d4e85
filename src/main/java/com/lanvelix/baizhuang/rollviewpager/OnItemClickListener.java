/*
 * Callback interface that receives the integer position of a clicked item.
 */
package com.lanvelix.baizhuang.rollviewpager;

public interface OnItemClickListener {
	public void onItemClick(int position);
}
