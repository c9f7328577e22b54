/*
 * Condition that names a property which must be null when isNull is true, or must not be null when
 * isNull is false.
 */
package com.gv.core.hibernate3;

/**
 * 空值条件：字段为空（isNull为true）或不为空（isNull为false）
 */
public class Nullable implements Condition {

	private String field;

	private boolean isNull;

	public Nullable(String field, boolean isNull) {
		this.field = field;
		this.isNull = isNull;
	}

	public String getField() {
		return field;
	}

	public boolean isNull() {
		return isNull;
	}
}
