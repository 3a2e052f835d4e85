/*
 * Public-field holder that mixes many kinds of content in one type: a banner, a ModelD goods
 * entry, a nested SearchBean list, a Bitmap, paging and click-state flags, long time values, and
 * raw JSONArray template, goods, banner and label data. Callers use only the fields their content
 * needs, and the rest keep Java defaults.
 */
package com.lanvelix.baizhuang.bean;

import android.graphics.Bitmap;

import java.util.List;

import org.json.JSONArray;

public class HomeNewsBean {
 
	public int templateId;
	public double ModelDPrice;
	public int ModelDId;
	/**
	 * A decoded Bitmap held here stays in memory for as long as this bean is referenced.
	 */
	public Bitmap imgBitmap;
	public String title;
	public JSONArray templates;
	public List<SearchBean> newsBeanReMaiList;
	public String imgUrl;//图片位置
	public String slogan;//banner标题的简介
	public String subTitle;//banner标题
	public  int page;    //页数
	public boolean isAddmore;//默认不可点击
	public  boolean isAddEvaImg;//判断添加图片是否可点击
	public  boolean isUpFinish;//判断文件是否上传成功
	public String ModelDTitle;
	public String ModelDImgUrl;
	public String isTitle;
	public boolean showMore;//是否显示查看更多
	public String templateNo;
	public String proDetailRealImgUrl;//晒图
	public  long beginTime;
	public  long endTime;
	public  long nowTime; 
	public int lastTimesFlag;
	public int iconType;
	public int timesId;
	public JSONArray goodsForD;  //楼层D中的商品数据
	public JSONArray bannerList;
	public JSONArray goodsLabels;

    public String backupImg;
}
