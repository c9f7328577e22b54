/*
 * Wires a HibernateBaseDAO over an in-memory H2 database and a multi-server memcached manager,
 * then exercises both in order. main saves a department and two employees, runs a paged HQL query,
 * a sorted findAll and a map query, and applies a partial update in a transaction. It then caches,
 * reads, checks and removes an employee. The tests reuse createDao, transaction and createCache.
 */
package com.gv.core.example;

import com.gv.core.datastructure.page.Pagination;
import com.gv.core.hibernate3.Finder;
import com.gv.core.hibernate3.HibernateBaseDAO;
import com.gv.core.hibernate3.OrderBy;
import com.gv.core.util.cache.memcached.impl.XMemCachedMultiClientMngImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.dialect.H2Dialect;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 示例：调用方装配并使用HibernateBaseDAO（H2内存数据库）及XMemCachedMultiClientMngImpl（多台memcached）。
 * 
 * 参数：memcached主机列表（如 127.0.0.1:11211,127.0.0.1:11212），可选的主机名列表（如 a,b）。
 */
public class Example {

	public static void main(String[] args) throws Exception {
		final HibernateBaseDAO dao = createDao("example");
		Dept dept = new Dept("研发部");
		dao.save(dept);
		final Serializable id = dao.save(new Emp("张三", 30, dept));
		dao.save(new Emp("李四", 25, dept));
		// find derives its count from getRowCountHql, which strips the order by; page 1 of 10 rows
		// holds both employees, aged 30 and 25.
		Finder finder = new Finder("from Emp e where e.age > :age order by e.age");
		finder.setParam("age", 20);
		Pagination page = dao.find(finder, 1, 10);
		System.out.println("find(Finder): " + page.getTotalCount() + " rows " + page.getList());
		System.out.println("findAll: " + dao.findAll(Emp.class, OrderBy.desc("name")).getList());
		System.out.println("getMapListByHql: " + dao.getMapListByHql(
				"select e.name as name, e.age as age from Emp e", null).getList());
		// updateDefault只复制非空属性，并在调用方的事务中写入
		final Emp change = new Emp();
		change.setId((Long) id);
		change.setAge(31);
		transaction(dao).execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				return dao.updateDefault(change);
			}
		});
		System.out.println("updateDefault: " + dao.load(Emp.class, id));

		// args[0] is required; the optional second argument supplies the host names.
		XMemCachedMultiClientMngImpl cache = createCache(args[0], args.length > 1 ? args[1] : null);
		try {
			cache.set("emp", dao.load(Emp.class, id));
			System.out.println("cache get: " + cache.get("emp"));
			List errors = new ArrayList();
			System.out.println("cache checkConnection: " + cache.checkConnection(errors) + " " + errors);
			cache.remove("emp");
			System.out.println("cache get after remove: " + cache.get("emp"));
		} finally {
			// Runs even when a cache call throws, so the client connections are always shut down.
			cache.shutdown();
		}
	}

	/**
	 * 在H2内存数据库上建立SessionFactory（hbm2ddl create），并设置给DAO
	 */
	public static HibernateBaseDAO createDao(String dbName) throws Exception {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes, so separate DAO calls see the same data.
		factory.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1", "sa", ""));
		factory.setMappingResources(new String[] { "com/gv/core/example/Example.hbm.xml" });
		Properties props = new Properties();
		props.setProperty("hibernate.dialect", H2Dialect.class.getName());
		// create builds the schema from the mapping every time a factory starts.
		props.setProperty("hibernate.hbm2ddl.auto", "create");
		factory.setHibernateProperties(props);
		// Called by hand because no Spring container runs this callback; it builds the
		// SessionFactory that getObject returns.
		factory.afterPropertiesSet();
		HibernateBaseDAO dao = new HibernateBaseDAO();
		dao.setSessionFactory(factory.getObject());
		// Invoked after setSessionFactory, because nothing else calls it outside a container.
		dao.afterPropertiesSet();
		return dao;
	}

	public static TransactionTemplate transaction(HibernateBaseDAO dao) {
		// Uses the same SessionFactory as the DAO; each call creates a new manager and template.
		return new TransactionTemplate(new HibernateTransactionManager(dao.getSessionFactory()));
	}

	public static XMemCachedMultiClientMngImpl createCache(String hosts, String hostName) throws Exception {
		XMemCachedMultiClientMngImpl cache = new XMemCachedMultiClientMngImpl();
		cache.setName("example");
		cache.setHosts(hosts);
		cache.setHostName(hostName);
		// Called last, after the name, hosts and host names have been set.
		cache.init();
		return cache;
	}
}
