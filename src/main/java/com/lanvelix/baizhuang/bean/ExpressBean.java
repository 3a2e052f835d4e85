/*
 * Public-field holder for one express entry: a time string and a message.
 */
package com.lanvelix.baizhuang.bean;

public class ExpressBean {
	public String time;
	public String message;
}
