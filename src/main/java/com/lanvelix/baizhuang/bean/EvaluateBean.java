/*
 * Public-field holder for one goods line to evaluate; goodPrice is a boxed Double and may be null.
 */
package com.lanvelix.baizhuang.bean;

public class EvaluateBean {
	public  String trade_title;
	public  int goodinfoId;
	public  String trade_img;
	public  Double goodPrice;  //商品单价
	public  int quantity;
	
}
