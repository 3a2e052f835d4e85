/*
 * Public-field holder for one province record with its id, name and code.
 */
package com.lanvelix.baizhuang.bean;

public class ProvinceBean {
	public int id;
	public String province;			//省名
	public String code;				//省编码
}
