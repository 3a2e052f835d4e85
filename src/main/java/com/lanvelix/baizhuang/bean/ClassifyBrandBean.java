/*
 * Public-field holder for one brand, with its id, name, image URL and two pinyin forms.
 */
package com.lanvelix.baizhuang.bean;

public class ClassifyBrandBean {
	public int brandId;
	public String brandName;
	public String brnadImgUrl;
	public String pinyin;				//拼音
	public String Fpinyin;	        	//拼音首字母
}
