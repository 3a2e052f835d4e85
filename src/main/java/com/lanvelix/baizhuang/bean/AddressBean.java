package com.lanvelix.baizhuang.bean;

/**
 * Holds one shipping address record.
 */
public class AddressBean {
	public String name;			//收货人的姓名
	public String phone;		//电话
	public String postcode;		//邮编
	public String province;		//省市
	public String city;			//市
	public String county;		//县
	public String detail;		//详细地址
	/**
	 * 0 means default and 1 means not default, which is the opposite of the usual boolean sense.
	 */
	public int isDefault;	//是否默认地址(0默认，1不默认)
	public int id;
}
