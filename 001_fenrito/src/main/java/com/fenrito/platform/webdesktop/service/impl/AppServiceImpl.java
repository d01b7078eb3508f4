/*
 * Manages the menu entries placed on a user's web desktop. inserts writes a desktop row if none is
 * given and then one row per menu number with consecutive order numbers, all in one transaction;
 * deleteZmcd removes one entry; sort rewrites the desktop and order number of each listed entry,
 * again in one transaction. query lists menu items: every valid item with a usage count for
 * holders of the administrator role, or for other users a UNION of items granted to their
 * organisation-leader and department roles. Methods build their own DAO objects and share no state
 * across calls besides the logger.
 */
package com.fenrito.platform.webdesktop.service.impl;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;
import com.fenrito.platform.webdesktop.service.IAppService;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppServiceImpl implements IAppService 
{
	/**
	 * Only inserts reports failures through this logger; sort prints the stack trace instead.
	 */
	Log log = LogFactory.getLog(getClass()) ;
	@Override
	public String inserts(String zmbh, String lastPxh, String[] cdbhs)
	{
		// Numbering starts at lastPxh itself: "5" with three menu numbers gives 5, 6 and 7, and an
		// empty value starts at 1. This parse sits outside the try, so a non-numeric value
		// propagates as NumberFormatException rather than returning "error".
		int pxh = StringUtils.isEmpty(lastPxh)? 1: Integer.parseInt(lastPxh);
		FormBeanDAO formDao = new FormBeanDAO();
		Connection conn = null;
		try {
			conn = formDao.getConnection();
			// With auto-commit off, the new desktop row and every menu row are committed together
			// or rolled back together.
			conn.setAutoCommit(false);
			if(StringUtils.isEmpty(zmbh))
			{
				// Without a desktop number a new desktop is created, named "桌面" plus its generated
				// id and owned by the current user.
				zmbh = IDGenerator.getInstance().generate();
				Map <String,Object> entity = new HashMap<String,Object>();
				entity.put("BH", zmbh);
				entity.put("MC", String.format("%s%s","桌面",zmbh));
				entity.put("YHID", ActionHelper.getShareId());
				formDao.insert(conn,"T_ADMIN_YZM_ZM", entity);
			}
			for(String cdbh : cdbhs)
			{
				Map <String,Object> entity = new HashMap<String,Object>();
				entity.put("BH", IDGenerator.getInstance().generate());
				entity.put("CDBH", cdbh);
				entity.put("ZMBH", zmbh);
				entity.put("PXH", pxh);
				pxh++;
				formDao.insert(conn, "T_ADMIN_YZM_ZMCD",entity);
			}
			conn.commit();
			// Callers receive the desktop number, newly generated or as passed in, or the literal
			// "error" on failure, and must tell the two apart.
			return zmbh ;
		} catch (Exception e) {
			log.error("安装桌面菜单异常",e);
			JdbcDAO.rollback(conn);
			return "error" ;
		}finally{
			CloseUtils.close(conn);
		}
	}

	@Override
	public boolean deleteZmcd(String zmcdbh) {
		FormBeanDAO formDao = new FormBeanDAO();
		Map<String , Object> entity = new HashMap<String,Object>() ;
		entity.put("BH", zmcdbh);
		// True only when exactly one row was deleted, so an unknown number yields false.
		return formDao.delete(null, "T_ADMIN_YZM_ZMCD",entity) == 1;
	}

	@Override
	public boolean sort(String zmbh, String[] zmcdbhs) 
	{
		// ZMBH is rewritten too, so sort can also move an entry onto another desktop.
		String updatePxhSql = "UPDATE T_ADMIN_YZM_ZMCD SET ZMBH=#ZMBH#,PXH=#PXH# WHERE BH=#BH#" ;
		Connection connection = null ;
		JdbcDAO jdbcDao = new JdbcDAO();
		try {
			connection = jdbcDao.getConnection() ;
			connection.setAutoCommit(false);
			// Order numbers here are array positions starting at 0, e.g. [a, b] gives a=0 and b=1,
			// whereas inserts starts at 1.
			for ( int i = 0 ; i < zmcdbhs.length ; i++) {
				NamedQueryHelper updatePxhHelper = new NamedQueryHelper(updatePxhSql);
				updatePxhHelper.bindParameter("ZMBH", java.sql.Types.VARCHAR, zmbh) ;
				updatePxhHelper.bindParameter("PXH", java.sql.Types.INTEGER, i) ;
				updatePxhHelper.bindParameter("BH", java.sql.Types.VARCHAR, zmcdbhs[i]) ;
				jdbcDao.executeSQL(connection, updatePxhHelper);
			}
			// One commit for all updates; any exception rolls back every update made in this call.
			connection.commit();
			return true ;
		}catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			return false;
		}finally{
			CloseUtils.close(connection);
		}
	}
	
	@Override
	public List<DynaBean> query() {
		StringBuilder queryCdSql = new StringBuilder("SELECT"
				+ " A.BH,A.MC,A.DZ,A.TPWZ,A.DKFS,A.DKKD,A.DKGD,A.PXH,"
				+ "(SELECT COUNT(B.CDBH) FROM T_ADMIN_YZM_ZMCD B WHERE B.CDBH=A.BH) \"COUNT\" "
				+ "FROM T_ADMIN_YZM_CD A "
				+ "WHERE A.SFYX=1 ");
		String queryCdOrderSql = " ORDER BY A.PXH ASC";	
		queryCdSql.append(queryCdOrderSql) ;
		// Non-administrators get a new query: the builder is cleared, an ORG_LEADER and an
		// ORG_LEADERS select are added when the user has those flags, and the department-role
		// select is always added, with UNION placed only between parts. With both flags that is
		// three selects joined by two UNIONs. This branch returns no COUNT column and no ORDER BY.
		if(!ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions().hasRole("administrator")){
			//非管理员需要截取权限
			queryCdSql.delete(0, queryCdSql.length());
			IUser user = JDBCUsersCache.getInstance().getUser(ActionHelper.getShareId()) ;
			NewRmsPermissionsLoader newRmsPermissionsLoader = new NewRmsPermissionsLoader() ;
			if(user.isOrgLeader()){
				queryCdSql.append("SELECT DISTINCT ")
					.append("A.BH,A.MC,A.DZ,A.TPWZ,A.DKFS,A.DKKD,A.DKGD,A.PXH ")
					.append("FROM T_ADMIN_RMS_BMJSYYZMYYGXB G INNER JOIN T_ADMIN_YZM_CD A ON G.YYBH=A.BH ")
					.append("WHERE G.BMJSDM = 'ORG_LEADER' AND G.BMBH = 'ORG'") ;
			}
			if(user.isOrgLeaders()){
				if(queryCdSql.length()!=0){ //已有语句时才拼接UNION
					queryCdSql.append(" UNION ") ;
				}
				//领导组权限
				queryCdSql.append("SELECT DISTINCT ")
					.append("A.BH,A.MC,A.DZ,A.TPWZ,A.DKFS,A.DKKD,A.DKGD,A.PXH ")
					.append("FROM T_ADMIN_RMS_BMJSYYZMYYGXB G INNER JOIN T_ADMIN_YZM_CD A ON G.YYBH=A.BH ")
					.append("WHERE G.BMJSDM = 'ORG_LEADERS' AND G.BMBH = 'ORG'") ;
			}
			if(queryCdSql.length()!=0){ //已有语句时才拼接UNION
				queryCdSql.append(" UNION ") ;
			}
			queryCdSql.append("SELECT DISTINCT ")
				.append("A.BH,A.MC,A.DZ,A.TPWZ,A.DKFS,A.DKKD,A.DKGD,A.PXH ")
				.append("FROM T_ADMIN_RMS_BMJSYYZMYYGXB G INNER JOIN T_ADMIN_YZM_CD A ON G.YYBH=A.BH ")
				.append("WHERE G.BMJSDM IN (")
				.append(newRmsPermissionsLoader.getUserDeptRole(user)).
				append(")") ;
		}
		// The SQL has no named parameters, so nothing is bound before running it.
		NamedQueryHelper qHelper = new NamedQueryHelper(queryCdSql.toString()) ;
		JdbcDAO jdbcDao = new JdbcDAO() ;
		return jdbcDao.getListValue(null,qHelper) ; 
	}

}
