/*
 * Maintains mobile client rows in T_EMOP_KHDGLB with parameterised SQL, and keeps a per-instance
 * map of clients loaded by id. getObjectById answers from the map, or falls back to selected and
 * stores the result. insert, update and delete each remove the touched entry only after their SQL
 * has run. insert also fills in the user name and department from the user cache, and all three
 * write methods take their audit values from the service's action helper. listAllClients reads
 * every row directly and neither reads nor fills the map.
 */
package com.fenrito.platform.mobile.server.system.service;

import com.fenrito.platform.mobile.server.system.bean.MobileClient;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.struts.BaseMaintService;
import com.fenrito.platform.v3.workflow.definition.IUser;
import com.fenrito.platform.v3.workflow.jdbc.JDBCUsersCache;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 功能说明: 客户端Service
 */
public class MobileClientService extends
BaseMaintService {
	
	/**
	 * Cache of clients per service instance, keyed by KHDBH. Insert, update and delete evict the
	 * affected entry, so it is reloaded on the next lookup.
	 */
	private Map<String,MobileClient> clients = new HashMap<>();

	/**
	 * 添加客户端信息
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		MobileClient tmpMobileClient = (MobileClient) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// KHDBH is settled here, before the SQL parameters and the cache removal at the end, both
		// of which use the generated value.
		if (StringUtils.isEmpty(tmpMobileClient.getKhdbh())) {
			tmpMobileClient.setKhdbh(UUID.randomUUID().toString());
		}
		// Fourteen columns match fourteen placeholders and fourteen addParameter calls. Column
		// order differs between the insert, update and select statements, so check positions
		// separately in each one.
		sql.append("INSERT INTO T_EMOP_KHDGLB(KHDBH,SJH,SBLX,YHMC,YHBH,BMBH,DQBB,BBGXSJ,SFYXQQ,CJSJ,CJR,XGSJ,XGR,ORGID)");
		sql.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// The id is trimmed only for the lookup. A match replaces YHBH, YHMC and BMBH with the
		// cached user's id, name and department; a miss keeps all three as passed in.
		if (!StringUtils.isEmpty(tmpMobileClient.getYhbh())) {
			IUser user = JDBCUsersCache.getInstance().getUser(
					tmpMobileClient.getYhbh().trim());
			if (user != null) {
				tmpMobileClient.setYhbh(user.getUserId());
				tmpMobileClient.setYhmc(user.getUserName());
				tmpMobileClient.setBmbh(user.getDepartment());
			}
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getKhdbh());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getSjh());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getSblx());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getYhmc());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getYhbh());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getBmbh());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getDqbb());
		query.addParameter(Types.DATE, tmpMobileClient.getBbgxsj());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getSfyxqq());
		// CJSJ and XGSJ take the current time, CJR and XGR take the action helper's name, and
		// ORGID takes its org id; any values set on the entity for these columns are ignored.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		dao.executeSQL(null,query);
		// The entry is removed after the insert, so a probe cached by an earlier miss for this id
		// is dropped.
		clients.remove(tmpMobileClient.getKhdbh());
	}

	/**
	 * 更新客户端信息
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		MobileClient tmpMobileClient = (MobileClient) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJSJ, CJR and ORGID are left as inserted. update writes the entity's user fields as
		// given, without the user cache lookup that insert performs.
		sql.append("UPDATE T_EMOP_KHDGLB SET ");
		sql.append("SJH=?,");
		sql.append("YHMC=?,");
		sql.append("SBLX=?,");
		sql.append("YHBH=?,");
		sql.append("BMBH=?,");
		sql.append("DQBB=?,");
		sql.append("BBGXSJ=?,");
		sql.append("SFYXQQ=?,");
		sql.append("XGSJ=?,");
		sql.append("XGR=? ");
		sql.append("WHERE KHDBH=? ");
		sql.append(" ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getSjh());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getYhmc());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getSblx());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getYhbh());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getBmbh());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getDqbb());
		query.addParameter(Types.DATE, tmpMobileClient.getBbgxsj());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getSfyxqq());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getKhdbh());
		dao.executeSQL(null,query);
		clients.remove(tmpMobileClient.getKhdbh());
	}
	
	/**
	 * 按编号获取客户端信息，结果缓存在内存中
	 */
	public MobileClient getObjectById(String id) throws PlatformException {
		// A hit returns the same MobileClient object each time, so changes a caller makes to it
		// are seen by later lookups until a write removes the entry.
		if(clients.containsKey(id)){
			return clients.get(id);
		}else{
			MobileClient client = new MobileClient();
			client.setKhdbh(id);
			// On a miss with no matching row, selected returns this probe holding only KHDBH, and
			// the probe is cached. isCanRequest on it gives true because of the default SFYXQQ.
			client = (MobileClient) selected(client);
			clients.put(id, client);
			return client;
		}
	}
	
	/**
	 * 获取客户端信息
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		MobileClient tmpMobileClient = (MobileClient) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append(" KHDBH,SJH,YHMC,YHBH,BMBH,SBLX,DQBB,BBGXSJ,SFYXQQ,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append("FROM T_EMOP_KHDGLB ");
		sql.append("WHERE KHDBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getKhdbh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// When there is no row, the argument is returned, not null.
		if (bean != null) {
			tmpMobileClient = (MobileClient) BeanUtils.convertDybeanToModel(bean,
					MobileClient.class);
		}
		return tmpMobileClient;
	}

	/**
	 * 获取所有客户端信息
	 */
	public List<MobileClient> listAllClients() throws PlatformException {
		List<MobileClient> results = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" KHDBH,SJH,YHMC,YHBH,BMBH,SBLX,DQBB,BBGXSJ,SFYXQQ,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append(" FROM T_EMOP_KHDGLB ");
		QueryHelper query = new QueryHelper(sql.toString());
		List<DynaBean> beans = dao.getListValue(null,query);
		// A null from the DAO is passed on as a null result; otherwise each row is converted to a
		// MobileClient.
		if (beans != null) {
			results = BeanUtils.convertDybeanToList(beans, MobileClient.class);
		}
		return results;
	}

	/**
	 * 删除客户端信息
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		MobileClient tmpMobileClient = (MobileClient) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_EMOP_KHDGLB WHERE KHDBH=? ");
		query.addParameter(Types.VARCHAR, tmpMobileClient.getKhdbh());
		dao.executeSQL(null,query);
		// The entry is removed after the delete, so the map no longer returns the deleted client.
		clients.remove(tmpMobileClient.getKhdbh());
	}

}
