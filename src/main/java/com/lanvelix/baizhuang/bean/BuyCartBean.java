/*
 * Mutable cart entry that can nest further BuyCartBean lists through cartList and list. It carries
 * UI state next to its data: the isSeled and isWarehouseSeled selection flags and a
 * CartListAdapter reference. Promotion data stay as raw org.json objects and arrays, which readers
 * must parse themselves.
 */
package com.lanvelix.baizhuang.bean;

import com.lanvelix.baizhuang.adapter.CartListAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyCartBean {
	public boolean isSeled;
	public double tax;//关税
	public  int id;
	public int limitBuyFlag;
	public int giftFlag;//赠品标识 0非赠品 1赠品
	public  List<BuyCartBean> cartList;
	public  List<BuyCartBean> list;
	public  JSONObject  promotionTag;
	public String zongji;//总计价格
	public  double saveMoney;//为您节约
	public   JSONArray  shoppingCartModel;
	public   JSONArray  promotionTags;
	public   JSONObject  promotionCart;
	public   int goodsId;
	public  String lack;// 缺货中描述
	public   int stockStore;  //门店可购买商品数量
	public   int stock;  //可购买商品数量
	public   int proQuantity;//购物车商品数量
	public  int overseaFlag;   //直邮 1;
	public  int dutyFreeFlag;   //免税 2;
	public   String proUrl;
	public   String proTitle;
	public   int limitQty;
	public   long endTime;
	public  long beginTime;
	public  long nowTime;
	public  double proPrice;
	public  int dropFlag;// 抽奖
	public int  couponFlag;//优惠券
			
  //针对重复商品的isSealed
	public    int promotionId;
   public    boolean isManZeng;
   
  //仓库使用
  public  int  shipWay; //供货方式
  public  String warehouseName;//仓库name
  public CartListAdapter adapter;
  /**
   * This is the only field given an explicit initial value, and that value is false, the same as
   * the Java default.
   */
  public boolean isWarehouseSeled = false;
  public int limitFlag;//限时购
  
  
		
  

}
