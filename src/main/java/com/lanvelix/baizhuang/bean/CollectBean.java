/*
 * Public-field holder for one listed goods item. Its prices are split across a String
 * b2cOriginalPrice, a double originalPrice and a boxed Double collect_price, and it also holds
 * stock counts and raw org.json country, label and promotion data.
 */
package com.lanvelix.baizhuang.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectBean {
	public int goodinfoId;
	public int timesId;
	public String collect_img;
	public String goodInfo;
	public String collect_title;
	public String all_message;
	public String footTime;
	public String b2cOriginalPrice;
	public String isStart;       // 时间戳
	public String copywritingText;//促销文字
	public double originalPrice;//原价
	/**
	 * This is a boxed Double, so it can be null, and unboxing a null into a double throws
	 * NullPointerException.
	 */
	public  Double collect_price;
	public  int overseaFlag;   //直邮 1;
	public  int dutyFreeFlag;   //免税 2;
	public int copywritingEnable;//促销文字是否启用 0否1是
	public  int limitBuyFlag; //限购标识
	public  int stock; //可购买商品数量
	public int limitStatus;//限时购标签
	public int sales;
	public  int stockAll;//总商品数量
	public  int virtualStock;
	public  int virtualStockAll;
	public JSONObject country;
	public JSONArray goodsLabels;
	public JSONArray promotionTags;
	public  String earnings;//预计赚
    public  int flag;// 标识
	public int footId;
	public  boolean isTimeTitle;//时间
	public   int dropFlag;// 抽奖
}
