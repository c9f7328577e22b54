/*
 * Abstract serializable base type that every persistent entity here extends.
 */
package com.gv.core.datastructure.impl;

import java.io.Serializable;

/**
 * 持久化对象的基类，所有实体对象均继承此类。
 */
public abstract class BasePo implements Serializable {

	private static final long serialVersionUID = 1L;
}
