/*
 * Maintains topic rows in T_ADMIN_MSG_TOPIC, with insert, update, select, delete and a uniqueness
 * check on ZTBZ. Unlike the queue service, each statement is passed to dao.executeSQL with a null
 * connection. Nothing here sets auto-commit or calls commit or rollback, and no linked message
 * type is written. update reads the stored row first and checks uniqueness only when ZTBZ changes.
 */
package com.fenrito.platform.config.activemq.service;

import com.fenrito.platform.config.activemq.bean.TAdminMsgTopic;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 主题消息管理服务
 * com.fenrito.platform.config.activemq.service.TAdminMsgTopicService 
 */
public class TAdminMsgTopicService extends BaseMaintService {
	/** 数据库访问 */
	private JdbcDAO dao;
	
	public TAdminMsgTopicService() {
		this.dao = new JdbcDAO();
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#insert(java.lang.Object[])
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TAdminMsgTopic topic = (TAdminMsgTopic) obj[0];
		// Only the topic table is checked, so a topic's ZTBZ may equal a queue's DLBZ.
		if (this.exists(topic.getZtbz())) {
			throw new PlatformException(String.format("标识[%1$s]已经存在", topic.getZtbz()));
		}
		
		StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(topic.getXh())) {
			// A random UUID fills XH only when the caller left it empty.
			topic.setXh(UUID.randomUUID().toString());
		}
		
		sql.append("INSERT INTO T_ADMIN_MSG_TOPIC(XH,ZTBZ,ZTMC,PXH,ZTMS) ");
		sql.append("VALUES(?,?,?,?,?) ");
		
		
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, topic.getXh());
			query.addParameter(Types.VARCHAR, topic.getZtbz());
			query.addParameter(Types.VARCHAR, topic.getZtmc());
			query.addParameter(Types.INTEGER, topic.getPxh());
			query.addParameter(Types.VARCHAR, topic.getZtms());
			// A null connection is passed, so this insert is its own single statement, with no
			// other write grouped with it.
			dao.executeSQL(null, query);
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#update(java.lang.Object[])
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TAdminMsgTopic topic = (TAdminMsgTopic) obj[0];
		
		// If XH matches no row, selected returns topic itself, so ZTBZ appears unchanged and the
		// uniqueness check is skipped.
		TAdminMsgTopic saved = (TAdminMsgTopic) this.selected(topic);
		// Without this guard, an unchanged ZTBZ would find the row itself and be reported as a
		// duplicate.
		if (!topic.getZtbz().equals(saved.getZtbz())
				&& this.exists(topic.getZtbz())) {
			throw new PlatformException(String.format("标识[%1$s]已经存在", topic.getZtbz()));
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_ADMIN_MSG_TOPIC SET ZTBZ=?,ZTMC=?,PXH=?,ZTMS=? ");
		sql.append("WHERE XH=?  ");
		
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, topic.getZtbz());
			query.addParameter(Types.VARCHAR, topic.getZtmc());
			query.addParameter(Types.INTEGER, topic.getPxh());
			query.addParameter(Types.VARCHAR, topic.getZtms());
			query.addParameter(Types.VARCHAR, topic.getXh());
			// All five values are rewritten by XH; fields left null on topic are stored as null.
			dao.executeSQL(null, query);
			
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#selected(java.lang.Object[])
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminMsgTopic topic = (TAdminMsgTopic) obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,ZTBZ,ZTMC,PXH,ZTMS ");
		sql.append("FROM T_ADMIN_MSG_TOPIC ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, topic.getXh());
		 
		// When no row is found, the topic passed in is returned unchanged rather than null.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			topic = BeanUtils.convertDybeanToModel(bean, TAdminMsgTopic.class);
		}
		return topic;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.BaseMaintService#delete(java.lang.Object[])
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TAdminMsgTopic topic = (TAdminMsgTopic) obj[0];
		
			// The delete uses only the caller's XH; the row is not reloaded first, since no linked
			// record depends on its ZTBZ.
			QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_MSG_TOPIC WHERE XH=? ");
			query.addParameter(Types.VARCHAR, topic.getXh());
			dao.executeSQL(null, query);
	}
	
	/**
	 * 判断标识是否已经存在
	 * @param value
	 * @return
	 * @throws PlatformException
	 */
	public boolean exists(String value) throws PlatformException {
		String sql = "SELECT 1 FROM T_ADMIN_MSG_TOPIC WHERE ZTBZ = ?";
		QueryHelper helper = new QueryHelper();
		helper.setHql(sql);
		helper.addParameter(Types.VARCHAR, value);
		
		List<DynaBean> lst = dao.getListValue(null, helper);
		// Any returned row means the ZTBZ is taken; a null or empty list means it is free.
		return (null != lst && 0 < lst.size()) ? true : false;
	}

}
