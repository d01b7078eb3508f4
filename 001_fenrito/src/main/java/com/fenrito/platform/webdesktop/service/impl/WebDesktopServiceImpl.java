/*
 * Reads and changes a user's web-desktop records with direct SQL on the T_ADMIN_YZM_* tables.
 * findDesktopByUserId loads one user's desktops, or a single one, and runs a second query per
 * desktop for its menu links, keyed by desktop BH. deleteZm removes a desktop and its link rows in
 * one transaction, insert creates a desktop row for the current share id, and findBottomBar lists
 * the T_ADMIN_YZM_CYCD rows. Each method creates its own JdbcDAO, so no state is kept between
 * calls.
 */
package com.fenrito.platform.webdesktop.service.impl;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.webdesktop.service.IWebDesktopService;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.map.LinkedMap;

/**
 * @ClassName: WebDesktopServiceImpl
 * @Description:WEB桌面个性化设置业务实现类
 */
public class WebDesktopServiceImpl implements IWebDesktopService {

	/**
	 * Runs one link query per desktop found, so N desktops cost N+1 queries. The map order follows
	 * BH ascending because LinkedMap keeps insertion order. A desktop whose link query finds
	 * nothing still gets an entry holding that query's result.
	 */
	@Override
	public LinkedMap findDesktopByUserId(String yhid,String zmbh) {
		StringBuilder queryZmSql = new StringBuilder("SELECT * FROM T_ADMIN_YZM_ZM WHERE YHID=#YHID# ");
		String queryZmOrderSql=" ORDER BY BH ASC";
		String queryZmcdSql = "SELECT A.BH CDBH,A.MC,A.DZ,A.DKFS,A.DKKD,A.DKGD,A.TPWZ,A.XXDZ,A.SFDSSXXX,A.DSSXXXSJ,A.SFXSXX,B.BH ZMCDBH,B.ZMBH,B.PXH FROM T_ADMIN_YZM_CD A,T_ADMIN_YZM_ZMCD B WHERE A.BH=B.CDBH AND B.ZMBH=#ZMBH# ORDER BY B.PXH ASC";
		// A non-empty zmbh narrows the query to that one desktop; otherwise every desktop of yhid
		// is returned. The filter has to come before ORDER BY, which is why the order clause is
		// appended only afterwards.
		if(StringUtils.isNotEmpty(zmbh)){
			queryZmSql.append(" AND BH=#BH#");
		}
		queryZmSql.append(queryZmOrderSql);
		JdbcDAO jdbcDao = new JdbcDAO();
		LinkedMap returnedMap = new LinkedMap();
		NamedQueryHelper qHelper = new NamedQueryHelper(queryZmSql.toString());
		qHelper.bindParameter("YHID", Types.VARCHAR, yhid);
		qHelper.bindParameter("BH", Types.VARCHAR, zmbh);
		List<DynaBean> zmList = jdbcDao.getListValue(null, qHelper);
		for(DynaBean zm:zmList){
			qHelper = new NamedQueryHelper(queryZmcdSql);
			qHelper.bindParameter("ZMBH", Types.VARCHAR, BeanUtils.getString(zm, "BH"));
			List<DynaBean> zmcdList = jdbcDao.getListValue(null, qHelper);
			// The key is the desktop's BH, and the link rows in the list are ordered by the join
			// table's PXH.
			returnedMap.put(BeanUtils.getString(zm, "BH"), zmcdList);
		}
		return returnedMap;
	}

	/**
	 * Link rows in T_ADMIN_YZM_ZMCD are deleted before the desktop row. Both deletes run on one
	 * connection with auto-commit off, so they commit together or the rollback undoes both.
	 * Returns true only after the commit. Any exception is printed, rolled back and turned into
	 * false, and the connection is closed on both paths.
	 */
	@Override
	public boolean deleteZm(String zmbh) {
		String deleteZmcdSql = "DELETE FROM T_ADMIN_YZM_ZMCD WHERE ZMBH=#ZMBH#";
		String deleteZmSql = "DELETE FROM T_ADMIN_YZM_ZM WHERE BH=#BH#";
		Connection connection = null;
		JdbcDAO jdbcDao = new JdbcDAO();
		NamedQueryHelper deleteZmcdHelper = new NamedQueryHelper(deleteZmcdSql);
		deleteZmcdHelper.bindParameter("ZMBH", Types.VARCHAR, zmbh);
		NamedQueryHelper deleteZmHelper = new NamedQueryHelper(deleteZmSql);
		deleteZmHelper.bindParameter("BH", Types.VARCHAR, zmbh);
		try {
			connection = jdbcDao.getConnection();
			connection.setAutoCommit(false);
			jdbcDao.executeSQL(connection, deleteZmcdHelper);
			jdbcDao.executeSQL(connection, deleteZmHelper);
			connection.commit();
			return true;
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			e.printStackTrace();
		} finally {
			CloseUtils.close(connection);
		}
		return false;
	}

	/**
	 * Generates a new BH, names the desktop with the fixed prefix followed by that BH, and ties it
	 * to ActionHelper.getShareId(). The BH is returned so the caller can load the new desktop by
	 * it.
	 */
	@Override
	public String insert() {
		FormBeanDAO formBeanDao = new FormBeanDAO();
		String bh = IDGenerator.getInstance().generate();
		Map<String,Object> entity=new HashMap<String,Object>();
		entity.put("BH", bh);
		entity.put("MC", String.format("%s%s","桌面",bh));
		entity.put("YHID", ActionHelper.getShareId());
		formBeanDao.insert(null, "T_ADMIN_YZM_ZM", entity);
		return bh;
	}

	/**
	 * No user filter is applied: every row of T_ADMIN_YZM_CYCD is returned, ordered by PXH.
	 */
	@Override
	public List<DynaBean> findBottomBar() {
		String queryBottomBarSql = "SELECT * FROM T_ADMIN_YZM_CYCD ORDER BY PXH ASC";
		JdbcDAO jdbcDao = new JdbcDAO();
		NamedQueryHelper qHelper = new NamedQueryHelper(queryBottomBarSql);
		return jdbcDao.getListValue(null, qHelper);
	}

}
