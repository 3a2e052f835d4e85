package com.lanvelix.baizhuang.utils;

/**
 * One official message, as MessageOfficialAdapter shows it. type picks the row: 0 news, 1 goods,
 * 2 coupon, 4 push-hand message, others points. linkType says where a tap goes: 1 article,
 * 2 goods (goodsId), 3 custom page.
 */
public class MessageOfficialBean {
	public int message_id;			//消息id
	public int type;				//消息类型
	public int linkType;			//跳转类型
	public int goodsId;				//商品id
	public int pushMsgType;			//推手消息类型
	public String title;			//标题
	public String subTitle;			//副标题（优惠券名）
	public String introduce;		//简介
	public String text;				//文字内容
	public String imgUrl;			//图片地址
	public String time;				//发送时间
	public String endTime;			//失效时间 yyyy-MM-dd HH:mm:ss
	public String priceAppLimit;	//活动价
	public String originalPrice;	//原价
}
