/*
 * Public-field holder for one coupon card: text, valid time, used flag and a double savePercent.
 */
package com.lanvelix.baizhuang.bean;

public class CouponCardBean {
	public int id;
	public String content;//文字说明
	public String validTime;
	public boolean isUsed;
	public double savePercent;//折扣力度
}
