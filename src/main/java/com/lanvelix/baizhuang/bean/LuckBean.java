/*
 * Public-field holder for one luck entry. Counts are ints, the open and obtain times are Strings,
 * nowTime is a long and draw info is a raw JSONArray.
 */
package com.lanvelix.baizhuang.bean;

import org.json.JSONArray;

public class LuckBean {
	public String imgpath;
	public String title;
	public String subTitle;
	public String number;
	public int status;
	public String lastObtainTime;
	public int hasCount;
	public int joinCount;
	public String openTime;
	public JSONArray luckDrawInfos;
	public long nowTime;
	public  int id;
}
