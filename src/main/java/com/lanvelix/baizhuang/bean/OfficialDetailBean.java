/*
 * Public-field holder for one goods item. It keeps trade_price and originalPrice as doubles but
 * b2cOriginalPrice as a String, and holds country, labels and promotion tags as raw org.json
 * values. Its fields largely match SearchBean under different names.
 */
package com.lanvelix.baizhuang.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialDetailBean {
	public int trade_id;
	public int copywritingEnable;//官方优惠是否启用  0否 1是
	public int stock; //商品剩余库存
	public double trade_price;
	public double originalPrice;//原价
	public  int overseaFlag;   //直邮 1;
	public  int dutyFreeFlag;   //免税 2;
	public  int limitBuyFlag; //限购标识
	public String trade_img;
	public  String trade_title;
	public  String b2cOriginalPrice;
	public JSONArray goodsLabels;
	public JSONObject country;
	public JSONArray promotionTags;
    public String copywritingText;
    public int limitStatus;//限时购标签
}
