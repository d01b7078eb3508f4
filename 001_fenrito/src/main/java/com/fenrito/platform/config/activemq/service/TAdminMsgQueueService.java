/*
 * Maintains message-queue group rows in T_ADMIN_MSG_QUEUE and keeps one message-type record in
 * step with each row. Insert, update and delete each open a connection, turn off auto-commit,
 * write the queue row, then write the type through typeService on that same connection before
 * committing. Any failure rolls back both writes and is rethrown as PlatformException. The type's
 * key is the queue's DLBZ, so exists checks that value against both the queue table and the type
 * table. selected loads a row by XH and returns the passed object unchanged when no row matches.
 */
package com.fenrito.platform.config.activemq.service;

import com.fenrito.platform.config.activemq.bean.TAdminMsgQueue;
import com.fenrito.platform.config.activemq.bean.TAdminMsgType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * MQ消息组管理服务<br>
 * MQ消息组管理、消息类型和队列相关
 * com.fenrito.platform.config.activemq.service.TAdminMsgQueueService 
 */
public class TAdminMsgQueueService extends BaseMaintService {
	
	/** 数据库访问 */
	private JdbcDAO dao;
	/** 类型服务 */
	private TAdminMsgTypeService typeService;
	/** 队列消息处理实现 */
	private String queueHandler = "com.fenrito.platform.activemq.impl.QueueMessageHandler";
	
	public TAdminMsgQueueService() {
		this.dao = new JdbcDAO();
		this.typeService = new TAdminMsgTypeService();
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#insert(java.lang.Object[])
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TAdminMsgQueue queue = (TAdminMsgQueue) obj[0];
		// The uniqueness check runs before a connection is opened, so a duplicate DLBZ is rejected
		// without any write.
		if (this.exists(queue.getDlbz())) {
			throw new PlatformException(String.format("标识[%1$s]已经存在", queue.getDlbz()));
		}
		
		StringBuffer sql = new StringBuffer();
		// XH is generated only when the caller left it empty; a supplied key is kept as is.
		if (StringUtils.isEmpty(queue.getXh())) {
			queue.setXh(UUID.randomUUID().toString());
		}
		
		sql.append("INSERT INTO T_ADMIN_MSG_QUEUE(XH,DLBZ,DLMC,PXH,DLMS) ");
		sql.append("VALUES(?,?,?,?,?) ");
		
		Connection c = dao.getConnection();
		try {
			// Queue row and type row must commit or fail together, which needs manual commit on
			// this one connection.
			c.setAutoCommit(false);//默认自动提交，关闭自动提交，开启事务
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, queue.getXh());
			query.addParameter(Types.VARCHAR, queue.getDlbz());
			query.addParameter(Types.VARCHAR, queue.getDlmc());
			query.addParameter(Types.INTEGER, queue.getPxh());
			query.addParameter(Types.VARCHAR, queue.getDlms());
			dao.executeSQL(c, query);
			//同时增加消息类型
			TAdminMsgType type = createType(queue);
			// The type is inserted on c before commit, so a failed type insert also undoes the
			// queue row.
			typeService.insert(c, type);
			
			c.commit();
		} catch (Exception e) {
			try {
				c.rollback();
			} catch (SQLException e1) {
				// A failed rollback is only printed; the original exception is still wrapped and
				// thrown below.
				e1.printStackTrace();
			}
			throw new PlatformException(e);
		}finally{
			// The connection is closed on every path, after commit or after rollback.
			CloseUtils.closeConnections(c);
		}
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#update(java.lang.Object[])
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TAdminMsgQueue queue = (TAdminMsgQueue) obj[0];
		
		// saved holds the stored values before the change; if XH matches no row, selected returns
		// queue itself, so the DLBZ comparison below sees no change.
		TAdminMsgQueue saved = (TAdminMsgQueue) this.selected(queue);
		// The check runs only when DLBZ changes, because the row's own DLBZ and its own type would
		// otherwise count as duplicates.
		if (!queue.getDlbz().equals(saved.getDlbz())
				&& this.exists(queue.getDlbz())) {
			throw new PlatformException(String.format("标识[%1$s]已经存在", queue.getDlbz()));
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_ADMIN_MSG_QUEUE SET DLBZ=?,DLMC=?,PXH=?,DLMS=? ");
		sql.append("WHERE XH=?  ");
		
		Connection c = dao.getConnection();
		try {
			c.setAutoCommit(false);
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, queue.getDlbz());
			query.addParameter(Types.VARCHAR, queue.getDlmc());
			query.addParameter(Types.INTEGER, queue.getPxh());
			query.addParameter(Types.VARCHAR, queue.getDlms());
			query.addParameter(Types.VARCHAR, queue.getXh());
			dao.executeSQL(c, query);
			//修改消息类型
			TAdminMsgType type = createType(queue);
			// Since the type is keyed by DLBZ, a changed DLBZ cannot be updated in place. For
			// example, changing DLBZ from A to B deletes type A, built from saved, and inserts
			// type B.
			if (queue.getDlbz().equals(saved.getDlbz())) {
				typeService.update(c, type);
			} else {
				typeService.delete(c, createType(saved));
				typeService.insert(c, type);
			}
			
			c.commit();
		} catch (Exception e) {
			try {
				c.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeConnections(c);
		}
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#selected(java.lang.Object[])
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminMsgQueue queue = (TAdminMsgQueue) obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,DLBZ,DLMC,PXH,DLMS ");
		sql.append("FROM T_ADMIN_MSG_QUEUE ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, queue.getXh());
		 
		// The read passes a null connection, not a transaction's connection; update and delete
		// call it before opening theirs.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			// The object is replaced only when a row is found; otherwise the caller's object is
			// returned.
			queue = BeanUtils.convertDybeanToModel(bean, TAdminMsgQueue.class);
		}
		return queue;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#delete(java.lang.Object[])
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TAdminMsgQueue queue = (TAdminMsgQueue) obj[0];
		// The stored row is reloaded so the type deleted below is keyed by the stored DLBZ, not a
		// DLBZ the caller may have changed.
		queue = (TAdminMsgQueue) this.selected(queue);
		
		Connection c = dao.getConnection();
		try {
			c.setAutoCommit(false);
			//删除队列消息组
			QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_MSG_QUEUE WHERE XH=? ");
			query.addParameter(Types.VARCHAR, queue.getXh());
			dao.executeSQL(c, query);
			//删除关联的消息类型
			TAdminMsgType type = createType(queue);
			typeService.delete(c, type);
			
			c.commit();
		} catch (Exception e) {
			try {
				c.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new PlatformException(e);
		} finally{
			CloseUtils.closeConnections(c);
		}
	}
	
	/**
	 * 判断标识是否已经存在<br>
	 * 判断队列消息组和消息类型
	 * @param value
	 * @return
	 * @throws PlatformException
	 */
	public boolean exists(String value) throws PlatformException {
		String sql1 = "SELECT 1 FROM T_ADMIN_MSG_QUEUE WHERE DLBZ = ?";
		String sql2 = "SELECT 1 FROM T_ADMIN_MSG_TYPE WHERE XH = ?";
		// One helper serves both queries. The parameter is added once and the SQL is then swapped,
		// so the second lookup relies on that same bound value.
		QueryHelper helper = new QueryHelper();
		//队列消息组是否已经存在
		helper.setHql(sql1);
		helper.addParameter(Types.VARCHAR, value);
		List<DynaBean> lst = dao.getListValue(null, helper);
		boolean exists1 = (null != lst && 0 < lst.size()) ? true : false;
		//消息类型是否已经存在
		helper.setHql(sql2);
		lst = dao.getListValue(null, helper);
		boolean exists2 = (null != lst && 0 < lst.size()) ? true : false;
		
		// Returns true if either table has the value; a type whose XH equals value blocks a new
		// queue DLBZ even when no queue row uses it.
		return exists1 || exists2;
	}
	
	/**
	 * 创建消息类型
	 * @param queue
	 * @return
	 */
	private TAdminMsgType createType(TAdminMsgQueue queue) {
		// A null queue yields a null type.
		if (null == queue) {
			return null;
		}
		
		TAdminMsgType type = new TAdminMsgType();
		// The queue's DLBZ becomes the type's XH, which is why exists and update treat DLBZ as the
		// type key.
		type.setXh(queue.getDlbz());
		type.setMc(queue.getDlmc());
		// Every type created here gets the same fixed handler class name from queueHandler.
		type.setHandler(queueHandler);
		
		return type;
	}

}
