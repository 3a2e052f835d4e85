/*
 * Public-field holder for one city record, tied to a province by province_code.
 */
package com.lanvelix.baizhuang.bean;

public class CityBean {
	public int id;
	public String name;				//城市名字
	public String code;				//城市编码
	public String province_code;	//所属省份编码
}
