/*
 * Performs insert, update, lookup and delete of T_ADMIN_MSG_TYPE rows, each keyed by XH, for a
 * TAdminMsgType bean passed as the first varargs element. Each operation builds a parameterized
 * SQL statement, binds values through QueryHelper in placeholder order and runs it with the shared
 * JdbcDAO. Insert, update and delete each have an overload that takes a Connection. The
 * BaseMaintService overrides call that overload with a null Connection. The lookup always passes
 * null to getSingleRow.
 */
package com.fenrito.platform.config.activemq.service;

import com.fenrito.platform.config.activemq.bean.TAdminMsgType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Connection;
import java.sql.Types;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TAdminMsgTypeService extends BaseMaintService {

	/**
	 * Created in the constructor and shared by every operation of this instance.
	 */
	private JdbcDAO dao;
	
	public TAdminMsgTypeService() {
		this.dao = new JdbcDAO();
	}
	
	@Override
	public void insert(Object... obj) throws PlatformException {
		this.insert(null, obj);
	}
	
	public void insert(Connection c, Object... obj) throws PlatformException {
		// Only obj[0] is read; anything other than a TAdminMsgType there fails the cast.
		TAdminMsgType type = (TAdminMsgType)obj[0];
		StringBuffer sql = new StringBuffer();
		// When XH is empty, a random UUID string becomes the key and is set on the caller's bean,
		// so the caller can read the new XH after the insert.
		if (StringUtils.isEmpty(type.getXh())) {
			type.setXh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_ADMIN_MSG_TYPE(XH,MC,FLBXH,PXH,HANDLER,XXLXMS) ");
		sql.append("VALUES(?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, type.getXh());
		query.addParameter(Types.VARCHAR, type.getMc());
		query.addParameter(Types.VARCHAR, type.getFlbxh());
		query.addParameter(Types.INTEGER, type.getPxh());
		query.addParameter(Types.VARCHAR, type.getHandler());
		query.addParameter(Types.VARCHAR, type.getXxlxms());
		dao.executeSQL(c, query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		this.update(null, obj);
	}
	
	public void update(Connection c, Object... obj) throws PlatformException {
		TAdminMsgType type = (TAdminMsgType)obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_ADMIN_MSG_TYPE SET MC=?,FLBXH=?,PXH=?,HANDLER=?,XXLXMS=? ");
		sql.append("WHERE XH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Binding order follows the placeholders: the five SET values come first, and XH comes
		// last for the WHERE clause.
		query.addParameter(Types.VARCHAR, type.getMc());
		query.addParameter(Types.VARCHAR, type.getFlbxh());
		query.addParameter(Types.INTEGER, type.getPxh());
		query.addParameter(Types.VARCHAR, type.getHandler());
		query.addParameter(Types.VARCHAR, type.getXxlxms());
		query.addParameter(Types.VARCHAR, type.getXh());
		dao.executeSQL(c, query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminMsgType type = (TAdminMsgType)obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,MC,FLBXH,PXH,HANDLER,XXLXMS ");
		sql.append("FROM T_ADMIN_MSG_TYPE ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, type.getXh());
		BasicDynaBean bean =  (BasicDynaBean)this.dao.getSingleRow(null, query);
		// With no matching row, the argument bean is returned unchanged rather than null.
		if (bean != null) {
			type = BeanUtils.convertDybeanToModel(bean, TAdminMsgType.class);
		}
		return type;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		this.delete(null, obj);
	}
	
	public void delete(Connection c, Object... obj) throws PlatformException {
		TAdminMsgType type = (TAdminMsgType)obj[0];
		QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_MSG_TYPE WHERE XH=? ");
		query.addParameter(Types.VARCHAR, type.getXh());
		dao.executeSQL(c, query);
	}
}
