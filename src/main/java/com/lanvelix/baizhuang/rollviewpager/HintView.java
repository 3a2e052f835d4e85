package com.lanvelix.baizhuang.rollviewpager;

/**
 * Lets the pager drive any page indicator through one contract.
 */
public  interface HintView {
	/**
	 * 初始化HintView
	 * 
	 * length  HintView数量
	 * position 默认选中项
	 */
	public void initView(int length, int position);
	
	/**
	 * HintView切换
	 * 
	 * current 当前滑动到第几项
	 */
	public void setCurrent(int current);
}
