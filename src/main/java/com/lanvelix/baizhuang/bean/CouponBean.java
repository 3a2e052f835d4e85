/*
 * Public-field holder for one coupon. Its amount is kept as a String, it has separate id and
 * coupon_id fields, and it holds used and unused counts.
 */
package com.lanvelix.baizhuang.bean;

public class CouponBean {
	public int id;
    public String name;
    public String validTime;
    public String invalidTime;
    public String money;
    public String description;
    public int coupon_id;
    public int not_used_num;
    public int used_num;
  //可用于判定点击优惠券弹框还是弹出优惠码
    public int pointer;
    public String stamper;
    public int flag;  //可使用或不可使用
    public String condition;//使用条件
    public int type;//优惠券类型

}
