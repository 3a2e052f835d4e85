package com.lanvelix.baizhuang.utils;

import java.util.List;

/**
 * One order with its goods lines.
 */
public class OrderStoreBeanOut {
	public int order_id; // 订单id
	public String order_num; // 订单编号
	public String order_trade_num; // 商品数量
	public int order_statue; // 订单状态
	public double order_total_money; // 订单总额
	public double order_weit_pay_monew; // 待付金额
	public String order_info; // 订单原始数据
	public String orderCode; // 提货码
	public int storeType;
	public int refundStatus; // 退款状态
	public String refundMoney; // 退款金额
	public int printFlag;
	public int saleAfterFlag; // 售后状态
	public String logisticsNo; // 物流单号
	public String realPay; // 实付
	public String orderCreateTime; // 下单时间
	public String earnings; // 收益
	public double earningsRatio; // 收益比例
	public List<OrderStoreBeanIn> trade_list; // 订单中的商品
}
