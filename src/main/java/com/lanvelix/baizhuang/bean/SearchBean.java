/*
 * Public-field holder for one search result goods item. It holds ids, title, image, brand, double
 * prices except the String b2cOriginalPrice, several int flags and stock, with country, labels and
 * promotion tags as raw org.json values.
 */
package com.lanvelix.baizhuang.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBean {
	public int trade_id;
	public String tradeTitle;
	public  String all_message;
	public  double originalPrice;//原价
	public  String tradeImg;
	public int limitStatus;//限时购标签
	public double price;//价格
	public int brand_id;
	public String brand;
	public  int overseaFlag;   //直邮 1;
	public  int dutyFreeFlag;   //免税 2;
	public int copywritingEnable;//官方优惠是否启用  0否 1是
	public  int limitBuyFlag; //限购标识
	public  int dropFlag;// 抽奖
    public int stock;  
    public String b2cOriginalPrice;
    public  String copywritingText;
    public JSONObject  country;//总部的信息
    public JSONArray	goodsLabels;//自有标签
    public JSONArray promotionTags;

}
