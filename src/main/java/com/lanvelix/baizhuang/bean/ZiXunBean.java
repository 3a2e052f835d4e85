package com.lanvelix.baizhuang.bean;

/**
 * News list entry. The id is passed to the detail screen as "zixun_id".
 */
public class ZiXunBean {
	public int id;				//资讯的id
	public String imgUrl;		//资讯封面的url
	public String title;		//资讯标题
	public String subTitle;		//资讯简介
	public String time;			//资讯发布时间

}
