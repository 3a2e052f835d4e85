package com.lanvelix.baizhuang.utils;

/**
 * One goods line of an order.
 */
public class OrderStoreBeanIn {
	public String trade_img; // 商品图片
	public int trade_num; // 商品数量
	public double trade_price; // 商品价格
	public String trade_title; // 商品标题
}
