/*
 * Contract for obtaining Hibernate sessions, the session factory and the configuration. In
 * HibernateFactory, getCurrentSession is released by close and openANSession by closeANSession.
 * getAnSession returns a session that the caller must close itself.
 */
package com.fenrito.platform.util.dao;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 *	hibernate辅助类接口
 */
public interface IHibernateFactory {

	/**
	 * 功能描述:获取SESSION
	 * @return org.hibernate.Session
	 */
	public Session getCurrentSession() throws HibernateException;
	
	/**
	 * 功能描述:获取SessionFactory
	 * @return org.hibernate.SessionFactory
	 */
	public SessionFactory getAnSessionFactory();
	/**
	 * 功能描述:打开一个会话
	 * @return org.hibernate.Session
	 */
	public Session openANSession();
	
	/**
	 * 功能描述:获取一个新的SESSION
	 * @return org.hibernate.Session
	 */
	public Session getAnSession() throws HibernateException;
	/**
	 * 功能描述:关闭SESSION
	 */
	public void close() throws HibernateException;
	/**
	 * Closes the session from openANSession; it leaves the one from getCurrentSession untouched.
	 */
	public void closeANSession() throws HibernateException;
	/**
	 * 功能描述:获取配置信息
	 * @return org.hibernate.cfg.Configuration
	 */
	public Configuration getConfiguration();
}
