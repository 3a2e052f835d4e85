/*
 * Public-field holder for one order goods line: title, image, price, count, activity flag and
 * warehouse name.
 */
package com.lanvelix.baizhuang.bean;

public class ConfirmOrderByselfBean {
	 public String trade_title;
     public String trade_img;
     public double trade_price;
     public int trade_num;
     public int isActivity;
     public  String warehouseName;
}
