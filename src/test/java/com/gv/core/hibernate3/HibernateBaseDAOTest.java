/*
 * Runs each HibernateBaseDAO operation against the in-memory H2 database that Example.createDao
 * builds once for the class. Before every test, fill removes all rows and saves two departments
 * and three employees: Zhang 30 and Li 25 in dev, Wang 40 in ops. Each test therefore starts from
 * the same data and may change it freely. Helpers save through the DAO, reload by id and build
 * parameter maps.
 */
package com.gv.core.hibernate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gv.core.datastructure.impl.BasePo;
import com.gv.core.datastructure.page.Pagination;
import com.gv.core.example.Dept;
import com.gv.core.example.Emp;
import com.gv.core.example.Example;
import com.gv.core.exception.DAOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.FlushMode;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * HibernateBaseDAO的各项功能，在H2内存数据库上经示例的装配运行。
 */
public class HibernateBaseDAOTest {

	/**
	 * Shared by all tests: one DAO over the in-memory database named test, created once per class.
	 */
	private static HibernateBaseDAO dao;

	private Dept dev;

	private Dept ops;

	private Emp zhang;

	private Emp li;

	private Emp wang;

	@BeforeClass
	public static void createDao() throws Exception {
		dao = Example.createDao("test");
	}

	@Before
	public void fill() {
		// Employees are deleted first because they refer to departments.
		dao.delete("delete from Emp", null);
		dao.delete("delete from Dept", null);
		dev = new Dept("dev");
		ops = new Dept("ops");
		dao.save(dev);
		dao.save(ops);
		zhang = save(new Emp("Zhang", 30, dev));
		li = save(new Emp("Li", 25, dev));
		wang = save(new Emp("Wang", 40, ops));
	}

	private static Emp save(Emp emp) {
		Object id = dao.save(emp);
		// Checks that save both returns the generated id and writes it into the entity.
		assertEquals(id, emp.getId());
		return emp;
	}

	private static Emp reload(Emp emp) {
		// load returns null for a missing id, as loadsAndRefreshes shows, and the delete checks
		// rely on that.
		return (Emp) dao.load(Emp.class, emp.getId());
	}

	private static Map param(String name, Object value) {
		// Immutable single-entry map used as the named-parameter argument.
		return Collections.singletonMap(name, value);
	}

	private static List<String> names(List list) {
		List<String> names = new ArrayList<String>();
		for (Object emp : list) {
			names.add(((Emp) emp).getName());
		}
		return names;
	}

	@Test
	public void writesEntities() {
		assertNotNull(zhang.getId());
		zhang.setAge(31);
		dao.update(zhang);
		assertEquals(Integer.valueOf(31), reload(zhang).getAge());

		wang.setAge(41);
		dao.saveOrUpdate(wang);
		li.setName("Li2");
		Emp zhou = new Emp("Zhou", 50, dev);
		// The list mixes a persistent entity with a new one, so Li is updated while Zhou is
		// inserted and gets an id.
		dao.saveOrUpdate(Arrays.<BasePo> asList(li, zhou));
		assertNotNull(zhou.getId());
		assertEquals(Integer.valueOf(41), reload(wang).getAge());
		assertEquals("Li2", reload(li).getName());
		try {
			// A null collection is rejected with DAOException, whereas delete accepts null and
			// empty lists.
			dao.saveOrUpdate((Collection<BasePo>) null);
			fail();
		} catch (DAOException expected) {
		}

		wang.setAge(42);
		Emp merged = (Emp) dao.merge(wang);
		// merge returns a different instance from the detached one it was given, and the new age
		// still reaches the database.
		assertNotSame(wang, merged);
		assertEquals(Integer.valueOf(42), reload(wang).getAge());

		// 手动刷新模式下提交不写库，只有flush把修改写入
		final Emp change = new Emp();
		change.setId(li.getId());
		change.setAge(26);
		Example.transaction(dao).execute(status -> {
			// Fetches the session already bound to the transaction without creating one, so the
			// manual flush mode applies to the session that updateDefault uses.
			SessionFactoryUtils.getSession(dao.getSessionFactory(), false).setFlushMode(FlushMode.MANUAL);
			dao.updateDefault(change);
			dao.flush();
			return null;
		});
		assertEquals(Integer.valueOf(26), reload(li).getAge());
	}

	@Test
	public void deletesEntities() {
		dao.delete(zhang);
		assertNull(reload(zhang));
		// Null and empty lists are accepted and delete nothing.
		dao.delete((List<BasePo>) null);
		dao.delete(new ArrayList<BasePo>());
		dao.delete(Arrays.<BasePo> asList(li));
		assertNull(reload(li));
		// Bulk HQL delete with a named parameter; findAll's total count then confirms that no rows
		// are left.
		dao.delete("delete from Emp where name = :name", param("name", "Wang"));
		assertEquals(0, dao.findAll(Emp.class).getTotalCount());
	}

	@Test
	public void updatesByHql() {
		// Only Li (25) and Zhang (30) are under 35, so they become 26 and 31 while Wang stays at
		// 40.
		dao.update("update Emp set age = age + 1 where age < :age", param("age", 35));
		assertEquals(Arrays.asList(26, 31, 40), Arrays.asList(reload(li).getAge(), reload(zhang).getAge(),
				reload(wang).getAge()));
	}

	@Test
	public void loadsAndRefreshes() {
		// A missing id yields null rather than an exception.
		assertNull(dao.load(Emp.class, -1L));
		Emp emp = reload(zhang);
		emp.setName("changed");
		// refresh rereads the row and discards the unsaved name change.
		dao.refresh(emp);
		assertEquals("Zhang", emp.getName());
	}

	@Test
	public void findsByHql() {
		// Ages over 26 are Zhang 30 and Wang 40, returned in age order.
		assertEquals(Arrays.asList("Zhang", "Wang"), names(dao.find("from Emp where age > :age order by age",
				param("age", 26))));
		assertEquals(li.getId(), ((Emp) dao.findUnique("from Emp where name = :name", param("name", "Li"))).getId());
	}

	@Test
	public void findsByProperty() {
		// Association properties match by entity: dev holds Zhang and Li.
		assertEquals(2, dao.findByProperty(Emp.class, "dept", dev).size());
		assertEquals("Wang", ((Emp) dao.findUniqueByProperty(Emp.class, "age", 40)).getName());
		assertEquals(1, dao.countByProperty(Emp.class, "dept", ops));
		try {
			// A blank property name is rejected with IllegalArgumentException.
			dao.countByProperty(Emp.class, " ", 40);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void listsAndPages() {
		assertEquals(Arrays.asList("Li", "Zhang", "Wang"), names(dao.findAll(Emp.class, OrderBy.asc("age")).getList()));
		// Page 2 of size 1 in age order skips Li at offset 0 and holds Zhang; the total still
		// counts all three rows.
		Pagination middle = dao.findAll(Emp.class, 2, 1, OrderBy.asc("age"));
		assertEquals(3, middle.getTotalCount());
		assertEquals(Arrays.asList("Zhang"), names(middle.getList()));
		// Page number 0 yields an empty list rather than an error.
		assertTrue(dao.findAll(Emp.class, 0, 1).getList().isEmpty());

		Finder finder = new Finder("select e from Emp e where e.dept = :dept order by e.age desc");
		finder.setParam("dept", dev);
		// The select clause and the final order by are cut, which leaves the space that stood
		// before order by.
		assertEquals("select count(*) from Emp e where e.dept = :dept ", finder.getRowCountHql());
		assertEquals(Arrays.asList("Zhang", "Li"), names(dao.find(finder).getList()));
		// dev's employees by descending age are Zhang and then Li, so page 2 of size 1 is Li.
		assertEquals(Arrays.asList("Li"), names(dao.find(finder, 2, 1).getList()));
		assertTrue(dao.find(finder, 0, 1).getList().isEmpty());

		// map参数先设置，finder自己的参数后设置并覆盖同名参数
		Finder older = new Finder("from Emp e where e.age > :age");
		older.setParam("age", 35);
		// The finder's 35 overrides the map's 0, so only Wang (40) is counted.
		assertEquals(1, dao.countQueryResult(older, param("age", 0)));
		// 计数查询出错时抛出异常，不当作0行
		try {
			// The :age parameter is never given a value, so the count query fails.
			dao.find(new Finder("from Emp e where e.age > :age"), 1, 10);
			fail();
		} catch (DAOException expected) {
		}
	}

	@Test
	public void mapsHqlRows() {
		// The HQL aliases become the keys of each row map.
		List rows = dao.getMapListByHql("select e.name as name, d.name as dept from Emp e join e.dept d"
				+ " where e.age = :age", param("age", 40)).getList();
		Map row = (Map) rows.get(0);
		assertEquals(Arrays.asList("Wang", "ops"), Arrays.asList(row.get("name"), row.get("dept")));

		// Selecting whole entities gives one map per entity, keyed by property name and without a
		// class entry.
		Map entity = (Map) dao.getMapListByHql("from Emp e where e.name = :name", param("name", "Li")).getList()
				.get(0);
		assertEquals(Arrays.asList(li.getId(), "Li", 25), Arrays.asList(entity.get("id"), entity.get("name"),
				entity.get("age")));
		assertFalse(entity.containsKey("class"));

		// An unaliased column still yields a one-entry map; page 2 of size 1 in age order is
		// Zhang.
		Pagination page = dao.getMapListByHql("select e.name from Emp e order by e.age", 2, 1, null);
		assertEquals(3, page.getTotalCount());
		assertEquals(Collections.singletonList("Zhang"), new ArrayList(((Map) page.getList().get(0)).values()));
	}

	@Test
	public void findsByExample() {
		// With the flag true, the name AN matches Wang and Zhang; with false, as the next check
		// shows, it matches nobody.
		Emp like = new Emp("AN", null, null);
		assertEquals(Arrays.asList("Wang", "Zhang"), names(dao.findByEgList(like, true,
				new Condition[] { OrderBy.desc("age") }).getList()));
		assertTrue(dao.findByEgList(like, false, null).getList().isEmpty());

		// 空白字符串不作为条件；排除的属性不作为条件
		Emp blank = new Emp(" ", 25, null);
		// Only age 25 remains as a condition, and it matches Li alone.
		assertEquals(Arrays.asList("Li"), names(dao.findByEgList(blank, false, null).getList()));
		// With age excluded no condition remains, so all three rows come back.
		assertEquals(3, dao.findByEgList(blank, false, null, "age").getList().size());

		save(new Emp("Nobody", 25, null));
		// Nobody also has age 25 but no department, so the null-dept condition selects Nobody and
		// the not-null condition selects Li.
		assertEquals(Arrays.asList("Nobody"), names(dao.findByEgList(blank, false,
				new Condition[] { new Nullable("dept", true) }).getList()));
		assertEquals(Arrays.asList("Li"), names(dao.findByEgList(blank, false,
				new Condition[] { new Nullable("dept", false) }).getList()));

		// 关联实体按其id匹配
		Dept byId = new Dept();
		byId.setId(dev.getId());
		// Among dev's two employees in age order, page 2 of size 1 is Zhang.
		Pagination page = dao.findByEg(new Emp(null, null, byId), false, new Condition[] { OrderBy.asc("age") }, 2, 1);
		assertEquals(2, page.getTotalCount());
		assertEquals(Arrays.asList("Zhang"), names(page.getList()));
	}

	@Test
	public void updatesNonNullProperties() {
		final Emp change = new Emp();
		change.setId(zhang.getId());
		change.setAge(33);
		// Moving Zhang to ops leaves dev with only Li.
		change.setDept(ops);
		// The name stays null in change, so the stored name Zhang survives.
		Example.transaction(dao).execute(status -> dao.updateDefault(change));
		Emp emp = reload(zhang);
		assertEquals(Arrays.asList("Zhang", 33), Arrays.asList(emp.getName(), emp.getAge()));
		assertEquals(1, dao.countByProperty(Emp.class, "dept", dev));
		try {
			// A plain Object is not a mapped entity, so updateDefault fails with DAOException.
			dao.updateDefault(new Object());
			fail();
		} catch (DAOException expected) {
		}
	}
}
