/*
 * Lazily builds one shared Hibernate SessionFactory from the classpath config with an interceptor
 * attached, then hands out sessions from it. currentSession and openSession each cache one session
 * per thread in a separate ThreadLocal, released by closeSession and closeSession2 respectively.
 * getNewSession opens a session that is not tracked. If building the factory fails, every session
 * getter returns null. The instance methods only delegate to the statics to satisfy
 * IHibernateFactory.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.util.dao.interceptor.HbmInterceptor;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 *	hibernate 辅助类
 */
public class HibernateFactory implements IHibernateFactory {

	public static String paths = "";
	private static String CONFIG_FILE_LOCATION = "/hibernate.cfg.xml";
	/**
	 * Two independent per-thread sessions: currentSessionHolder backs currentSession and
	 * openSessionHolder backs openSession.
	 */
	private final static ThreadLocal<Session> currentSessionHolder = new ThreadLocal<Session>();
	private final static ThreadLocal<Session> openSessionHolder = new ThreadLocal<Session>();

	private static final Configuration cfg = new Configuration();
	private static SessionFactory sessionFactory;

	/**
	 * 功能描述:获取Session
	 * 
	 * @return
	 * @throws HibernateException
	 *             Session
	 */
	public static Session currentSession() throws HibernateException {
		Session session = currentSessionHolder.get();
		// A session that was closed elsewhere is replaced as well, not only a missing one.
		if (session == null || !session.isOpen()) {
			createSessionFactory();
			if (sessionFactory != null) {
				session = sessionFactory.openSession();
			} else {
				session = null;
			}
			// When the factory could not be built, null is stored, so the next call tries to build
			// it again.
			currentSessionHolder.set(session);
		}
		return session;
	}

	/**
	 * Synchronized so that concurrent first callers build only one factory. Errors are printed,
	 * not thrown, and sessionFactory stays null, so each later caller retries.
	 */
	private static synchronized void createSessionFactory() {

		if (sessionFactory == null) {
			try {
				// Loads the resource from the classpath root.
				cfg.configure(CONFIG_FILE_LOCATION);
				// 增加设置剩余办文天数的拦截器 
				cfg.setInterceptor(new HbmInterceptor());
				System.out.println("增加设置剩余办文天数的拦截器 ");
				sessionFactory = cfg.buildSessionFactory();
			} catch (Exception e) {
				System.err.println("%%%% Error Creating SessionFactory %%%%");
				e.printStackTrace();
			}
		}
	}

	public static SessionFactory getSessionFactory() {
		createSessionFactory();
		return sessionFactory;
	}

	/**
	 * 功能描述:获取当前线程绑定的另一个Session
	 * @return Session
	 */
	public static Session openSession() throws HibernateException {
		Session session = openSessionHolder.get();
		if (session == null || !session.isOpen()) {
			createSessionFactory();
			if (sessionFactory != null) {
				session = sessionFactory.openSession();
			} else {
				session = null;
			}
			openSessionHolder.set(session);
		}
		return session;
	}

	/**
	 * 获取新的session
	 * @return Session
	 * @throws HibernateException
	 */
	public static Session getNewSession() throws HibernateException {
		// The caller owns this session and must close it; closeSession and closeSession2 never
		// reach it.
		Session session = null;
		createSessionFactory();
		if (sessionFactory != null) {
			session = sessionFactory.openSession();
		} else {
			session = null;
		}
		return session;
	}

	public static void closeSession() throws HibernateException {
		Session session = currentSessionHolder.get();
		// The slot is cleared before closing, so even if close throws, this thread will get a
		// fresh session next time.
		currentSessionHolder.set(null);
		if (session != null) {
			session.close();
		}
	}

	public static void closeSession2() throws HibernateException {
		Session session = openSessionHolder.get();
		openSessionHolder.set(null);
		if (session != null) {
			session.close();
		}
	}

	public static Configuration getConfig() {
		return cfg;
	}

	@Override
	public void close() throws HibernateException {
		this.closeSession();

	}

	@Override
	public void closeANSession() throws HibernateException {
		HibernateFactory.closeSession2();

	}

	@Override
	public Session getCurrentSession() throws HibernateException {
		return HibernateFactory.currentSession();
	}

	@Override
	public Configuration getConfiguration() {
		return HibernateFactory.getConfig();
	}

	@Override
	public Session getAnSession() throws HibernateException {
		return HibernateFactory.getNewSession();
	}

	@Override
	public SessionFactory getAnSessionFactory() {
		return HibernateFactory.getSessionFactory();
	}

	@Override
	public Session openANSession() {
		return HibernateFactory.openSession();
	}
}
