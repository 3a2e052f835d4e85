/*
 * One account menu row: UserItemAdapter matches itemName exactly to choose the icon and action,
 * and shows itemBubble as a badge when it is not empty.
 */
package com.lanvelix.baizhuang.bean;

public class UserItemBean {
	public String itemName;				//名称
	public String itemBubble;			//气泡里面的信息
}
