/*
 * Serves as the single access point for data access and query helper objects. Each getter either
 * constructs a new object or, for the transaction manager, calls its getInstance. Any Exception
 * raised there becomes a PlatformException whose message names the failing method and which keeps
 * the original cause.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;

public class DaoFactory
{

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and returns the same
     * object every time.
     */
    private static final DaoFactory INSTANCE = new DaoFactory();

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private DaoFactory()
    {
    }

    public static DaoFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * 获取默认数据库连接池JNDI的JdbcDAO
     */
    public JdbcDAO getJdbcDAO()
    {
        try
        {
            // A new JdbcDAO on every call; nothing is cached here, so separate calls never share a
            // DAO instance.
            return new JdbcDAO();
        } catch (Exception ex)
        {
            throw new PlatformException("无法使用DaoFactory调用getJdbcDAO()方法:" + ex.getMessage(), ex);
        }
    }

    /**
     * 获取指定数据库连接池JNDI的JdbcDAO
     *
     * @param jndi 数据库连接池JNDI
     */
    public JdbcDAO getJdbcDAO(String jndi)
    {
        try
        {
            return new JdbcDAO(jndi);
        } catch (Exception ex)
        {
            // The jndi argument is concatenated into the message as given, so a null value appears
            // as the text null.
            throw new PlatformException("无法使用DaoFactory调用getJdbcDAO(String " + jndi + ")方法:" + ex.getMessage(), ex);
        }
    }

    public TransactionManager getTransactionManager()
    {
        try
        {
            // Delegates to TransactionManager's own accessor instead of constructing, so repeated
            // calls get whatever that method returns.
            return TransactionManager.getInstance();
        } catch (Exception ex)
        {
            throw new PlatformException("无法使用DaoFactory调用getTransactionManager()方法:" + ex.getMessage(), ex);
        }
    }

    /**
     * 查询辅助类
     */
    public QueryHelper getQueryHelper()
    {
        try
        {
            return new QueryHelper();
        } catch (Exception ex)
        {
            throw new PlatformException("无法使用DaoFactory调用getQueryHelper()方法:" + ex.getMessage(), ex);
        }
    }

    /**
     * 查询辅助类
     */
    public NamedQueryHelper getNamedQueryHelper()
    {
        try
        {
            return new NamedQueryHelper();
        } catch (Exception ex)
        {
            throw new PlatformException("无法使用DaoFactory调用getNamedQueryHelper()方法:" + ex.getMessage(), ex);
        }
    }

    /**
     * 获取默认数据库连接池JNDI的FormBeanDAO
     */
    public FormBeanDAO getFormBeanDAO()
    {
        try
        {
            return new FormBeanDAO();
        } catch (Exception ex)
        {
            throw new PlatformException("无法使用DaoFactory调用getFormBeanDAO()方法:" + ex.getMessage(), ex);
        }   	
    }
    
    /**
     * 获取指定数据库连接池JNDI的FormBeanDAO
     *
     * @param jndi 数据库连接池JNDI
     */
    public FormBeanDAO getFormBeanDAO(String jndi)
    {
        try
        {
            return new FormBeanDAO(jndi);
        } catch (Exception ex)
        {
            throw new PlatformException("无法使用DaoFactory调用getFormBeanDAO(String " + jndi + ")方法:" + ex.getMessage(), ex);
        }
    }
    
}
