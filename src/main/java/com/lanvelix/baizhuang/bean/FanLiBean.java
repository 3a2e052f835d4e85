/*
 * Public-field holder for one FanLi record; amounts and times are Strings, while type,
 * incomeRecord and rebateStatus are ints.
 */
package com.lanvelix.baizhuang.bean;

public class FanLiBean {
	public int type;
	public int incomeRecord;
	public String orderCreateTime;  //下单时间
	public String outOrderNo;		//订单号
	public String content;		//文字描述
	public String value;		//收入
	public int rebateStatus;
	public String rebateValue;
	public String validTime;		//失效时间
    
}
