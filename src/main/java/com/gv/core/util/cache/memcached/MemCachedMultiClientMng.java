package com.gv.core.util.cache.memcached;

import com.gv.core.exception.CacheException;

import java.util.List;
import java.util.Map;

/**
 * 多memcached缓存管理：同一份数据写入每台缓存服务器，读取时一台不可用则读下一台。
 */
public interface MemCachedMultiClientMng {

	/**
	 * 检查缓存服务器的连接，errorResult中追加连接异常的主机名
	 * 
	 * @return true所有连接正常,false有一个连接异常
	 */
	Boolean checkConnection(List errorResult) throws CacheException;

	/**
	 * 检查缓存服务器的连接，resultMap<主机名,连接状态>
	 * 
	 * @return true所有连接正常,false有一个连接异常
	 */
	Boolean checkConnection(Map resultMap, List errorResult)
			throws CacheException;

	/**
	 * 清空所有缓存服务器
	 */
	void clear() throws CacheException;

	/**
	 * 按key取对象，依次从各缓存服务器读取
	 */
	Object get(String key) throws CacheException;

	/**
	 * 按key取对象，优先从期望的主机读取
	 */
	Object get(String key, String host) throws CacheException;

	/**
	 * 从所有缓存服务器删除key
	 */
	void remove(String key) throws CacheException;

	/**
	 * 向所有缓存服务器写入对象，不过期
	 */
	void set(String key, Object obj) throws CacheException;

	/**
	 * 向所有缓存服务器写入对象，expireTime秒后过期
	 */
	void set(String key, Object obj, int expireTime) throws CacheException;
}
