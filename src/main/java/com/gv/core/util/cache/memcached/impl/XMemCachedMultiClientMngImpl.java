/*
 * Keeps one xmemcached client per comma-separated entry in hosts and sends every write, delete and
 * flush to all of them, so a read can fall back to another server. init must run before any other
 * method, because every operation walks the client array that init builds. Each operation keeps
 * going after a server throws, keeps only the last failure as a CacheException, and rethrows it
 * once every client has been tried. checkConnection pairs clients with hostName entries by
 * position.
 */
package com.gv.core.util.cache.memcached.impl;

import com.gv.core.exception.CacheException;
import com.gv.core.util.cache.memcached.MemCachedMultiClientMng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XMemCachedMultiClientMngImpl 多memcached缓存管理
 * 
 * 本类用于缓存重要数据准备的,要求多个缓存的数据都必须一致,和单个缓存堵塞对应用有较大影响的地方
 * 多个缓存的情况下,一个缓存堵塞或者死机不会影响到其他缓存的工作
 */
public class XMemCachedMultiClientMngImpl implements MemCachedMultiClientMng {

	private static final Log logger = LogFactory.getLog(XMemCachedMultiClientMngImpl.class);
	
	/**
	 * Filled by init with one client per hosts entry, in the same order, and null until then.
	 */
	private MemcachedClient[] memcachedClient;

	private String name;
	
	//hosts 对应多个 memcached 的IP地址用,分割开
	private String hosts;
	
	// hostName 对应IP(hosts)对应的主机名,用,分割
	private String hostName;
	
	public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
	
	public void setHosts(String hosts) {
		this.hosts = hosts;
	}

	public String getHosts() {
		return hosts;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * 执行初始化，建立缓存连接
	 *
	 * @return void
	 */
	public void init() throws Exception {
		// Each entry goes to AddrUtil on its own, so "a:11211,b:11211" gives two separate clients
		// holding full copies, not one client spreading keys across two servers.
		String[] hostArray = hosts.split(",");
		memcachedClient = new MemcachedClient[hostArray.length];
		int index=0;
		for (String host : hostArray) {
			MemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil
					.getAddresses(host));
			memcachedClient[index] = builder.build();
			//设置连接的对象名称
			memcachedClient[index].setName(name);
			index++;
		}
	}
	
	/**
	 * 检查memcached的缓存服务器是否有一台挂掉
	 * 
	 * resultMap<主机名（hostName）,连接状态>
	 * 设置连接状态，主机名（hostName）
	 *
	 * @return Boolean true记录都建立正常,false有一个记录异常
	 */
	@Override
	public Boolean checkConnection(List errorResult) throws CacheException {
		return this.checkConnection(null, errorResult);
	}
	
	@Override
	public Boolean checkConnection(Map resultMap, List errorResult) throws CacheException {
		boolean result = true;
		// Sized to the client count, so when hostName is null every entry stays null and each
		// server is reported as "未知".
		String[] hostNameList = new String[memcachedClient.length];
		
		// A null map is replaced by a local one, so the caller then gets only the Boolean and
		// errorResult.
		if(resultMap == null){
			resultMap = new HashMap();
		}
		
		if(errorResult == null){
			errorResult = new ArrayList();
		}
		
		if(hostName != null){
			hostNameList = hostName.split(",");
		}
		int index=0;
		for(MemcachedClient client:memcachedClient){
			String serverName = "未知";
			if(index < hostNameList.length && hostNameList[index] != null){
				serverName = hostNameList[index];
			}
			index++;
			// Marked up first and set to false only if the probe read throws, so a cache miss
			// still counts as healthy. Clients sharing one name overwrite each other's entry,
			// while errorResult still lists each failure.
			resultMap.put(serverName,true);
			try {
				client.get("TEST_KEY");
			} catch (Exception e) {
				result = false;
				resultMap.put(serverName,false);
				errorResult.add(serverName);
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 关闭所有的客户端
	 *
	 * @return void
	 */
	public void shutdown() throws Exception{
		Exception hasException = null;
		// Every client is shut down even after one fails; only the last exception is rethrown.
		for(MemcachedClient client : memcachedClient){
			try {
				client.shutdown();
			} catch (Exception e) {
				hasException = e;
			}
		}
		if(hasException!=null ){
			throw hasException;
		}
	}

	/**
	 * 清空
	 *
	 * @return void
	 */
	@Override
	public void clear() throws CacheException {
		CacheException hasException = null;
		for (MemcachedClient mc : memcachedClient) {
			try {
				// flushAll empties every key on each server, not only keys written through this
				// class.
				mc.flushAll();
			} catch (Exception e) {
				logger.error(e.getMessage());
				hasException = new CacheException(e.getMessage());
			}
		}
		if(hasException!=null ){
			throw hasException;
		}
	}
	
	/**
	 * 用key对用的对象
	 */
	@Override
	public Object get(String key) throws CacheException {
		Object value =null;
		CacheException hasException = null;
		// Clients are tried in hosts order and the first non-null value wins. If server 1 throws
		// and server 2 has the value, the value is returned and the error is only logged.
		for (MemcachedClient mc : memcachedClient) {
			try {
				value = mc.get(key);
				if (value != null) {
					return value;
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				hasException = new CacheException(e.getMessage());
			}
		}
		if(hasException!=null ){
			throw hasException;
		}
		return value;
	}
	
	/**
	 * Get对象，根据期望的主机
	 * 
	 * 首先从所属主机的memcache缓存中去取,取不出,就从别的缓存中去数据
	 *
	 * @param key
	 * @param host
	 * @return Object
	 */
	@Override
	public Object get(String key,String host) throws CacheException {
		Object value =null;
		CacheException hasException = null;
		// With host null, the first value that is a Map with a non-null "$host$" entry is
		// returned. Otherwise a client is picked when its available-servers text holds host at an
		// index above 0, and its value is returned even if null. If nothing matches, the last
		// value read is returned.
		for (MemcachedClient mc : memcachedClient) {
			try {
				value = mc.get(key);
				if(host==null){
					if( value instanceof Map && ((Map)value).get("$host$") != null){
						return value;
					}
				}else{
					if(mc.getAvaliableServers()!=null
							&& mc.getAvaliableServers().toString().indexOf(host) > 0){
						return value;
					}
				}
				continue;
			} catch (Exception e) {
				logger.error(e.getMessage());
				hasException = new CacheException(e.getMessage());
			}
		}
		if(hasException!=null ){
			throw hasException;
		}
		return value;
	}

	@Override
	public void remove(String key) throws CacheException{
		CacheException hasException = null;
		for (MemcachedClient mc : memcachedClient) {
			try {
				// Deletes on every server, so a stale copy does not survive on one node.
				mc.delete(key);
			} catch (Exception e) {
				logger.error(e.getMessage());
				hasException = new CacheException(e.getMessage());
			}
		}
		if(hasException!=null ){
			throw hasException;
		}
	}
	
	/**
	 * 多点增加对象,有缓存相对应的key值的,就替换对应的
	 */
	@Override
	public void set(String key, Object obj) throws CacheException {
		CacheException hasException = null;
		// A null object writes nothing and raises no error.
		if (obj != null) {
			for (MemcachedClient mc : memcachedClient) {
				try {
					Object o = mc.get(key);
					if (o == null) {
						// Another writer may store the key after the read; the failed add then
						// becomes a replace.
						if (!mc.add(key, 0, obj)) {
							mc.set(key, 0, obj);
						}
					} else {
						mc.set(key, 0, obj);
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
					hasException = new CacheException(e.getMessage());
				}
			}
			if(hasException!=null ){
				throw hasException;
			}
		}
		return;
	}

	@Override
	public void set(String key, Object obj, int expireTime) throws CacheException{
		// expireTime goes unchanged to every server; the two-argument set uses 0.
		if (obj == null) {
			return;
		}
		CacheException hasException = null;
		for (MemcachedClient mc : memcachedClient) {
			try {
				if (mc.get(key) == null) {
					if (!mc.add(key, expireTime, obj)) {
						mc.set(key, expireTime, obj);
					}
				} else {
					mc.set(key, expireTime, obj);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				hasException = new CacheException(e.getMessage());
			}
		}
		if(hasException!=null ){
			throw hasException;
		}
	}
}
