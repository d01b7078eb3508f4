/*
 * Manages grant rows in T_PLATFORM_WDZX_JGYZSQSYR. Each row ties a seal (JGYZXH) to one of three
 * kinds of grantee, marked by SQLX: a user ("1", SQSYR), a department role ("2", BMBH plus BMJS)
 * or a system role ("3", SYSJS). The list queries build a ServiceHelper from a named SQL key, put
 * a JGYZXH condition in place of #WHERESTRING# and write the result to the response. The insert
 * methods first look for a matching row with a query*IsExist helper and call insertObj only when
 * none is found, so a grantee already present is skipped. New rows start with SFSQ "0", and
 * grantOper or grantBmOper later set SFSQ by the primary key XH. Every write method calls
 * SealFactory.getInstance().reload() in its finally block.
 */
package com.fenrito.platform.v3.util.pageoffice.service;

import com.fenrito.platform.v3.mvc.ServiceHelper;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.pageoffice.SealFactory;
import com.fenrito.platform.v3.util.resources.SystemCode;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
 * 印章权限设置相关服务
 */
public class SealGrantService {

	/**
	 * Gives most methods their connection and runs the single-row lookups; insertBm2Yzqx takes its
	 * connection from a new JdbcDAO instead.
	 */
	JdbcDAO dao = new JdbcDAO();
	
	/**
	 * 查询印章授权至个人列表
	 * @param request request
	 * @param response response
	 */
	public void queryYzGrant2User(HttpServletRequest request, HttpServletResponse response) {
		// yzxh is bound as an equality condition on JGYZXH and put in place of #WHERESTRING# in
		// the SQL registered under QUERY_GRANT2USER; the rows come back as one string written
		// straight to the response.
		String yzxh = request.getParameter("yzxh");
		ServiceHelper helper = new ServiceHelper(request, response, getClass(), "QUERY_GRANT2USER");
		helper.replaceSql("#WHERESTRING#", helper.bindWhereValue("JGYZXH", yzxh, LogicSymbol.Equals));
		String result = helper.executeQuerySQL(null);
		helper.write(result);
		//加载印章结构
		SealFactory.getInstance().getUserAuthSeals("demo_user");
	}

	/**
	 * 插入人员信息到印章授权列表中
	 * @param request request
	 * @param response response
	 */
	public String insertUser2Yzqx(HttpServletRequest request, HttpServletResponse response) {
		// Reports the outcome as the string {"result" : "success"} or {"result" : "fail"} rather
		// than throwing; yhids is a comma-separated list of user ids.
		String result = "";
		List<String> xhList = new ArrayList<String>();
		String yzxh = request.getParameter("yzxh");
		String yhids = request.getParameter("yhids");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			if( StringUtils.isNotEmpty(yhids) ) {
				// split drops trailing empty pieces, so "u1,u2," yields two ids, while "u1,,u2"
				// yields three, with an empty middle id that is looked up and inserted like any
				// other.
				String[] idArr = yhids.split(",");
				for( String id : idArr ) {
					// Matches on JGYZXH and SQSYR only, so asking again for a user already on this
					// seal adds no row.
					DynaBean bean = queryYhIsExist(conn, yzxh, id);
					if( null == bean ) {
						Map<String, Object> map = new LinkedHashMap<String, Object>();
						map.put("JGYZXH", yzxh);
						map.put("SQLX", "1");
						map.put("SQSYR", id);
						map.put("SFSQ", "0");
						String xh = insertObj(conn, map);
						xhList.add(xh);
					}
				}
			}
			// One commit covers every insert from the loop; if any lookup or insert throws, the
			// catch calls rollback on this same connection and the caller gets "fail".
			conn.commit();
			result = "{\"result\" : \"success\"}";
		} catch(Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			result = "{\"result\" : \"fail\"}";
		} finally {
			// Runs in finally, so reload happens after a commit and after a rollback alike, and
			// the connection is closed only after it.
			SealFactory.getInstance().reload(); //重新加载信息
			CloseUtils.close(conn);
		}
		return result;
	}
	
	/**
	 * 查询人员是否存在
	 * @param conn	Connection
	 * @param yzxh 印章序号
	 * @param yhid 用户id
	 * @return DynaBean
	 */
	public DynaBean queryYhIsExist(Connection conn, String yzxh, String yhid) {
		// Callers read a null result as "this user has no grant row on this seal yet".
		String hql = "SELECT * FROM T_PLATFORM_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND SQSYR = ?";
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, yhid);
		DynaBean bean = dao.getSingleRow(conn, helper);
		return bean;
	}
	
	/**
	 * 根据map中提供的字段和参数进行记录插入
	 * @param conn
	 * @param map
	 * @return String XH 主键
	 */
	public String insertObj(Connection conn, Map<String, Object> map) {
		// Puts a fresh IDGenerator key into the map under XH and inserts every map entry as a
		// column of the grant table on conn. A reused map gets its old XH overwritten, so each
		// call writes a row with its own key.
		FormBeanDAO fbDao = new FormBeanDAO();
		String xh = IDGenerator.getInstance().generate();
		// A null map skips setting the key but is still passed to insert; the generated key is
		// returned either way.
		if( null != map ) {
			map.put("XH", xh);
		}
		fbDao.insert(conn, "T_PLATFORM_WDZX_JGYZSQSYR", map);
		// Reload runs after every single insert. For example, a department with all six roles
		// missing in insertBm2Yzqx triggers six reloads here plus one more in that method's
		// finally.
		SealFactory.getInstance().reload(); //重新加载信息
		return xh;
	}
	
	/**
	 * 印章删除，按主键xh删除
	 * @param request request
	 * @param response response
	 */
	public void yzsqDelete(HttpServletRequest request, HttpServletResponse response) {
		// Deletes one grant row by primary key XH. An empty xh deletes nothing but still reaches
		// the reload in finally, and failures are rethrown as PlatformException after rollback.
		String xh = request.getParameter("xh");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			if( StringUtils.isNotEmpty(xh) ) {
				//删除主数据
				QueryHelper helper = new QueryHelper("DELETE FROM T_PLATFORM_WDZX_JGYZSQSYR WHERE XH = ?");
				helper.addParameter(Types.VARCHAR, xh);
				dao.executeSQL(helper);
				conn.commit();
			}
		} catch(Exception ex) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			SealFactory.getInstance().reload(); //重新加载信息
			CloseUtils.close(conn);
		}
		
	}
	
	/**
	 * 印章授权操作
	 * @param request request
	 * @param response response
	 */
	public void grantOper(HttpServletRequest request, HttpServletResponse response) {
		// Stores the grant parameter as given in SFSQ of the row keyed by xh; with an empty xh the
		// row is left unchanged.
		String xh = request.getParameter("xh");
		String grant = request.getParameter("grant");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			if( StringUtils.isNotEmpty(xh) ) {
				//更新授权状态
				QueryHelper helper = new QueryHelper("UPDATE T_PLATFORM_WDZX_JGYZSQSYR SET SFSQ = ? WHERE 1=1 AND XH = ?");
				helper.addParameter(Types.VARCHAR, grant);
				helper.addParameter(Types.VARCHAR, xh);
				dao.executeSQL(helper);
				conn.commit();
			}
		} catch(Exception ex) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			SealFactory.getInstance().reload(); //重新加载信息
			CloseUtils.close(conn);
		}
	}

	/**
	 * 查询印章授权至部门岗位列表
	 * @param request request
	 * @param response response
	 */
	public void querYzGrant2Bm(HttpServletRequest request, HttpServletResponse response) {
		// Same flow as queryYzGrant2User, using the SQL registered under QUERY_GRANT2BMGW.
		String yzxh = request.getParameter("yzxh");
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_GRANT2BMGW");
		serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("JGYZXH", yzxh, LogicSymbol.Equals));
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 查询部门角色授权
	 * @param request request
	 * @param response response
	 */
	public void queryBmjsqx(HttpServletRequest request, HttpServletResponse response) {
		// Both conditions are qualified by the JGYZ alias and joined in one buffer, so the
		// QUERY_BMJSQX_BY_WJJXH result is filtered by seal and by department together.
		String yzxh = request.getParameter("yzxh");
		String bmbh = request.getParameter("bmbh");
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_BMJSQX_BY_WJJXH");
		StringBuffer where = new StringBuffer();
		where.append(serviceHelper.bindWhereValue("JGYZ.JGYZXH", yzxh, LogicSymbol.Equals));
		where.append(serviceHelper.bindWhereValue("JGYZ.BMBH", bmbh, LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", where.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 插入部门岗位信息到印章授权列表中
	 * @param request request
	 * @param response response
	 */
	public String insertBm2Yzqx(HttpServletRequest request, HttpServletResponse response) {
		// For each department number in bmbhs, adds up to six rows, one per role from ORG_LEADER
		// to WORKER, and skips any role already present for that seal and department. Nothing is
		// inserted unless both yzxh and bmbhs are non-empty, and the result string takes the same
		// two forms as in insertUser2Yzqx.
		String result = "";
		List<String> xhList = new ArrayList<String>();
		String yzxh = request.getParameter("yzxh");
		String bmbhs = request.getParameter("bmbhs");
		Connection conn = null;
		String xh = "";
		try {
			conn = new JdbcDAO().getConnection();
			// With auto-commit off, the role inserts for all departments stay uncommitted until
			// the single commit after the loop.
			conn.setAutoCommit(false);
			if( StringUtils.isNotEmpty(yzxh) && StringUtils.isNotEmpty(bmbhs) ) {
				String[] bhArr = bmbhs.split(",");
				for( String bh : bhArr ) {
					DynaBean bmgwBean = queryBmgwIsExist(conn, yzxh, bh);
					// One map is reused for all six role inserts of a department. Each insert
					// overwrites BMJS and, through insertObj, XH, so every row gets its own key.
					Map<String, Object> map = new LinkedHashMap<String, Object>();
					{
						// These fields are common to all six role rows of one department; SQLX "2"
						// marks a department-role grant.
						map.put("JGYZXH", yzxh);
						map.put("BMBH", bh);
						map.put("SFSQ", "0");
						map.put("SQLX", "2");
					}
					//单位主要负责人
					DynaBean bean = queryBmjsIsExist(conn, yzxh, bh, "ORG_LEADER");
					// Example: if ORG_LEADER and WORKER already exist for bh, this block and the
					// WORKER block are skipped, and four rows are inserted for that department.
					if( bean == null ) {
						map.put("BMJS", "ORG_LEADER");
						xh = insertObj(conn, map);
						xhList.add(xh);
					}
					//单位分管负责人
					bean = queryBmjsIsExist(conn, yzxh, bh, "ORG_LEADERS");
					if( bean == null ) {
						map.put("BMJS", "ORG_LEADERS");
						xh = insertObj(conn, map);
						xhList.add(xh);
					}
					//部门主要负责人
					bean = queryBmjsIsExist(conn, yzxh, bh, "DEPT_LEADER");
					if( bean == null ) {
						map.put("BMJS", "DEPT_LEADER");
						xh = insertObj(conn, map);
						xhList.add(xh);
					}
					//部门分管负责人
					bean = queryBmjsIsExist(conn, yzxh, bh, "DEPT_LEADERS");
					if( bean == null ) {
						map.put("BMJS", "DEPT_LEADERS");
						xh = insertObj(conn, map);
						xhList.add(xh);
					}
					//部门信息员
					bean = queryBmjsIsExist(conn, yzxh, bh, "DEPT_SPEAKER");
					if( bean == null ) {
						map.put("BMJS", "DEPT_SPEAKER");
						xh = insertObj(conn, map);
						xhList.add(xh);
					}
					//工作人员
					bean = queryBmjsIsExist(conn, yzxh, bh, "WORKER");
					if( bean == null ) {
						map.put("BMJS", "WORKER");
						xh = insertObj(conn, map);
						xhList.add(xh);
					}
				}
			}
			// Reached only when every department's lookups and inserts succeeded; any exception
			// goes to the rollback and the "fail" result instead.
			conn.commit();
			result = "{\"result\":\"success\"}";
		} catch(Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			result = "{\"result\":\"fail\"}";
		} finally {
			SealFactory.getInstance().reload(); //重新加载信息
			CloseUtils.close(conn);
		}
		return result;
	}
	
	/**
	 * 部门授权删除，按印章序号和部门编号删除
	 * @param request request
	 * @param response response
	 */
	public void yzsqBmDelete(HttpServletRequest request, HttpServletResponse response) {
		// Removes every grant row of this seal for the department, all roles at once, by matching
		// JGYZXH and BMBH; both parameters must be non-empty.
		String yzxh = request.getParameter("yzxh");
		String bmbh = request.getParameter("bmbh");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			if( StringUtils.isNotEmpty(yzxh) && StringUtils.isNotEmpty(bmbh) ) {
				//删除主数据
				QueryHelper helper = new QueryHelper("DELETE FROM T_PLATFORM_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND BMBH = ?");
				helper.addParameter(Types.VARCHAR, yzxh);
				helper.addParameter(Types.VARCHAR, bmbh);
				dao.executeSQL(helper);
				conn.commit();
			}
		} catch(Exception ex) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			SealFactory.getInstance().reload(); //重新加载信息
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * 部门信息授权操作
	 * @param request request
	 * @param response response
	 */
	public void grantBmOper(HttpServletRequest request, HttpServletResponse response) {
		// Has the same effect as grantOper: it updates SFSQ of the single row keyed by xh, here
		// one department-role row.
		String grant = request.getParameter("grant");
		String xh = request.getParameter("xh");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			if( StringUtils.isNotEmpty(xh) ) {
				//更新授权状态
				QueryHelper helper = new QueryHelper("UPDATE T_PLATFORM_WDZX_JGYZSQSYR SET SFSQ = ? WHERE 1=1 AND XH = ?");
				helper.addParameter(Types.VARCHAR, grant);
				helper.addParameter(Types.VARCHAR, xh);
				dao.executeSQL(helper);
				conn.commit();
			}
		} catch(Exception ex) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			SealFactory.getInstance().reload(); //重新加载信息
			CloseUtils.close(conn);
		}
		
	}
	
	/**
	 * 查询部门岗位是否存在
	 * @param conn Connection
	 * @param yzxh String 印章序号
	 * @param bmbh String 部门编号
	 * @return DynaBean
	 */
	public DynaBean queryBmgwIsExist(Connection conn, String yzxh, String bmbh) {
		// Matches any row of the seal with this BMBH, whatever its BMJS, so it finds a department
		// as soon as any one of its roles has a row.
		String hql = "SELECT * FROM T_PLATFORM_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND BMBH = ?";
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, bmbh);
		DynaBean bean = dao.getSingleRow(conn, helper);
		return bean;
	}
	
	/**
	 * 查询部门角色是否存在
	 * @param conn Connection
	 * @param yzxh 印章序号
	 * @param bmbh String 部门编号
	 * @param bmjs String 部门角色
	 * @return DynaBean
	 */
	public DynaBean queryBmjsIsExist(Connection conn, String yzxh, String bmbh, String bmjs) {
		// Narrowing the match to one BMJS value lets insertBm2Yzqx add only the roles a department
		// is still missing.
		String hql = "SELECT * FROM T_PLATFORM_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND BMBH = ? AND BMJS = ?";
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, bmbh);
		helper.addParameter(Types.VARCHAR, bmjs);
		DynaBean bean = dao.getSingleRow(conn, helper);
		return bean;
	}

	/**
	 * 查询印章授权至系统角色列表
	 * @param request request
	 * @param response response
	 */
	public void querYzGrant2Sys(HttpServletRequest request, HttpServletResponse response) {
		// Lists the system-role grants of the seal, using the SQL under QUERY_GRANT2SYSJS and the
		// same JGYZXH filter as the other list queries.
		String yzxh = request.getParameter("yzxh");
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_GRANT2SYSJS");
		serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("JGYZXH", yzxh, LogicSymbol.Equals));
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 插入系统角色到印章授权列表中
	 * @param request request
	 * @param codeList List<SystemCode>
	 */
	public void insertSysjs(HttpServletRequest request, List<SystemCode> codeList) {
		// Adds one row for each system code whose id is not yet granted on this seal. A null
		// codeList inserts nothing. On failure the rows are rolled back and the error is rethrown
		// as PlatformException.
		String yzxh = request.getParameter("yzxh");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			DynaBean bean;
			if( null != codeList ) {
				for( SystemCode code : codeList ) {
					// Keyed on code.getCodeId(); a code id listed twice is inserted once, because
					// the second lookup runs on the same connection as the first insert.
					bean = querySysjsIsExist(conn, yzxh, code.getCodeId());
					Map<String, Object> map = new LinkedHashMap<String, Object>();
					if( null == bean ) {
						map.put("JGYZXH", yzxh);
						map.put("SQLX", "3");
						map.put("SYSJS", code.getCodeId());
						map.put("SFSQ", "0");
						insertObj(conn, map);
					}
				}
			}
			// Commits all inserted system-role rows together.
			conn.commit();
		} catch(Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			throw new PlatformException("数据新增出错", e);
		} finally {
			SealFactory.getInstance().reload(); //重新加载信息
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * 查询系统角色是否存在
	 * @param conn Connection
	 * @param yzxh String 印章序号
	 * @param sysjs String 系统角色
	 * @return DynaBean
	 */
	public DynaBean querySysjsIsExist(Connection conn, String yzxh, String sysjs) {
		// Matches on JGYZXH and SYSJS; null means the system role has no grant row on this seal.
		String hql = "SELECT * FROM T_PLATFORM_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND SYSJS = ?";
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, sysjs);
		DynaBean bean = dao.getSingleRow(conn, helper);
		return bean;
	}
	
}
