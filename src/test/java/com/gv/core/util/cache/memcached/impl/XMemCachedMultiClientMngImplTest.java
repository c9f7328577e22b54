/*
 * Starts two local memcached processes on free ports and keeps a third free port unserved, then
 * tests the multi-server cache manager against them. live spans the two running servers. withDead
 * adds the dead port, so its writes and removes throw but still reach the live servers. Plain
 * clients talk to each server directly to seed values and check what the manager wrote, and every
 * server is flushed before each test.
 */
package com.gv.core.util.cache.memcached.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gv.core.example.Example;
import com.gv.core.exception.CacheException;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XMemCachedMultiClientMngImpl的各项功能，对两台真实的memcached服务器及一个没有服务器的端口运行。
 */
public class XMemCachedMultiClientMngImplTest {

	private static final List<Process> servers = new ArrayList<Process>();

	/**
	 * Three free ports: the first two get memcached servers, and the third stays unserved as a
	 * dead host.
	 */
	private static String[] hosts = new String[3];

	/**
	 * Direct clients to each live server, used to seed and inspect values behind the manager.
	 */
	private static MemcachedClient[] plain = new MemcachedClient[2];

	private static XMemCachedMultiClientMngImpl live;

	private static XMemCachedMultiClientMngImpl withDead;

	@BeforeClass
	public static void startServers() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Port 0 lets the OS pick a free port, which is released at once so memcached can bind
			// it.
			ServerSocket socket = new ServerSocket(0);
			hosts[i] = "127.0.0.1:" + socket.getLocalPort();
			socket.close();
		}
		for (int i = 0; i < 2; i++) {
			int port = Integer.parseInt(hosts[i].split(":")[1]);
			// -U 0 turns off UDP, leaving only the TCP port to wait for.
			servers.add(new ProcessBuilder("memcached", "-l", "127.0.0.1", "-p", String.valueOf(port), "-U", "0",
					"-u", "nobody").inheritIO().start());
			// Tries to connect up to 51 times, 100 ms apart, until the server accepts; after the
			// last try the failure is rethrown.
			for (int tries = 0;; tries++) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (Exception e) {
					if (tries == 50) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
			plain[i] = new XMemcachedClientBuilder(AddrUtil.getAddresses(hosts[i])).build();
		}
		live = Example.createCache(hosts[0] + "," + hosts[1], "a,b");
		// Three hosts but only two names, so the third host is reported as 未知 in
		// checksConnections.
		withDead = Example.createCache(hosts[0] + "," + hosts[1] + "," + hosts[2], "a,b");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		live.shutdown();
		withDead.shutdown();
		for (MemcachedClient client : plain) {
			client.shutdown();
		}
		for (Process server : servers) {
			server.destroy();
		}
	}

	@Before
	public void flush() throws Exception {
		for (MemcachedClient client : plain) {
			// Emptying both servers before each test keeps keys from leaking from one test to the
			// next.
			client.flushAll();
		}
	}

	@Test
	public void writesToEveryServerAndReadsInOrder() throws Exception {
		live.set("k", "v1");
		// The second write replaces the first on both servers.
		live.set("k", "v2", 100);
		assertEquals(Arrays.asList("v2", "v2"), Arrays.asList(plain[0].get("k"), plain[1].get("k")));
		live.set("none", null);
		// Setting a null value leaves nothing stored.
		assertNull(plain[0].get("none"));

		// 第一台没有时从下一台读取
		plain[0].delete("k");
		assertEquals("v2", live.get("k"));
		assertNull(live.get("missing"));
	}

	@Test
	public void readsPreferredHost() throws Exception {
		plain[0].set("k", 0, "first");
		plain[1].set("k", 0, "second");
		// The preferred host is read even though the other server holds the key too.
		assertEquals("second", live.get("k", hosts[1]));
		assertEquals("first", live.get("k", hosts[0]));

		// 没有指定主机时，只返回含"$host$"的Map
		HashMap<String, String> withHost = new HashMap<String, String>(Collections.singletonMap("$host$", "b"));
		plain[1].set("m", 0, withHost);
		plain[0].set("m", 0, "plain");
		// Server 0 holds a plain string and server 1 holds the map, so the map is returned.
		assertEquals(withHost, live.get("m", null));
	}

	@Test
	public void removesAndClearsEveryServer() throws Exception {
		live.set("k", "v");
		live.set("other", "v");
		live.remove("k");
		assertNull(plain[0].get("k"));
		assertNull(plain[1].get("k"));
		live.clear();
		assertNull(plain[0].get("other"));
		assertNull(plain[1].get("other"));
	}

	@Test
	public void deadServerDoesNotStopTheOthers() throws Exception {
		try {
			// The dead third host makes set throw, yet both live servers still receive the value.
			withDead.set("k", "v");
			fail();
		} catch (CacheException expected) {
		}
		assertEquals(Arrays.asList("v", "v"), Arrays.asList(plain[0].get("k"), plain[1].get("k")));
		// Reads still succeed from the first live server.
		assertEquals("v", withDead.get("k"));
		try {
			// remove also throws, but it still deletes the key from the live servers.
			withDead.remove("k");
			fail();
		} catch (CacheException expected) {
		}
		assertNull(plain[1].get("k"));
		// 未连接的客户端flushAll不出错，其他服务器照样清空
		plain[1].set("k", 0, "v");
		withDead.clear();
		assertNull(plain[1].get("k"));
	}

	@Test
	public void checksConnections() throws Exception {
		List errors = new ArrayList();
		assertTrue(live.checkConnection(errors));
		assertTrue(errors.isEmpty());

		Map result = new HashMap();
		// Results are keyed by host name; the dead host appears as 未知 with false and is the only
		// entry added to errors.
		assertFalse(withDead.checkConnection(result, errors));
		Map expected = new HashMap();
		expected.put("a", true);
		expected.put("b", true);
		expected.put("未知", false);
		assertEquals(expected, result);
		assertEquals(Arrays.asList("未知"), errors);
	}

	@Test
	public void shutsDown() throws Exception {
		XMemCachedMultiClientMngImpl cache = Example.createCache(hosts[0], null);
		cache.set("k", "v");
		assertEquals("v", cache.get("k"));
		cache.shutdown();
		// After shutdown, the connection check reports false.
		assertFalse(cache.checkConnection(new ArrayList()));
	}
}
