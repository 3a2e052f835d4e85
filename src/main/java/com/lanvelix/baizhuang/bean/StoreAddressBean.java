/*
 * Same four store fields as SelectStoreBean, plus an int is_default flag.
 */
package com.lanvelix.baizhuang.bean;

public  class StoreAddressBean {
	public String store_img;
	public String store_name;
	public String store_address;
	public String store_phone;
	public int is_default;

}
