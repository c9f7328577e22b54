/*
 * Condition that wraps a Hibernate criteria Order. It can only be built through asc or desc,
 * because the constructor is private. asOrders unwraps an array of them for use with criteria
 * queries.
 */
package com.gv.core.hibernate3;

import org.hibernate.criterion.Order;

/**
 * 排序条件
 */
public class OrderBy implements Condition {

	private Order order;

	private OrderBy(Order order) {
		this.order = order;
	}

	/**
	 * 按属性升序
	 * 
	 * @param field
	 * @return
	 */
	public static OrderBy asc(String field) {
		return new OrderBy(Order.asc(field));
	}

	/**
	 * 按属性降序
	 * 
	 * @param field
	 * @return
	 */
	public static OrderBy desc(String field) {
		return new OrderBy(Order.desc(field));
	}

	public Order getOrder() {
		return order;
	}

	/**
	 * 把OrderBy数组转换为Order数组
	 * 
	 * @param orderBys
	 * @return
	 */
	public static Order[] asOrders(OrderBy[] orderBys) {
		// A null array yields an empty Order array, so callers can pass no orderings at all.
		if (orderBys == null) {
			return new Order[0];
		}
		Order[] orders = new Order[orderBys.length];
		for (int i = 0; i < orderBys.length; i++) {
			orders[i] = orderBys[i].getOrder();
		}
		return orders;
	}
}
