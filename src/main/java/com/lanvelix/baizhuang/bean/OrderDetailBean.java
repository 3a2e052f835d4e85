/*
 * Public-field holder for one order line; goodinfoId is a String here and canSaleAfter is a
 * boolean.
 */
package com.lanvelix.baizhuang.bean;

public class OrderDetailBean {
	public String proTitle;
	public  String proUrl;
	public  String warehouseName;
	public  String goodData;
	public  double proPrice;
	public  int proQuantity;
	public  String goodinfoId;
	public  boolean canSaleAfter;
}
