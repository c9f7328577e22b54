/*
 * Data access layer on top of Spring's HibernateDaoSupport. It offers entity save, update, merge
 * and delete through HibernateTemplate, bulk HQL update and delete, lookups by id or by property,
 * and paged reads that return a Pagination holding the total count and one page of rows. It also
 * offers query-by-example with filters on associated entities, and partial updates driven by an
 * Updater. Some methods use getSession(), which can join a transaction-bound session; others open
 * a fresh one with openSession(). All of them release it in a finally block. Most failures are
 * logged and rethrown as DAOException. In the paged reads, page -1 means no paging and page size
 * -1 means the whole result.
 */
package com.gv.core.hibernate3;

import com.gv.core.datastructure.impl.BasePo;
import com.gv.core.datastructure.page.Pagination;
import com.gv.core.exception.DAOException;
import com.gv.core.util.BeanUtils;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

/**
 * Hibernate3 DAO支持类。
 */
@Repository
public class HibernateBaseDAO extends HibernateDaoSupport {

	/**
	 * Used only by countQueryResult and updaterCopyToPersistentObject; every other method logs
	 * through the logger field inherited from Spring's DaoSupport.
	 */
	@SuppressWarnings("unchecked")
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * 保存实体对象
	 * 
	 * @param entity
	 * @throws DAOException
	 */
	public Serializable save(BasePo entity) throws DAOException {
		// A null entity fails here with IllegalArgumentException, before any Hibernate call.
		Assert.notNull(entity);
		try {
			// Returns the identifier Hibernate assigned. HibernateTemplate turns Hibernate errors
			// into Spring DataAccessException, which the catch below wraps in DAOException.
			return super.getHibernateTemplate().save(entity);
		} catch (DataAccessException e) {
			logger
					.error("Something's wrong when save Object:"
							+ entity.getClass().getName());
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
	}

	/**
	 * 将当前内存中数据，同步给持久化层
	 * 
	 * @throws DAOException
	 */
	public void flush() throws DAOException {
		// Pushes pending changes of the template's session to the database without committing.
		try {
			super.getHibernateTemplate().flush();
		} catch (DataAccessException e) {
			logger.error(e.getMessage());
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
	}

	/**
	 * 更新实体对象
	 * 
	 * @param entity
	 * @throws DAOException
	 */
	public Object update(BasePo entity) throws DAOException {
		Assert.notNull(entity);
		try {
			getHibernateTemplate().update(entity);
		} catch (DataAccessException e) {
			logger.error("Something's wrong when update Object:");
			logger.error(entity.getClass().getName());
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
		// Returns the same instance that was passed in, not a copy loaded from the database.
		return entity;
	}

	/**
	 * 按照updatehql及查询条件 批量更新 （限single table）
	 * 
	 * @param updatehql
	 * @param param
	 */
	public void update(String updatehql, Map param) {
		// Starts as null so the finally block can be reached even when getSession() itself throws.
		Session session = null;
		try {
			session = super.getSession();
			Query query = session.createQuery(updatehql);
			// With a null or empty map nothing is bound, so the HQL must then contain no named
			// parameters.
			if (param != null && !param.isEmpty()) {
				setFilterToQuery(query, param);
			}
			// Runs as a bulk statement straight against the table, bypassing entity instances
			// already held in the session; the flush follows it.
			query.executeUpdate();
			session.flush();
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("DataAccessResourceFailureException happens when getsession from HibernateBaseDao update method \n"
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("IllegalStateException happens when getsession from HibernateBaseDao update method \n"
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (RuntimeException e) {
			logger.error("RuntimeException happens when update with hql:"
					+ updatehql + "!\n" + e);
			throw new DAOException(getClass() + "exception: " + e.getMessage(),
					e);
		} finally {
			SessionFactoryUtils.releaseSession(session, this
					.getSessionFactory());
		}
	}

	/**
	 * 保存或更新实体对象
	 * 
	 * @param entity
	 * @throws DAOException
	 */
	public void saveOrUpdate(BasePo entity) throws DAOException {
		Assert.notNull(entity);
		try {
			super.getHibernateTemplate().saveOrUpdate(entity);
		} catch (DataAccessException e) {
			logger.error("Something's wrong when saveOrUpdate Object:");
			logger.error(entity.getClass().getName());
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
	}

	/**
	 * 保存或更新实体对象 列表
	 * 
	 * @param objList
	 * @throws DAOException
	 */
	public void saveOrUpdate(Collection<BasePo> objList) throws DAOException {
		// Unlike the single-entity overload, a null collection raises DAOException instead of
		// failing an Assert; an empty collection goes through to saveOrUpdateAll.
		if (objList == null) {
			logger.error("The Object to save is null!");
			throw new DAOException(getClass()
					+ ": The objList to saveOrUpdate is null!");
		}
		try {
			getHibernateTemplate().saveOrUpdateAll(objList);
		} catch (Exception e) {
			logger.error("Something's wrong when saveOrUpdate objList!"
					+ e.toString());
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
	}

	/**
	 * 合并指定的实体对象
	 * 
	 * @param entity
	 * @throws DAOException
	 */
	public Object merge(BasePo entity) throws DAOException {
		Assert.notNull(entity);
		try {
			return super.getHibernateTemplate().merge(entity);
		} catch (DataAccessException e) {
			logger.error("Something's wrong when merge Object:");
			logger.error(entity.getClass().getName());
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
	}

	/**
	 * 删除指定的实体对象
	 * 
	 * @param entity
	 * @throws DAOException
	 */
	public void delete(BasePo entity) throws DAOException {
		Assert.notNull(entity);
		try {
			super.getHibernateTemplate().delete(entity);
		} catch (DataAccessException e) {
			logger.error("Something's wrong when delete Object:");
			logger.error(entity.getClass().getName());
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
	}

	/**
	 * 按照delete hql 及 参数 执行删除
	 * 
	 * @param hql
	 * @param param
	 */
	public void delete(String hql, Map param) throws DAOException {
		// Same flow as the bulk update(String, Map): bind params, executeUpdate, flush, release
		// the session.
		Session session = null;
		try {
			session = super.getSession();
			Query query = session.createQuery(hql);
			if (param != null && !param.isEmpty()) {
				setFilterToQuery(query, param);
			}
			query.executeUpdate();
			session.flush();
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("DataAccessResourceFailureException happens when getsession from HibernateBaseDao delete method \n"
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("IllegalStateException happens when getsession from HibernateBaseDao delete method"
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (RuntimeException e) {
			logger.error("RuntimeException happens when delete with hql:" + hql
					+ "!\n" + e);
			throw new DAOException(getClass() + "exception: " + e.getMessage(),
					e);
		} finally {
			SessionFactoryUtils.releaseSession(session, this
					.getSessionFactory());
		}

	}

	/**
	 * 删除指定的实体列表
	 * 
	 * @param BasePoList
	 * @throws DAOException
	 */
	public void delete(List<BasePo> BasePoList) throws DAOException {
		// A null or empty list returns quietly without touching the session.
		if (BasePoList == null || BasePoList.size() <= 0) {
			return;
		}
		if (logger.isInfoEnabled()) {
			logger.info("delete method begin");
		}
		try {
			getHibernateTemplate().deleteAll(BasePoList);
		} catch (DataAccessException e) {
			logger.error("Something's wrong when delete BasePoList:");
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		}
		if (logger.isInfoEnabled()) {
			logger.info("delete method end");
		}
	}

	/**
	 * 按实体类型及主键加载指定的实体对象
	 * 
	 * @param entityClass
	 * @param id
	 * @return
	 * @throws DAOException
	 */

	public Object load(Class<?> entityClass, Serializable id)
			throws DAOException {
		// Only the id is checked; entityClass is passed to session.get as given.
		Assert.notNull(id);
		Session session = null;
		Object rtObj = null;
		SessionFactory sessionFactory = null;
		try {
			sessionFactory = this.getSessionFactory();
			// Opens a new session, independent of any session bound to the current transaction.
			// Because it is not thread-bound, releaseSession closes it, so the returned object is
			// detached.
			session = sessionFactory.openSession();
			// get returns null when no row has this id, so callers must handle a null result.
			rtObj = session.get(entityClass, id);
		} catch (DataAccessException e) {
			logger.error("Something's wrong when load object "
					+ entityClass.getName() + " by id " + id + "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils.releaseSession(session, sessionFactory);
		}
		return rtObj;
	}

	/**
	 * 按hql及参数得到Map列表
	 * 
	 * @param hql
	 * @param param
	 * @return
	 * @throws DAOException
	 */
	public Pagination getMapListByHql(String hql, Map param)
			throws DAOException {

		// Page -1 disables paging, so the whole result comes back; the page size of 1 is used only
		// to build the Pagination.
		return getMapListByHql(hql, -1, 1, param);
	}

	/**
	 * Counts the rows of the HQL, fetches the requested page, and turns each row into a HashMap.
	 * Multi-column rows are keyed by select alias, BasePo entities by bean property name, and
	 * single values by the one alias.
	 */
	public Pagination getMapListByHql(String hql, int targetPage, int pagesize,
			Map param) throws DAOException {
		logger.info("******HibernateBaseDao getMapListByHql method begin******");
		Session session = null;
		// A page of 0 or below, other than -1, returns an empty Pagination(0, 0, 0) before any
		// session is opened.
		if (targetPage <= 0 && targetPage != -1) {
			List list = new ArrayList();
			Pagination p = new Pagination(0, 0, 0);
			p.setList(list);
			return p;
		}
		try {
			session = this.getSession();
			// Finder supplies both the count HQL used next and the original HQL used for the row
			// query.
			Finder finder = new Finder(hql);
			int totalCount = countQueryResult(session, finder, param);
			// Page size -1 becomes the total count, so one page holds every row. If the total is 0
			// the size becomes 0, and the check below returns an empty list.
			if (pagesize == -1) {
				pagesize = totalCount;
			}

			Pagination p = new Pagination(targetPage, pagesize, totalCount);
			// No rows, a page of 0 or below other than -1, or a page size of 0 or below all skip
			// the row query and return an empty list.
			if (totalCount < 1
					|| (targetPage <= 0 && targetPage != -1 || pagesize <= 0)) {
				p.setList(new ArrayList());
				return p;
			}

			Query query = session.createQuery(finder.getOrigHql());

			if (param != null && !param.isEmpty()) {
				setFilterToQuery(query, param);
			}
			// Paging bounds come from the Pagination built above, so the count and the fetched
			// window stay consistent.
			if (targetPage != -1) {
				query.setFirstResult(p.getFirstResult());
				query.setMaxResults(p.getNumPerPage());
			}
			query.setCacheable(true);
			// Aliases are read before list() and used as map keys in every branch below.
			String[] name = query.getReturnAliases();
			List returnList = new ArrayList();
			List list = query.list();
			if (list == null || list.size() == 0) {
				p.setList(returnList);
				return p;
			}
			// Dealing with multiple object
			if (name != null && name.length > 1
					&& list.get(0) instanceof Object[]) {
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					Object data[] = (Object[]) iter.next();

					HashMap map = new HashMap();
					for (int i = 0; i < name.length; i++) {
						map.put(name[i], data[i]);
					}
					returnList.add(map);
				}
				// Dealing with single BasePo
			} else if (list.get(0) instanceof BasePo) {
				String[] keyArray = getKeyArray(list.get(0));

				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					Object bean = iter.next();
					HashMap map = new HashMap();
					for (int i = 0; i < keyArray.length; i++) {
						// "class" comes from getClass() and is not a mapped field, so it is left
						// out of each map.
						if (!"class".equals(keyArray[i])) {
							map
									.put(keyArray[i], BeanUtilsBean
											.getInstance().getPropertyUtils()
											.getSimpleProperty(bean,
													keyArray[i]));
						}
					}
					returnList.add(map);
				}
			} else {
				// Any other single value is stored under the first alias, giving one-entry maps
				// such as {cnt=3}.
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					Object data = iter.next();
					HashMap map = new HashMap();
					map.put(name[0], data);
					returnList.add(map);
				}
			}

			p.setList(returnList);
			logger.info("******HibernateBaseDao getMapListByHql method begin******");
			return p;
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("DataAccessResourceFailureException happens when getsession from dao \n: "
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("IllegalStateException happens when getsession from dao \n: "
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (HibernateException e) {
			logger.error("HibernateException happens when getMapListByHql with hql: "
					+ hql
					+ "; targetPage: "
					+ targetPage
					+ "; pagesize: "
					+ pagesize
					+ "!\n"
					+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (RuntimeException e) {
			logger.error("RuntimeException happens when getMapListByHql with hql: "
					+ hql
					+ "; targetPage: "
					+ targetPage
					+ "; pagesize: "
					+ pagesize
					+ "!\n" + e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (IllegalAccessException e) {
			logger
					.error("IllegalStateException happens when getsession from dao \n :"
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (InvocationTargetException e) {
			logger
					.error("InvocationTargetException happens when getsession from dao \n :"
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			logger
					.error("NoSuchMethodException happens when getsession from dao \n: "
							+ e);
			throw new DAOException(getClass() + "->" + e.getMessage(), e);
		} finally {
			SessionFactoryUtils.releaseSession(session, this
					.getSessionFactory());
		}
	}

	/**
	 * 得到某类的所有对象
	 * 
	 * @param entityClass
	 * @param orders
	 * @return
	 * @throws DAOException
	 */
	public Pagination findAll(Class<?> entityClass, OrderBy... orders)
			throws DAOException {

		// Page -1 with size 1 returns every row of the class unpaged, ordered by the given orders.
		return findAll(entityClass, -1, 1, orders);
	}

	/**
	 * 得到某类的所有对象
	 * 
	 * @param entityClass
	 * @param orders
	 * @return
	 * @throws DAOException
	 */
	public Pagination findAll(Class<?> entityClass, int pageNo, int pageSize,
			OrderBy... orders) throws DAOException {
		logger.info("******findAll method begin******");
		Session session = null;
		Pagination p = null;
		try {
			session = super.getSession();
			Criteria crit = createCriteria(session, entityClass);
			// The rowCount projection is left on crit; findByCriteria clears it and restores the
			// entity transformer, so one Criteria serves both the count and the row query.
			int totalCount = ((Number) crit.setProjection(Projections
					.rowCount()).uniqueResult()).intValue();
			// Only exactly -1 means all rows here; other sizes of 0 or below make findByCriteria
			// return an empty list.
			if (pageSize == -1) {
				pageSize = totalCount;
			}

			p = new Pagination(pageNo, pageSize, totalCount);
			List list = findByCriteria(crit, pageNo, pageSize, null,
					OrderBy.asOrders(orders));
			p.setList(list);
			logger.info("******findAll method begin******");
		} catch (DataAccessResourceFailureException e) {
			logger.error("Something's wrong when findAll object "
					+ entityClass.getName() + " by orders ,page is " + pageNo
					+ "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger.error("Something's wrong when findAll object "
					+ entityClass.getName() + " by orders ,page is " + pageNo
					+ "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils.releaseSession(session, this
					.getSessionFactory());
		}
		return p;
	}

	/**
	 * 按hql及字段值得到列表
	 * 
	 * @param hql
	 * @param param
	 * @return
	 * @throws DAOException
	 */
	public List find(String hql, Map param) throws DAOException {
		logger.info("******find method begin******");
		Session session = null;
		SessionFactory sessionFactory = null;
		try {
			sessionFactory = this.getSessionFactory();
			// Uses its own session, like load; query.list() in the return runs before the finally
			// block releases the session.
			session = sessionFactory.openSession();
			Query query = createQuery(session, hql, param);
			logger.info("******find method end******");
			return query.list();
		} catch (HibernateException e) {
			logger.error("Something's wrong when find by hql : " + hql + "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("get DataAccessResourceFailureException when get session in HibernateBaseDao find method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("get IllegalStateException when get session in HibernateBaseDao find method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils.releaseSession(session, sessionFactory);
		}
	}

	/**
	 * 按hql及字段值得到唯一对象
	 * 
	 * @param hql
	 * @param param
	 * @return
	 * @throws DAOException
	 */
	public Object findUnique(String hql, Map param) throws DAOException {
		logger.info("****** findUnique method begin******");
		Session session = null;
		SessionFactory sessionFactory = null;
		try {
			sessionFactory = this.getSessionFactory();
			session = sessionFactory.openSession();
			Query query = createQuery(session, hql, param);
			logger.info("****** findUnique method begin******");
			// uniqueResult gives null for no rows and throws NonUniqueResultException, a
			// HibernateException, for more than one; the catch below turns that into DAOException.
			return query.uniqueResult();
		} catch (HibernateException e) {
			logger.error("Something's wrong when findUnique by hql :" + hql + "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("get DataAccessResourceFailureException when get session in HibernateBaseDao findUnique method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("get IllegalStateException when get session in HibernateBaseDao findUnique method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils.releaseSession(session, sessionFactory);
		}
	}

	/**
	 * 按实体某个字段值查找实体列表
	 * 
	 * @param entityClass
	 * @param property
	 * @param value
	 * @return
	 * @throws DAOException
	 */
	public List<Object> findByProperty(Class entityClass, String property,
			Object value) throws DAOException {
		logger.info("******findByProperty method begin******");
		// property must hold non-whitespace text; value is not checked here, unlike in
		// findUniqueByProperty.
		Assert.hasText(property);
		Session session = null;
		SessionFactory sessionFactory = null;
		try {
			sessionFactory = this.getSessionFactory();
			session = sessionFactory.openSession();
			List list = createCriteria(session, entityClass,
					Restrictions.eq(property, value)).list();
			logger.info("******findByProperty method end******");
			return list;
		} catch (HibernateException e) {
			logger.error("Something's wrong when findByProperty "
					+ entityClass.getName() + " by property  " + property + "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("get DataAccessResourceFailureException when get session in HibernateBaseDao findByProperty method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("get IllegalStateException when get session in HibernateBaseDao findByProperty method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils.releaseSession(session, sessionFactory);
		}
	}

	/**
	 * 按实体某个字段值查找唯一实体对象
	 * 
	 * @param entityClass
	 * @param property
	 * @param value
	 * @return
	 * @throws DAOException
	 */
	public Object findUniqueByProperty(Class entityClass, String property,
			Object value) throws DAOException {
		logger.info("******findUniqueByProperty method begin******");
		Assert.hasText(property);
		// Both property and value are checked; a null value fails before a session is opened.
		Assert.notNull(value);
		Object obj = null;
		Session session = null;
		SessionFactory sessionFactory = null;
		try {
			sessionFactory = this.getSessionFactory();
			session = sessionFactory.openSession();
			obj = createCriteria(session, entityClass,
					Restrictions.eq(property, value)).uniqueResult();
			logger.info("******findUniqueByProperty method end******");
			return obj;
		} catch (HibernateException e) {
			logger.error("Something's wrong when findUniqueByProperty "
					+ entityClass.getName() + " by property " + property + "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("get DataAccessResourceFailureException when get session in HibernateBaseDao findUniqueByProperty method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("get IllegalStateException when get session in HibernateBaseDao findUniqueByProperty method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils.releaseSession(session, sessionFactory);
		}
	}

	/**
	 * 按实体某个字段值设定实体个数
	 * 
	 * @param entityClass
	 * @param property
	 * @param value
	 * @return
	 * @throws DAOException
	 */
	public int countByProperty(Class entityClass, String property, Object value)
			throws DAOException {
		logger.info("******countByProperty method begin******");
		Assert.hasText(property);
		Assert.notNull(value);
		int count = 0;
		Session session = null;
		try {
			session = super.getSession();
			// Same Restrictions.eq filter as findByProperty, with a rowCount projection, so the
			// count matches what findByProperty would return.
			count = ((Number) createCriteria(session, entityClass,
					Restrictions.eq(property, value)).setProjection(
					Projections.rowCount()).uniqueResult()).intValue();
			logger.info("******countByProperty method end******");
			return count;
		} catch (HibernateException e) {
			logger.error("Something's wrong when countByProperty "
					+ entityClass.getName() + " by property  " + property + "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("get DataAccessResourceFailureException when get session in HibernateBaseDao countByProperty method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("get IllegalStateException when get session in HibernateBaseDao countByProperty method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils
					.releaseSession(session, this.getSessionFactory());
		}
	}

	/**
	 * 按条件得到列表（分页）
	 * 
	 * @param finder
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws DAOException
	 */
	public Pagination find(Finder finder, int pageNo, int pageSize)
			throws DAOException {
		logger.info("******find method begin******");
		Session session = null;
		Pagination p = null;
		try {
			session = super.getSession();
			// No param map is passed, so only the parameters held by the Finder are bound, both
			// here and in the row query.
			int totalCount = countQueryResult(session, finder, null);
			if (pageSize == -1) {
				pageSize = totalCount;
			}
			p = new Pagination(pageNo, pageSize, totalCount);
			// Mirrors getMapListByHql: an empty total or an invalid page or size returns an empty
			// list without running the row query.
			if (totalCount < 1
					|| (pageNo <= 0 && pageNo != -1 || pageSize <= 0)) {
				p.setList(new ArrayList());
				return p;
			}
			Query query = session.createQuery(finder.getOrigHql());
			// Parameters must be bound before paging and list(), or the query fails on unbound
			// names.
			finder.setParamsToQuery(query);
			if (pageNo != -1) {
				query.setFirstResult(p.getFirstResult());
				query.setMaxResults(p.getNumPerPage());
			}

			List list = query.list();
			p.setList(list);
		} catch (HibernateException e) {
			logger.error("Something's wrong when find  by finder  !");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (DataAccessResourceFailureException e) {
			logger
					.error("get DataAccessResourceFailureException when get session in HibernateBaseDao find method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			logger
					.error("get IllegalStateException when get session in HibernateBaseDao find method");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils
					.releaseSession(session, this.getSessionFactory());
		}
		logger.info("******find method end******");
		return p;
	}

	/**
	 * 按条件得到列表
	 * 
	 * @param finder
	 * @return
	 * @throws DAOException
	 */
	public Pagination find(Finder finder) throws DAOException {
		// Both -1: page size becomes the total and paging is skipped, giving every row in one
		// Pagination; zero rows gives page size 0 and an empty list.
		return find(finder, -1, -1);
	}

	/**
	 * 按对象字段查询得到列表(不分页)
	 * 
	 * @param eg
	 * @param anyWhere
	 * @param conds
	 * @param exclude
	 * @return
	 * @throws DAOException
	 */

	public Pagination findByEgList(Object eg, boolean anyWhere,
			Condition[] conds, String... exclude) throws DAOException {
		// Page -1 with size 1 returns every match unpaged; conds and exclude pass through
		// unchanged.
		return findByEg(eg, anyWhere, conds, -1, 1, exclude);
	}

	/**
	 * 按照对象条件分页
	 * 
	 * @param eg
	 *            ：实体对象的实例
	 * @param anyWhere
	 *            ：是否用模糊匹配的方式查询
	 * @param conds
	 *            ：带排序
	 * @param page
	 *            ：页号
	 * @param pageSize
	 *            ：页行数
	 * @param exclude
	 *            ：忽略字段
	 * @return
	 * @throws DAOException
	 */
	public Pagination findByEg(Object eg, boolean anyWhere, Condition[] conds,
			int page, int pageSize, String... exclude) throws DAOException {
		logger.info("******findByEg method begin ******");
		Session session = null;
		Pagination p = null;
		try {
			session = super.getSession();
			Order[] orderArr = null;
			Condition[] condArr = null;
			// Splits conds into orders and other conditions. Orders are kept out of getCritByEg
			// and attached only by findByCriteria, so the row count below runs without ORDER BY.
			if (conds != null && conds.length > 0) {
				List<Order> orderList = new ArrayList<Order>();
				List<Condition> condList = new ArrayList<Condition>();
				for (Condition c : conds) {
					if (c instanceof OrderBy) {
						orderList.add(((OrderBy) c).getOrder());
					} else {
						condList.add(c);
					}
				}
				orderArr = new Order[orderList.size()];
				condArr = new Condition[condList.size()];
				orderArr = orderList.toArray(orderArr);
				condArr = condList.toArray(condArr);
			}
			Criteria crit = getCritByEg(session, eg, anyWhere, condArr, exclude);
			int totalCount = ((Number) crit.setProjection(Projections
					.rowCount()).uniqueResult()).intValue();
			// Any size of 0 or below, not just -1, becomes the total count. For example, page 2
			// with size 10 and 25 matches fetches rows 11–20.
			if (pageSize <= 0) {
				pageSize = totalCount;
			}
			p = new Pagination(page, pageSize, totalCount);
			List list = findByCriteria(crit, page, pageSize, null, orderArr);
			p.setList(list);
			logger.info("******findByEg method end ******");
		} catch (Exception e) {
			logger.error("Something's wrong when findByEg  by eg is " + eg
					+ " anyWhere is " + anyWhere + "  condition is " + conds
					+ " exclude is " + exclude + "!");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils
					.releaseSession(session, this.getSessionFactory());
		}
		return p;
	}

	/**
	 * 刷新（Hiernate的在Session）
	 * 
	 * @param entity
	 * @throws DAOException
	 */

	public void refresh(Object entity) throws DAOException {
		// Reloads the entity's state from the database, overwriting unflushed changes in memory.
		Session session = this.getSession();
		try {
			session.refresh(entity);
		} catch (HibernateException e) {
			logger.error("Something's wrong when refresh "
					+ HibernateBaseDAO.class.getName() + " !");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils
					.releaseSession(session, this.getSessionFactory());
		}

	}

	/**
	 * 按Updater默认规则更新
	 * 
	 * @param entity
	 * @return
	 * @throws DAOException
	 */
	public Object updateDefault(Object entity) {
		// Loads the persistent copy of the entity and copies onto it the properties the Updater
		// accepts; returns that copy.
		return updateByUpdater(Updater.create(entity));
	}

	/**
	 * 根据updater更新对象
	 * 
	 * @param updater
	 * @return
	 * @throws DAOException
	 */
	private Object updateByUpdater(Updater updater) throws DAOException {
		// getCmd returns null for classes Hibernate does not map, so such objects are rejected
		// before a session is taken.
		ClassMetadata cm = getCmd(updater.getBean().getClass());
		if (cm == null) {
			throw new DAOException("所更新的对象没有映射或不是实体对象");
		}
		Object bean = updater.getBean();
		Session session = this.getSession();
		try {
			// The identifier is read from the bean through the mapping metadata, so the id
			// property name need not be known here. load may return a proxy and throws if the row
			// is missing.
			Object po = session.load(bean.getClass(), cm.getIdentifier(bean,
					EntityMode.POJO));
			// Properties are copied onto the persistent instance; nothing here calls update or
			// flush.
			updaterCopyToPersistentObject(updater, po);
			return po;
		} catch (HibernateException e) {
			logger.error("Something's wrong when updateByUpdater "
					+ HibernateBaseDAO.class.getName() + " !");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils
					.releaseSession(session, this.getSessionFactory());
		}

	}

	/**
	 * 按hql及字段值生成query
	 * 
	 * @param session
	 * @param queryString
	 * @param param
	 * @return
	 */
	private Query createQuery(Session session, String queryString, Map param) {
		// An empty or whitespace-only HQL string fails here with IllegalArgumentException.
		Assert.hasText(queryString);
		Query queryObject = session.createQuery(queryString);
		if (param != null && !param.isEmpty()) {
			setFilterToQuery(queryObject, param);
		}

		return queryObject;
	}

	/**
	 * 按条件得到列表
	 * 
	 * @param crit
	 * @param pageNo
	 * @param pageSize
	 * @param projection
	 * @param orders
	 * @return
	 */
	private List findByCriteria(Criteria crit, int pageNo, int pageSize,
			Projection projection, Order... orders) {
		// Shared page rule: a page of 0 or below other than -1, or a size below 1, yields an empty
		// list without querying.
		if ((pageNo <= 0 && pageNo != -1) || pageSize < 1) {
			return new ArrayList();
		}
		// Clears any rowCount projection set by the caller. setProjection also switches the result
		// transformer, so ROOT_ENTITY is restored to get entity rows again.
		crit.setProjection(projection);
		if (projection == null) {
			crit.setResultTransformer(Criteria.ROOT_ENTITY);
		}
		// A null orders array, as passed by findByEg when there are no conds, skips ordering.
		if (orders != null) {
			for (Order order : orders) {
				crit.addOrder(order);
			}
		}

		if (pageNo != -1) {
			// Pages are 1-based: page 3 with size 20 starts at row 40 and returns at most 20 rows.
			crit.setFirstResult((pageNo - 1) * pageSize);
			crit.setMaxResults(pageSize);
		}
		return crit.list();
	}

	/**
	 * 得到finder中query的结果总数
	 * 
	 * @param session
	 * @param finder
	 * @param param
	 * @return
	 */
	private int countQueryResult(Session session, Finder finder, Map param) {

		int returnInt = 0;

		// Runs the Finder's count form of the HQL on the caller's session; the caller releases it.
		Query query = session.createQuery(finder.getRowCountHql());

		// Map parameters are bound first and the Finder's own parameters after them, so both
		// sources can feed the same count HQL.
		if (param != null && !param.isEmpty()) {
			setFilterToQuery(query, param);
		}

		finder.setParamsToQuery(query);
		try {
			// Takes the first value of the count query; no row at all gives 0.
			Iterator<?> it = query.iterate();
			if (it.hasNext()) {
				returnInt = ((Number) it.next()).intValue();
			} else {
				returnInt = 0;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new DAOException(this.getClass().getName() + "->"
					+ ex.getMessage(), ex);
		}
		return returnInt;
	}

	/**
	 * 得到finder中query的结果总数
	 * 
	 * @param finder
	 * @param param
	 * @return
	 */
	public int countQueryResult(Finder finder, Map param) {
		// Public form of the count, with its own session from getSession() released in finally.
		Session session = this.getSession();
		int returnInt = 0;
		try {
			Query query = session.createQuery(finder.getRowCountHql());

			if (param != null && !param.isEmpty()) {
				setFilterToQuery(query, param);
			}

			finder.setParamsToQuery(query);

			Iterator it = query.iterate();
			if (it.hasNext()) {
				returnInt = ((Number) it.next()).intValue();
			} else {
				returnInt = 0;
			}
		} catch (HibernateException e) {
			logger.error("Something's wrong when refresh "
					+ HibernateBaseDAO.class.getName() + " !");
			throw new DAOException(this.getClass().getName() + "->"
					+ e.getMessage(), e);
		} finally {
			SessionFactoryUtils
					.releaseSession(session, this.getSessionFactory());
		}
		return returnInt;
	}

	/**
	 * 按条件得到Criteria （添加动态排序）
	 * 
	 * @param session
	 * @param bean
	 * @param anyWhere
	 * @param conds
	 * @param exclude
	 * @return
	 */
	private Criteria getCritByEg(Session session, Object bean,
			boolean anyWhere, Condition[] conds, String... exclude) {
		// Example matches the bean's own simple properties. Hibernate's Example ignores
		// identifiers and associations, which the loop further down handles separately.
		Criteria crit = session.createCriteria(bean.getClass());
		Example example = Example.create(bean);
		// NOT_BLANK drops null and blank-string properties, so only filled-in fields filter the
		// results.
		example.setPropertySelector(NOT_BLANK);
		if (anyWhere) {
			// Strings match as case-insensitive contains: name "ab" matches "xABy".
			example.enableLike(MatchMode.ANYWHERE);
			example.ignoreCase();
		}
		// Named properties are left out of the example even when they hold values.
		for (String p : exclude) {
			example.excludeProperty(p);
		}
		// 按实体的非空字段过滤
		crit.add(example);
		// 追加排序及空值条件
		if (conds != null) {
			// Conditions that are neither OrderBy nor Nullable are passed over here.
			for (Condition condition : conds) {
				if (condition instanceof OrderBy) {
					OrderBy order = (OrderBy) condition;
					crit.addOrder(order.getOrder());
				} else if (condition instanceof Nullable) {
					Nullable isNull = (Nullable) condition;
					if (isNull.isNull()) {
						crit.add(Restrictions.isNull(isNull.getField()));
					} else {
						crit.add(Restrictions.isNotNull(isNull.getField()));
					}
				}
			}
		}
		// 关联表的查询
		ClassMetadata cm = getCmd(bean.getClass());
		// Adds filters for associated entities, which Example skips. A property whose value is
		// itself a mapped entity becomes a filter.
		String[] fieldNames = cm.getPropertyNames();
		for (String field : fieldNames) {
			Object fieldValue = cm
					.getPropertyValue(bean, field, EntityMode.POJO);
			if (fieldValue != null) {
				// 如果是实体对象则追加子查询
				ClassMetadata subCm = getCmd(fieldValue.getClass());
				if (subCm != null) {
					Serializable id = subCm.getIdentifier(fieldValue,
							EntityMode.POJO);
					// With an id, the filter compares only the association's key. For example,
					// dept with id 5 becomes "dept.<id property> = 5".
					if (id != null) {
						// 使用实体的id来查询
						String idName = subCm.getIdentifierPropertyName();
						// The path is the property name, a dot, then the associated entity's
						// identifier property name.
						crit.add(Restrictions.eq(field + "." + idName, id));
					} else {
						// 使用对象来查询
						crit.createCriteria(field).add(
								Example.create(fieldValue));
					}
				}
			}
		}
		return crit;
	}

	/**
	 * 把Updater中的属性复制到指定的对象中。
	 * 
	 * @param updater
	 * @param po
	 */

	private void updaterCopyToPersistentObject(Updater updater, Object po) {
		// BeanUtils.describe supplies the bean's property name→value map; each entry is copied
		// only if the Updater accepts that name and value.
		Map map = BeanUtils.describe(updater.getBean());
		Set<Map.Entry<String, Object>> set = map.entrySet();
		for (Map.Entry<String, Object> entry : set) {
			String name = entry.getKey();
			Object value = entry.getValue();
			if (!updater.isUpdate(name, value)) {
				continue;
			}
			if (value != null) {
				Class<?> valueClass = value.getClass();
				// 如果是实体对象则加载该对象。
				ClassMetadata cm = getCmd(valueClass);
				// A value of a mapped entity class is swapped for a session-loaded reference by
				// its id. A null id turns the value into null, which clears the association.
				if (cm != null) {
					Serializable vid = cm.getIdentifier(value, EntityMode.POJO);
					if (vid != null) {
						value = getSession().load(valueClass, vid);
					} else {
						value = null;
					}
				}
			}
			try {
				PropertyUtils.setProperty(po, name, value);
			} catch (Exception e) {
				log.warn("更新对象时，拷贝属性异常", e);
			}
		}
	}

	/**
	 * 按class及条件表达式得到criteria
	 * 
	 * @param session
	 * @param entityClass
	 * @param criterions
	 * @return
	 */
	private Criteria createCriteria(Session session, Class entityClass,
			Criterion... criterions) {
		// Builds a Criteria for the class and adds every given criterion; with no criterions it
		// matches all rows of the class.
		Criteria criteria = null;
		try {
			criteria = session.createCriteria(entityClass);
			for (Criterion c : criterions) {
				criteria.add(c);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return criteria;
	}

	/**
	 * 给query对象添加参数
	 * 
	 * @param query
	 * @param filterMap
	 * @throws HibernateException
	 */
	private static void setFilterToQuery(Query query, Map filterMap)
			throws HibernateException {
		// Each map key becomes a named parameter by toString(): {"name": "x"} binds :name to "x".
		// setParameter infers the type from the value.
		if (filterMap == null) {
			return;
		}

		Set entries = filterMap.entrySet();
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();

			query.setParameter(key.toString(), value);

		}
	}

	/**
	 * 通过reflection,获取bean的所有属性名
	 * 
	 * @param bean
	 *            , 传入的bean对象
	 * @return field name
	 */
	private String[] getKeyArray(Object bean) {
		// Gathers the names of regular and mapped bean properties into one array sized for both;
		// regular names come first.
		PropertyDescriptor[] regulars = PropertyUtils
				.getPropertyDescriptors(bean);
		if (null == regulars) {
			regulars = new PropertyDescriptor[] {};
		}
		Map mappedPropertyDescriptors = PropertyUtils
				.getMappedPropertyDescriptors(bean);
		if (mappedPropertyDescriptors == null) {
			mappedPropertyDescriptors = new HashMap();
		}
		// The array length is the sum of both counts, so every slot is filled by the two loops
		// below.
		String[] keyArray = new String[regulars.length
				+ mappedPropertyDescriptors.size()];
		for (int i = 0; i < regulars.length; i++) {
			keyArray[i] = regulars[i].getName();
		}
		int j = regulars.length;
		Iterator names = mappedPropertyDescriptors.keySet()
				.iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			PropertyDescriptor descriptor = (PropertyDescriptor) mappedPropertyDescriptors
					.get(name);
			keyArray[j] = descriptor.getName();
			j++;
		}
		return keyArray;
	}

	/**
	 * 按实体类得到実体元数据类
	 * 
	 * @param clazz
	 * @return
	 */
	private ClassMetadata getCmd(Class<?> clazz) {
		// Returns null for classes that are not mapped entities; callers use that to tell entities
		// from plain values.
		return super.getSessionFactory().getClassMetadata(clazz);
	}

	/**
	 * Shared by getCritByEg so that only fields with real content go into the example.
	 */
	public static final NotBlankPropertySelector NOT_BLANK = new NotBlankPropertySelector();

	static final class NotBlankPropertySelector implements
			Example.PropertySelector {

		private static final long serialVersionUID = 1L;

		/**
		 * Returns false for null and for strings that are empty or only whitespace. Any other
		 * value, including 0 or false, is kept in the example.
		 */
		public boolean include(Object object, String property, Type type) {
			if (object == null) {
				return false;
			}
			if (object instanceof String && StringUtils.isBlank((String) object)) {
				return false;
			}
			return true;
		}
	}
}
