/*
 * Base maintenance service that keeps one JDBC connection per thread, with auto-commit off, so
 * several steps can share one transaction. The expected order is getTransactionCon, then the work,
 * then commitTransaction or rollbackTransaction, then closeTransactionConn. The request and
 * ActionHelper come from the ActionHelperAuditor singleton. A caller may instead pass a connection
 * inside the argument array, which getConectionArg reads out. The operate* entry points forward
 * their arguments to the insert, selected, update and delete hooks.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class BaseMaintService implements IMaintService {

	protected Logger log = Logger.getLogger(BaseMaintService.class);

	/**
	 * Holds one connection per thread, so concurrent calls on a shared instance never share a
	 * transaction. A closed connection stays bound until the next getTransactionCon replaces it.
	 */
	private  ThreadLocal<Connection> conPool = new ThreadLocal<Connection>();

	protected TransactionManager transactionManager = TransactionManager.getInstance();

	protected JdbcDAO jdbcDao = new JdbcDAO();
    /**
     * 获取当前线程的事务连接，不存在或已关闭时新建并关闭自动提交
     * @return
     * @throws PlatformException 
     */
	protected Connection getTransactionCon() throws PlatformException{
		try {
			Connection con = conPool.get();
			// Reopens when the bound connection was closed, for example by closeTransactionConn,
			// so a later transaction on the same thread starts on a fresh connection.
			if (con == null || con.isClosed()) {
				con = new JdbcDAO().getConnection();
				con.setAutoCommit(false);
				conPool.set(con);
			}
			return con;
		} catch (Exception e) {
			log.error(e.toString());
			e.printStackTrace();
			throw new PlatformException("获取开启事物的连接出错"+e.toString());
		}

	}

	protected void commitTransaction() throws PlatformException {
		try {
			// getTransactionCon either returns a connection or throws, so the commit always runs.
			// If no connection was bound, it opens a new one and commits nothing.
			if (getTransactionCon() != null)
				getTransactionCon().commit();
		} catch (Exception e) {

			log.error(e.toString());
			e.printStackTrace();
			throw new PlatformException("事物提交出错："+e.toString());
		}

	}

	protected void rollbackTransaction() throws PlatformException{
		try {
			if (getTransactionCon() != null)
				getTransactionCon().rollback();
		} catch (Exception e) {

			log.error(e.toString());
			e.printStackTrace();
			throw new PlatformException("事物回滚出错："+e.toString());
		}
	}

	protected void closeConn(Connection con) {
		CloseUtils.closeConnections(con);
	}

	protected void closeTransactionConn() {
		// Goes through getTransactionCon, so if no open connection is bound, one is opened and
		// then immediately closed.
		CloseUtils.closeConnections(getTransactionCon());
	}
	
    /**
     * 获得HttpServletRequest
     * @return
     */
	protected HttpServletRequest getRequest(){
		return ActionHelperAuditor.getInstance().getRequest();
	}
	
    /**
     * 获取ActionHelper
     * @return
     */
	protected ActionHelper getActionHelper() {
		return ActionHelperAuditor.getInstance().getActionHelper();
	}
	
    /**
     * 获取参数中的Connection
     * @param objs
     * @return
     * @throws PlatformException 
     */
	protected Connection getConectionArg(Object[] objs) throws PlatformException{
		// Defaults to index 1, the second element of the array.
		return getConectionArg(objs, 1);
	}
	
    /**
     * 获取参数中的Connection
     * @param objs
     * @param param：Connection 作为第几个参数放到输入参数中
     * @return
     * @throws PlatformException 
     */
	protected Connection getConectionArg(Object[] objs,Integer param) throws PlatformException{
		// Returns null rather than throwing when the array is too short or the slot holds a
		// non-Connection. For example, objs of length 1 with param 1 gives null.
		if(objs==null || objs.length<=param || objs[param]==null || !(objs[param] instanceof Connection)){
			return null;
		}
		return (Connection)objs[param];
	}
	
	
	public void operate(Object... objs) throws PlatformException {

	}

	public void operateInsert(Object... objs) throws PlatformException {
		// Here the hooks do nothing, and selected returns null.
		this.insert(objs);
	}

	public Object operateSelected(Object... objs) throws PlatformException {
		return this.selected(objs);
	}

	public void operateUpdate(Object... objs) throws PlatformException {
		this.update(objs);
	}

	public void operateDeleted(Object... objs) throws PlatformException {
		this.delete(objs);
	}

	public void delete(Object... obj) throws PlatformException {
				
	}

	public void insert(Object... obj) throws PlatformException {

	}

	public Object selected(Object... obj) throws PlatformException {
		return null;
	}	

	public void update(Object... obj) throws PlatformException {
		
	}

}
