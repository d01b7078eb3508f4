/*
 * Keeps one transaction connection per thread in ThreadLocals, together with a marker of where it
 * came from. open takes a connection from JdbcDAO and turns auto-commit off. getConnection reuses
 * the thread's open connection or obtains one from ConnectionHelper, falling back to JdbcDAO.
 * commit, rollBack and close act only on connections this class created, then close them and clear
 * the thread's slot. A thread should therefore end with one of those three calls, so its
 * connection does not linger.
 */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.workflow.tools.ConnectionHelper;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * @description 已弃用的事务管理工具类，请尽量不要使用
 * 
 */
@Deprecated
public class TransactionManager {
	private static Logger log = Logger.getLogger(TransactionManager.class);

	/**
	 * The slot holds one connection per thread; only commit, rollBack and close clear it.
	 */
	private static final ThreadLocal<Connection> conPool = new ThreadLocal<Connection>();

	/**
	 * connection来源，标明当前线程的connection来源于connectionhelper还是datasource
	 */
	private static final ThreadLocal<ConnectionSource> conSourcePool = new ThreadLocal<ConnectionSource>();

	/**
	 * connection来源枚举
	 */
	private enum ConnectionSource {
		/**
		 * SPRING_MANAGER marks a ConnectionHelper connection, which commit, rollBack and close
		 * leave untouched. DATASOURCE_CREATE marks one this class owns and closes.
		 */
		SPRING_MANAGER, DATASOURCE_CREATE
	}

	/**
	 * The instance has no fields of its own. All state lives in the ThreadLocals, so sharing one
	 * instance across threads keeps each thread's data separate.
	 */
	private static TransactionManager transactionManager = new TransactionManager();

	private TransactionManager() {

	}

	@Deprecated
	public static TransactionManager getInstance() {
		return transactionManager;
	}

	/**
	 * @description 开启事务
	 * @throws PlatformException
	 */
	@Deprecated
	public void open() throws PlatformException {
		// The null jndi selects the parameterless JdbcDAO.getConnection.
		this.open(null);
	}

	/**
	 * @param jndi
	 * @description 根据数据源开启事务
	 * @throws PlatformException
	 */
	@Deprecated
	public void open(String jndi) throws PlatformException {
		Connection con = conPool.get();
		try {
			// An open connection already on the thread is reused unchanged. If it came from
			// getConnection, its source and auto-commit mode are not altered here.
			if (con == null || (con != null && con.isClosed())) {
				if (StringUtils.isEmpty(jndi))
					// 如果没有传递jndi参数
					con = new JdbcDAO().getConnection();
				else {
					con = new JdbcDAO().getConnection(jndi);
				}
				// Auto-commit is off so work waits for commit or rollBack. The DATASOURCE_CREATE
				// marker lets those methods act on this connection.
				con.setAutoCommit(false);
				conSourcePool.set(ConnectionSource.DATASOURCE_CREATE);
				conPool.set(con);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("开始事务出错：" + e.getMessage());
			throw new PlatformException("开始事务出错：", e);
		}
	}

	/**
	 * 获取数据源Connnection
	 * 
	 * @return Connection
	 * @throws PlatformException
	 */
	@Deprecated
	public Connection getConnection() throws PlatformException {
		Connection conn = conPool.get();
		try {
			// 当前线程没有可用连接时重新获取
			if (conn == null || conn.isClosed()) {
				try {
					// Uses the ConnectionHelper connection first and falls back to a new JdbcDAO
					// connection if that throws. A failure there is thrown as a PlatformException.
					conn = ConnectionHelper.getConnection();
					conSourcePool.set(ConnectionSource.SPRING_MANAGER);
				} catch (Exception e) {
					LoggerUtil.error(this.getClass(), "ConnectionHelper利用SqlSession获取当前Spring环境下的connection出现异常。");
					conn = new JdbcDAO().getConnection();
					conSourcePool.set(ConnectionSource.DATASOURCE_CREATE);
				}

				conPool.set(conn);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("获取连接出错：" + e.getMessage());
			throw new PlatformException("获取连接出错：", e);
		}

		return conPool.get();
	}

	/**
	 * @description 提交事务，请尽量不要使用
	 */
	@Deprecated
	public void commit() throws PlatformException {
		// For Spring-managed connections nothing is committed or closed, and the connection stays
		// in the thread slot.
		if (ConnectionSource.SPRING_MANAGER.equals(conSourcePool.get()))
			return;

		Connection con = conPool.get();
		if (con != null) {
			try {
				con.commit();
			} catch (Exception e) {
				log.error("提交事务出错：" + e.getMessage());
				e.printStackTrace();
				// If commit fails, a rollback is tried. If that also fails, the thrown exception
				// wraps the original commit error, not the rollback error.
				try {
					con.rollback();
				} catch (Exception ex) {
					log.error("回滚事务出错：" + ex.getMessage());
					ex.printStackTrace();
					throw new PlatformException("回滚事务出错：", e);
				}
				throw new PlatformException("提交事务出错：", e);
			} finally {
				// The connection is closed and cleared on every path. The source marker is left
				// for the next open or getConnection to overwrite.
				CloseUtils.closeConnections(con);
				conPool.set(null);
			}
		}
	}

	/**
	 * @description 回滚事务，请尽量不要使用
	 */
	@Deprecated
	public void rollBack() throws PlatformException {
		if (ConnectionSource.SPRING_MANAGER.equals(conSourcePool.get()))
			return;

		Connection con = conPool.get();
		try {
			if (con != null)
				con.rollback();
		} catch (Exception e) {
			log.error("回滚事务出错：" + e.getMessage());
			e.printStackTrace();
			throw new PlatformException("回滚事务出错：", e);
		} finally {
			CloseUtils.closeConnections(con);
			conPool.set(null);
		}
	}

	/**
	 * @description 关闭连接，请尽量不要使用
	 */
	@Deprecated
	public void close() throws PlatformException {
		// Spring-managed connections stay in the slot, so a later getConnection returns the same
		// one while it is open.
		if (ConnectionSource.SPRING_MANAGER.equals(conSourcePool.get()))
			return;

		CloseUtils.closeConnections(conPool.get());
		conPool.set(null);
		// Resetting the marker means the next call records a fresh source.
		conSourcePool.set(null);
	}

}
