/*
 * Example department entity with a Long id and a name. The name constructor leaves id null until
 * the DAO's save assigns one.
 */
package com.gv.core.example;

import com.gv.core.datastructure.impl.BasePo;

/**
 * 示例实体：部门
 */
public class Dept extends BasePo {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	public Dept() {
	}

	public Dept(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
