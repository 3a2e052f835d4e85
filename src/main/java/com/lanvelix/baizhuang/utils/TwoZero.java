/*
 * Holds a double as a BigDecimal and formats it with one decimal, rounding away from zero: 2.31
 * gives 2.4, -1.21 gives -1.3.
 */
package com.lanvelix.baizhuang.utils;

import java.math.BigDecimal;

public class TwoZero {
	private BigDecimal price; //定义价格

	public TwoZero(double proPrice){
		price = java.math.BigDecimal.valueOf(proPrice);
	}
	
//保留一位小数，向远离零的方向舍入
	public String SaveTwoZero(){
		int scale = 1; //精度
		BigDecimal valueAll = price.setScale(scale, BigDecimal.ROUND_UP);  
		return valueAll + "";
	}

}
