/*
 * Public-field holder for one extract order; every value except orderId is kept as a String.
 */
package com.lanvelix.baizhuang.bean;

public class ExtractBean {
	public int orderId;
	public String tradeImg;
	public String tradeTitle;
	public String payWay;
	public String statue;
	public String validity;//提货有效期
	public String time;  //购买时间
}
