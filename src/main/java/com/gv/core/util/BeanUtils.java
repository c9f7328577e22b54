/*
 * Reads every readable bean property into a map through Commons PropertyUtils and keeps each value
 * in its own type.
 */
package com.gv.core.util;

import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Bean工具类。
 */
public class BeanUtils {

	/**
	 * 得到bean的所有可读属性及其值（不含"class"），值保持原类型
	 * 
	 * @param bean
	 * @return 属性名到属性值的Map
	 */
	public static Map describe(Object bean) {
		try {
			Map map = PropertyUtils.describe(bean);
			// Drops the getClass entry, so only real properties remain.
			map.remove("class");
			return map;
		} catch (Exception e) {
			throw new IllegalArgumentException("读取bean属性出错: " + e.getMessage(), e);
		}
	}
}
