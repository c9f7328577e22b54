/*
 * Wraps a bean whose properties are copied onto a persistent object. isUpdate approves only
 * non-null values, so null properties keep their stored values.
 */
package com.gv.core.hibernate3;

/**
 * 更新对象：指定bean的哪些属性复制到持久化对象中。
 * 
 * 默认规则：值不为null的属性才更新，未设置的属性保持数据库中的值。
 */
public class Updater {

	private Object bean;

	private Updater(Object bean) {
		this.bean = bean;
	}

	/**
	 * 按默认规则创建Updater
	 * 
	 * @param bean
	 * @return
	 */
	public static Updater create(Object bean) {
		return new Updater(bean);
	}

	public Object getBean() {
		return bean;
	}

	/**
	 * 属性是否需要更新
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public boolean isUpdate(String name, Object value) {
		return value != null;
	}
}
