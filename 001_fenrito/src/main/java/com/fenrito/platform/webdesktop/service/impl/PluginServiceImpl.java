/*
 * Serves desktop plugin windows: link records in T_PORTAL_LJJBXX that a user installs into
 * T_ADMIN_YZM_ZDYCKYY with a position, size and z-order. findByUserId lists one user's installed
 * windows joined to their link data; install, update and delete write single rows and report
 * success only when exactly one row is affected. query lists installable plugins, every valid link
 * with an install count for administrators and otherwise only links granted through portal role
 * tables. Creator and modifier names and the organisation id come from ActionHelper, and every DAO
 * call passes a null connection.
 */
package com.fenrito.platform.webdesktop.service.impl;

import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;
import com.fenrito.platform.webdesktop.service.IPluginService;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class PluginServiceImpl implements IPluginService 
{
	
	@Override
	public List<DynaBean> findByUserId(String yhid) {
		// Only valid links (SFYX=1) appear; aliases rename the link key to ZDYCKBH and the install
		// row key to ZDYCKYYBH, and TOP and LEFT are quoted as column names.
		StringBuilder querySqlBuilder = new StringBuilder("SELECT "
				+ "A.LJBH ZDYCKBH,A.LJDZ DZ,A.LJMC MC,A.SFDSSX,A.DSSXPL,"
				+ "B.BH ZDYCKYYBH,B.\"TOP\",B.\"LEFT\",B.DKKD,B.DKGD,B.ZINDEX "
				+ "FROM T_PORTAL_LJJBXX A,T_ADMIN_YZM_ZDYCKYY B "
				+ "WHERE A.SFYX=1 "
				+ "AND A.LJBH=B.ZDYCKBH "
				+ "AND B.YHBH=#YHID#");
		JdbcDAO jdbcDao = new JdbcDAO() ;
		NamedQueryHelper qHelper = new NamedQueryHelper(querySqlBuilder.toString()) ;
		qHelper.bindParameter("YHID", java.sql.Types.VARCHAR, yhid) ;
		return jdbcDao.getListValue(null,qHelper);
	}

	@Override
	public boolean update(Map<String, Object> paramMap) 
	{
		// Values are read from paramMap by upper-case keys; a missing key is bound as null.
		// Modifier and modification time come from the current user and the clock, not from the
		// caller.
		String updateSql = "UPDATE T_ADMIN_YZM_ZDYCKYY SET \"TOP\"=#TOP#,\"LEFT\"=#LEFT#,ZINDEX=#ZINDEX#,DKKD=#DKKD#,DKGD=#DKGD#,XGR=#XGR#,XGSJ=#XGSJ# WHERE BH=#BH#";
		JdbcDAO jdbcDao = new JdbcDAO() ;
		NamedQueryHelper qHelper = new NamedQueryHelper(updateSql);
		qHelper.bindParameter("BH", java.sql.Types.VARCHAR, paramMap.get("BH"));
		qHelper.bindParameter("TOP", java.sql.Types.NUMERIC, paramMap.get("TOP"));
		qHelper.bindParameter("LEFT", java.sql.Types.NUMERIC, paramMap.get("LEFT"));
		qHelper.bindParameter("DKGD", java.sql.Types.NUMERIC, paramMap.get("DKGD"));
		qHelper.bindParameter("DKKD", java.sql.Types.NUMERIC, paramMap.get("DKKD"));
		qHelper.bindParameter("ZINDEX", java.sql.Types.NUMERIC, paramMap.get("ZINDEX"));
		qHelper.bindParameter("XGR", java.sql.Types.VARCHAR, ActionHelper.getShareName());
		qHelper.bindParameter("XGSJ", java.sql.Types.DATE, new Date());
		return jdbcDao.executeSQL(null,qHelper) == 1;
	}

	@Override
	public boolean delete(String bh) 
	{
		FormBeanDAO formBeanDao = new FormBeanDAO();
		// The row is matched on BH alone; true only when exactly one row was removed.
		return formBeanDao.delete(null, "T_ADMIN_YZM_ZDYCKYY", Collections.singletonMap("BH", bh)) == 1;
	}

	@Override
	public boolean install(Map<String, Object> paramMap) 
	{
		// BH, ZDYCKBH, position, size, YHBH and BZ come from the caller, so the caller must supply
		// a fresh BH; creator and modifier are both the current user name, each time stamp taken
		// from its own new Date().
		String insertSql = "INSERT INTO T_ADMIN_YZM_ZDYCKYY (BH,ZDYCKBH,\"TOP\",\"LEFT\",DKKD,DKGD,ZINDEX,YHBH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID) VALUES(#BH#,#ZDYCKBH#,#TOP#,#LEFT#,#DKKD#,#DKGD#,#ZINDEX#,#YHBH#,#BZ#,#CJR#,#CJSJ#,#XGR#,#XGSJ#,#ORGID#)";
		JdbcDAO jdbcDao = new JdbcDAO() ;
		NamedQueryHelper qHelper = new NamedQueryHelper(insertSql) ;
		qHelper.bindParameter("BH", java.sql.Types.VARCHAR, paramMap.get("BH"));
		qHelper.bindParameter("ZDYCKBH", java.sql.Types.VARCHAR, paramMap.get("ZDYCKBH")) ;
		qHelper.bindParameter("TOP", java.sql.Types.NUMERIC, paramMap.get("TOP"));
		qHelper.bindParameter("LEFT", java.sql.Types.NUMERIC, paramMap.get("LEFT"));
		qHelper.bindParameter("DKGD", java.sql.Types.NUMERIC, paramMap.get("DKGD"));
		qHelper.bindParameter("DKKD", java.sql.Types.NUMERIC, paramMap.get("DKKD"));
		qHelper.bindParameter("ZINDEX", java.sql.Types.NUMERIC, paramMap.get("ZINDEX"));
		qHelper.bindParameter("YHBH",java.sql.Types.VARCHAR,paramMap.get("YHBH"));
		qHelper.bindParameter("BZ",java.sql.Types.VARCHAR,paramMap.get("BZ"));
		qHelper.bindParameter("CJR", java.sql.Types.VARCHAR, ActionHelper.getShareName());
		qHelper.bindParameter("CJSJ", java.sql.Types.DATE, new Date());
		qHelper.bindParameter("XGR", java.sql.Types.VARCHAR, ActionHelper.getShareName());
		qHelper.bindParameter("XGSJ", java.sql.Types.DATE, new Date());
		qHelper.bindParameter("ORGID", java.sql.Types.VARCHAR, ActionHelper.getShareOrgId());
		return jdbcDao.executeSQL(null,qHelper) == 1;
	}
	
	@Override
	public List<DynaBean> query() 
	{
		StringBuilder queryPluginSql = new StringBuilder("SELECT "
				+ "A.LJBH BH,A.LJDZ DZ,A.LJMC MC,A.SFDSSX,A.DSSXPL,A.GD MRDKGD,A.KD MRDKKD,"
				+ "(SELECT COUNT(B.ZDYCKBH) FROM T_ADMIN_YZM_ZDYCKYY B WHERE B.ZDYCKBH=A.LJBH) \"COUNT\" "
				+ "FROM T_PORTAL_LJJBXX A WHERE A.SFYX=1");
		// Non-administrators get a subquery of permitted LJBH values that replaces the outer query
		// below, dropping the COUNT column.
		if(!ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions().hasRole("administrator")){
			StringBuilder sql = new StringBuilder() ;
			IUser user = JDBCUsersCache.getInstance().getUser(ActionHelper.getShareId()) ;
			NewRmsPermissionsLoader newRmsPermissionsLoader = new NewRmsPermissionsLoader();
			// Up to four parts are joined: ORG_LEADER and ORG_LEADERS grants when the user has
			// those flags, ORG_DEPT_LEADER grants for organisations whose FGBMLD is the user, and
			// grants matching the user's department roles in the user's own department.
			if(user.isOrgLeader()){
				sql.append(" SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMJSDM = '"
						+ "ORG_LEADER" + "' AND BMBH = '" + "ORG" + "' ");
			}
			if(user.isOrgLeaders()){
				if(sql.length()!=0){ //已有语句时才拼接UNION
					sql.append(" UNION ");
				}
				sql.append(" SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMJSDM = '" 
						+ "ORG_LEADERS" + "' AND BMBH = '" + "ORG" + "' ");
			}
			// UNION is added only if a leader part exists; the department-leader and
			// department-role parts are always present and the last is always prefixed with UNION.
			if(sql.length()!=0){ //已有语句时才拼接UNION
				sql.append(" UNION ");
			}
			sql.append(" SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMJSDM = '" + "ORG_DEPT_LEADER"
					+ "' AND BMBH IN (SELECT ZZBH FROM T_ADMIN_RMS_ZZJG WHERE FGBMLD = #YHBH# )");
			sql.append(" UNION SELECT LJBH FROM T_ADMIN_RMS_PORTAL BMJS INNER JOIN T_ADMIN_RMS_YH YH ON YH.BMBH = BMJS.BMBH "
					+ "AND YH.YHID = #YHBH#")
				.append(" AND BMJSDM IN (").append(newRmsPermissionsLoader.getUserDeptRole(user)).append(") ");
			// The outer query keeps the same columns as the administrator query except COUNT and
			// filters with WHERE A.LJBH IN the subquery.
			queryPluginSql.delete(0, queryPluginSql.length());
			queryPluginSql.append("SELECT A.LJBH BH,A.LJDZ DZ,A.LJMC MC,A.SFDSSX,A.DSSXPL,"
				+ "A.GD MRDKGD,A.KD MRDKKD "
				+ "FROM T_PORTAL_LJJBXX A "
				+ "WHERE A.LJBH IN(").append(sql.toString()).append(")");
		}
		NamedQueryHelper qHelper = new NamedQueryHelper(queryPluginSql.toString());
		// The current user id is bound to YHBH; the non-administrator SQL uses #YHBH# in two
		// places, the FGBMLD match and the YH.YHID join.
		qHelper.bindParameter("YHBH", java.sql.Types.VARCHAR, ActionHelper.getShareId());
		JdbcDAO jdbcDao = new JdbcDAO() ;
		return jdbcDao.getListValue(null,qHelper) ;
	}

}
