/*
 * Public-field holder pairing a second class id with its name.
 */
package com.lanvelix.baizhuang.bean;

public class SecondClassBean {	
	public int second_class_id;
	public String second_class_name;
}
