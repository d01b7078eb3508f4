/*
 * Keeps one JDBC connection per thread in a ThreadLocal so a caller can group statements into a
 * transaction. open obtains a connection and turns off auto-commit, getConnection hands the same
 * connection back, and commit, rollBack or close ends it by closing the connection and clearing
 * the thread's slot. Calls from one thread must follow that order, and each thread sees only its
 * own connection.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;

import org.apache.log4j.Logger;

@Deprecated
public class TransactionManager {

	private static Logger log = Logger.getLogger(TransactionManager.class);

	/**
	 * The slot is empty before open and after commit, rollBack or close.
	 */
	private static final ThreadLocal<Connection> conPool = new ThreadLocal<Connection>();

	private static TransactionManager transactionManager = new TransactionManager();

	private TransactionManager() {
	}

	@Deprecated
	public static TransactionManager getInstance() {
		return transactionManager;
	}

	@Deprecated
	public void open() throws PlatformException {
		this.open(null);
	}

	@Deprecated
	public void open(String jndi) throws PlatformException {

		// A new connection is made only when the thread has none or its connection is closed;
		// calling open twice keeps the first connection and its pending work.
		Connection con = conPool.get();
		try {
			if (con == null || (con != null && con.isClosed())) {
				// A jndi that StringUtils.isEmpty accepts, as open() passes null, takes JdbcDAO's
				// default connection.
				if (StringUtils.isEmpty(jndi)) {
					con = new JdbcDAO().getConnection();
				} else {
					con = new JdbcDAO().getConnection(jndi);
				}
				con.setAutoCommit(false);
				conPool.set(con);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("开始事务出错：" + e.getMessage());
			throw new PlatformException("开始事务出错：", e);
		}
	}

	@Deprecated
	public Connection getConnection() throws PlatformException {

		// Returns null if open was never called on this thread. A closed connection is replaced
		// from JdbcDAO's default source, even if open used another jndi, and auto-commit is not
		// switched off for the replacement.
		Connection conn = conPool.get();
		try {
			if (conn != null && conn.isClosed()) {
				conPool.set(new JdbcDAO().getConnection());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("获取连接出错：" + e.getMessage());
			throw new PlatformException("获取连接出错：", e);
		}
		return conPool.get();
	}

	@Deprecated
	public void commit() throws PlatformException {

		Connection con = conPool.get();
		if (con != null) {
			try {
				con.commit();
			} catch (Exception e) {
				log.error("提交事务出错：" + e.getMessage());
				e.printStackTrace();
				// After a failed commit the connection is rolled back; if that also fails, the
				// rollback error is thrown instead of the commit error.
				try {
					con.rollback();
				} catch (Exception ex) {
					log.error("回滚事务出错：" + ex.getMessage());
					ex.printStackTrace();
					throw new PlatformException("回滚事务出错：", ex);
				}
				throw new PlatformException("提交事务出错：", e);
			} finally {
				// Runs on success and failure alike, so after commit the thread needs a new open
				// before further transactional work.
				CloseUtils.closeConnections(con);
				conPool.set(null);
			}
		}
	}

	@Deprecated
	public void rollBack() throws PlatformException {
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

	@Deprecated
	public void close() throws PlatformException {
		CloseUtils.closeConnections(conPool.get());
		conPool.set(null);
	}
}
