/*
 * Plain data holder for one search result's price, title and image.
 */
package com.lanvelix.baizhuang.utils;

public class SearchResultTradeBean {
    public int trade_price;
    public String trade_title;
    //商品图标网址
    public String trade_img;
}
