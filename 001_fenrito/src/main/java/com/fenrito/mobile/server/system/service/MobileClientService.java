/*
 * Maintains registered mobile devices in T_EMOP_KHDGLB, keyed by KHDBH. insert, update and delete
 * each write to the database, then reload the shared MobileClientCache and evict the device from
 * this instance's map. This keeps both lookup layers consistent with the table. getObjectById
 * reads the shared cache first, then the instance map, and only then queries the table through
 * selected. It caches whatever selected returns.
 */
package com.fenrito.mobile.server.system.service;

import com.fenrito.mobile.server.MobileClientCache;
import com.fenrito.mobile.server.system.bean.MobileClient;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 客户端 Service
 */
public class MobileClientService extends BaseMaintService {
	/**
	 * Per-instance cache for getObjectById, keyed by KHDBH, of the devices that the whitelist cache
	 * (reloaded after each save) does not hold.
	 */
	private Map<String, MobileClient> clients = new HashMap<String, MobileClient>();

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is used and must be a MobileClient.
		MobileClient tmpMobileClient = (MobileClient) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A missing KHDBH is replaced by a random UUID on the caller's object, so the generated
		// key stays visible after insert.
		if (StringUtils.isEmpty(tmpMobileClient.getKhdbh())) {
			tmpMobileClient.setKhdbh(UUID.randomUUID().toString());
		}
		// Fourteen columns match fourteen placeholders, bound in the same order below.
		sql.append("INSERT INTO T_EMOP_KHDGLB(KHDBH,SJH,SBLX,YHMC,YHBH,BMBH,DQBB,BBGXSJ,SFYXQQ,CJSJ,CJR,XGSJ,XGR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// 根据ID查找USER
		if (!StringUtils.isEmpty(tmpMobileClient.getYhbh())) {
			// When YHBH names a user known to JDBCUsersCache, that user's id, name and department
			// replace the submitted values; otherwise the submitted values are stored as given.
			// update does not do this lookup.
			IUser user = JDBCUsersCache.getInstance().getUser(tmpMobileClient.getYhbh().trim());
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
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		dao.executeSQL(null, query);
		// The shared cache is reloaded first, then the local entry is dropped, so the next
		// getObjectById sees the stored row.
		MobileClientCache.getInstance().reload();
		clients.remove(tmpMobileClient.getKhdbh());
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		MobileClient tmpMobileClient = (MobileClient) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The SET order here (SJH, YHMC, SBLX, ...) differs from the insert column order, and the
		// parameters below follow this order.
		sql.append("UPDATE T_EMOP_KHDGLB SET SJH=?,YHMC=?,SBLX=?,YHBH=?,BMBH=?,DQBB=?,BBGXSJ=?,SFYXQQ=?,XGSJ=?,XGR=? ");
		sql.append("WHERE KHDBH=?  ");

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
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getKhdbh());
		dao.executeSQL(null, query);
		// Keeps both caches in step after the change, as in insert.
		MobileClientCache.getInstance().reload();
		clients.remove(tmpMobileClient.getKhdbh());
	}

	/**
	 * 根据id获取对象
	 * 
	 * @param id
	 * @throws PlatformException
	 */
	public MobileClient getObjectById(String id) throws PlatformException {
		// Devices held by the shared cache are returned directly and never enter the local map.
		MobileClient listed = MobileClientCache.getInstance().get(id);
		if (listed != null) {
			return listed;
		}
		// selected never returns null, so a stored entry is always an object; for an unknown id it
		// is a bare MobileClient carrying only the id. That entry is then served until a write
		// evicts it.
		if (clients.containsKey(id)) {
			return clients.get(id);
		}
		MobileClient client = new MobileClient();
		client.setKhdbh(id);
		// When no row matches, selected returns this same stub object.
		client = (MobileClient) this.selected(client);
		clients.put(id, client);
		return client;
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		MobileClient tmpMobileClient = (MobileClient) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  KHDBH,SJH,YHMC,YHBH,BMBH,SBLX,DQBB,BBGXSJ,SFYXQQ,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append("FROM T_EMOP_KHDGLB ");
		sql.append("WHERE KHDBH=? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpMobileClient.getKhdbh());
		// If the key has no row, the caller's object comes back unchanged.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpMobileClient = BeanUtils.convertDybeanToModel(bean, MobileClient.class);
		}
		return tmpMobileClient;
	}

	/**
	 * 获取所有用户端
	 * 
	 * @throws PlatformException
	 */
	public List<MobileClient> listAllClients() throws PlatformException {
		// Stays null only if the DAO returns no list; an empty table gives whatever
		// convertDybeanToList makes of an empty list.
		List<MobileClient> results = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT  KHDBH,SJH,YHMC,YHBH,BMBH,SBLX,DQBB,BBGXSJ,SFYXQQ,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append(" FROM T_EMOP_KHDGLB ");

		QueryHelper query = new QueryHelper(sql.toString());
		List<DynaBean> beans = dao.getListValue(null, query);
		if (beans != null) {
			results = BeanUtils.convertDybeanToList(beans, MobileClient.class);
		}
		return results;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		MobileClient tmpMobileClient = (MobileClient) obj[0];

		JdbcDAO dao = new JdbcDAO();
		// Only KHDBH selects the row.
		QueryHelper query = new QueryHelper("DELETE FROM T_EMOP_KHDGLB WHERE KHDBH=? ");
		query.addParameter(Types.VARCHAR, tmpMobileClient.getKhdbh());
		dao.executeSQL(null, query);
		// Reloads the shared cache and drops the local entry, so a deleted device is next looked
		// up in the table and found absent.
		MobileClientCache.getInstance().reload();
		clients.remove(tmpMobileClient.getKhdbh());
	}
}
