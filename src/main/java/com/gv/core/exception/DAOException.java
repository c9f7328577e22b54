/*
 * Unchecked exception for data access failures, built from a message alone or from a message plus
 * its underlying cause.
 */
package com.gv.core.exception;

/**
 * 数据访问异常，DAO层的各种错误均包装为此异常。
 */
public class DAOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
