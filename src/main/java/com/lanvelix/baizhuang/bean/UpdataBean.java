/*
 * Public-field holder wrapping a single news string.
 */
package com.lanvelix.baizhuang.bean;

public class UpdataBean {
	public String news;
}
