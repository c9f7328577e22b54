/*
 * Example employee entity with an id, name, age and a reference to its Dept. The full constructor
 * leaves id null until the DAO's save assigns one.
 */
package com.gv.core.example;

import com.gv.core.datastructure.impl.BasePo;

/**
 * 示例实体：员工，多对一关联部门
 */
public class Emp extends BasePo {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private Integer age;

	private Dept dept;

	public Emp() {
	}

	public Emp(String name, Integer age, Dept dept) {
		this.name = name;
		this.age = age;
		this.dept = dept;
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

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Dept getDept() {
		return dept;
	}

	public void setDept(Dept dept) {
		this.dept = dept;
	}

	/**
	 * Prints the id, name and age but not the dept, so printing an employee never reads its
	 * department.
	 */
	public String toString() {
		return "Emp[" + id + ", " + name + ", " + age + "]";
	}
}
