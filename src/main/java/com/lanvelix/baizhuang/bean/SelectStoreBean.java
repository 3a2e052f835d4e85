/*
 * Public-field holder for one store's image, name, address and phone, all Strings.
 */
package com.lanvelix.baizhuang.bean;

public class SelectStoreBean {

	public  String store_img;
	public  String store_name;
	public  String store_address;
	public  String store_phone;
}
