/*
 * Public-field holder for one goods entry. Price is a double but b2cOriginalPrice is a String, and
 * it carries several int flags plus raw JSONArray promotion and label data.
 */
package com.lanvelix.baizhuang.bean;

import org.json.JSONArray;

public class NewsBean {
	public String newsIconUrl;
	public  int goodId;
	public  String newsTitle;
	public  String all_message;
	public String b2cOriginalPrice;
	public  double price;
	public  int overseaFlag;   //直邮 1;
	public  int dutyFreeFlag;   //免税 2;
	public  String copywritingText;
	public  int stock; //可购买商品数量
	public int copywritingEnable;
	public int limitBuyFlag;  //限购标识
	public  JSONArray promotionTags;
	public  JSONArray goodsLabels;
	public   int dropFlag;// 抽奖
}
