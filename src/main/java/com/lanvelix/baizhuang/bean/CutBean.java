/*
 * Public-field holder for one cut price record. Most values, including ids and amounts, are
 * Strings, while endTime is a long and user is a raw JSONObject.
 */
package com.lanvelix.baizhuang.bean;

import org.json.JSONObject;

public class CutBean {
	
	public int cutPriceWinStatus;//是否砍价成功
	
    public String goodsId;		//商品id
    
    public String inId;			//发起砍价时生成的数据id
    
    public String saveNum;		//已节省金额
    
    public String title;
    
    public String image;
    
    public String cutPrice;
    
    public String userName;
    
    public String remainingCutPrice;
    
    public String joinActivite;
    
    public String userImage;
    
    public String imgpath;//图片
    
    public String time;
    
    public String modifyTime;
    
	public  JSONObject user;
	
	public String nickname;
    
    /**
     * This is a long, unlike the String time and modifyTime fields, so it can be compared
     * numerically without parsing.
     */
    public long endTime;//结束时间
    
    public String cutUserId; 	//砍价人id
    
    public String cutGoodsValue;//砍价商品现价
    
}
