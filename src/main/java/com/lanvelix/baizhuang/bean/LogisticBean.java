/*
 * Public-field holder for one logistics entry. It has both an int status and a String statue, and
 * orderId is a String here.
 */
package com.lanvelix.baizhuang.bean;

public class LogisticBean {
	public  int dealType;//物流类型
	public int status;
	public String tradeImg;
	public String logisticNum;
	public String orderId;
	public String tradeTitle;
	public String carrier;
	public String refundMoney;
	public String statue;
	public String remark;
	public String time;
}
