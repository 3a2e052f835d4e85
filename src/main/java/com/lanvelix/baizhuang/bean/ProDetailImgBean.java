/*
 * Public-field holder wrapping a single image URL string.
 */
package com.lanvelix.baizhuang.bean;

public class ProDetailImgBean {
	public String imgUrl;
}
