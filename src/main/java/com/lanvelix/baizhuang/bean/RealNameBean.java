/*
 * Public-field holder for one real name record; is_default is an int flag, not a boolean.
 */
package com.lanvelix.baizhuang.bean;

public class RealNameBean {
	public String real_name_allInfo;		//要展示的信息
	public int is_default;		//是不是默认
	public int real_name_id;	//实名认证信息的id
	public String name;
	public String card_num;
}
