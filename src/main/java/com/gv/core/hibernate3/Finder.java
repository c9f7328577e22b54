/*
 * Holds an HQL string with its named parameters and derives a row-count query from it. setParam
 * collects values, and setParamsToQuery copies them onto a Hibernate Query. The count HQL keeps
 * everything from the first whole word from up to the last order by.
 */
package com.gv.core.hibernate3;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Query;

/**
 * HQL查询器：保存原始HQL及其命名参数，并生成统计总行数的HQL。
 */
public class Finder {

	private static final Pattern FROM = Pattern.compile("\\bfrom\\b",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern ORDER_BY = Pattern.compile(
			"\\border\\s+by\\b", Pattern.CASE_INSENSITIVE);

	private String hql;

	/**
	 * Insertion-ordered, so parameters are applied in the order they were set; setting a name
	 * again replaces its value.
	 */
	private Map<String, Object> params = new LinkedHashMap<String, Object>();

	public Finder(String hql) {
		this.hql = hql;
	}

	/**
	 * 设置命名参数（:name）的值
	 * 
	 * @param name
	 * @param value
	 */
	public void setParam(String name, Object value) {
		params.put(name, value);
	}

	public String getOrigHql() {
		return hql;
	}

	/**
	 * 得到统计总行数的HQL：去掉select部分及末尾的order by
	 * 
	 * @return
	 */
	public String getRowCountHql() {
		Matcher from = FROM.matcher(hql);
		String rest = from.find() ? hql.substring(from.start()) : hql;
		Matcher orderBy = ORDER_BY.matcher(rest);
		int end = -1;
		// Only the last match is kept, so just the final order by is cut: "select e from Emp e
		// where e.dept = :dept order by e.age desc" becomes "select count(*) from Emp e where
		// e.dept = :dept ".
		while (orderBy.find()) {
			end = orderBy.start();
		}
		if (end >= 0) {
			rest = rest.substring(0, end);
		}
		return "select count(*) " + rest;
	}

	/**
	 * 把命名参数设置到query中
	 * 
	 * @param query
	 */
	public void setParamsToQuery(Query query) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			query.setParameter(entry.getKey(), entry.getValue());
		}
	}
}
