/*
 * Public-field holder for one county record, tied to its city by city_code.
 */
package com.lanvelix.baizhuang.bean;

public class CountyBean {
	public int id;
	public String name;				//县名字
	public String code;				//县编码
	public String city_code;		//所属city编码

}
