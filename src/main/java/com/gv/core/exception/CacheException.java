/*
 * Unchecked, message-only exception that the cache manager throws when a server operation fails.
 */
package com.gv.core.exception;

/**
 * 缓存异常，缓存服务器访问出错时抛出。
 */
public class CacheException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CacheException(String message) {
		super(message);
	}
}
