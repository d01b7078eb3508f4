/*
 * Maintains seal grant rows in T_XTGL_WDZX_JGYZSQSYR, where SQLX marks a grant to a user (1), a
 * department role (2) or a system role (3), and SFSQ holds the grant flag. Query methods fill the
 * #WHERESTRING# placeholder of a named ServiceHelper statement and write its result to the
 * response. Write methods take a connection from the shared dao and turn off autocommit. They skip
 * rows the matching query*IsExist lookup already finds, insert through insertObj, then commit or
 * roll back. Every write path calls SealFactory.reload in finally, so the in-memory seal data is
 * refreshed after both success and failure.
 */
package com.fenrito.platform.util.pageoffice.service;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.pageoffice.SealFactory;
import com.fenrito.platform.util.resources.SystemCode;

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
 * web端 印章授权Service类
 */
public class SealGrantService {
	/**
	 * Shared by all methods for connections and single-row lookups. The existence checks run on
	 * the caller's connection, so they can see rows inserted earlier in the same transaction.
	 */
	JdbcDAO dao = new JdbcDAO();

	/**
	 * 查询印章授权信息 --根据印章序号查询授权信息
	 * 
	 * @param request
	 * @param response
	 */
	public void queryYzGrant2User(HttpServletRequest request, HttpServletResponse response) {
		// 获取印章序号
		String yzxh = request.getParameter("yzxh");
		// QUERY_GRANT2USER names the statement this helper loads. Its #WHERESTRING# placeholder is
		// replaced with an equality filter on JGYZXH bound to the yzxh parameter.
		ServiceHelper helper = new ServiceHelper(request, response, getClass(), "QUERY_GRANT2USER");
		// 获取查询条件语句 根据印章序号来查询
		helper.replaceSql("#WHERESTRING#", helper.bindWhereValue("JGYZXH", yzxh, LogicSymbol.Equals));

		String result = helper.executeQuerySQL(null);

		helper.write(result);

		SealFactory sf = SealFactory.getInstance();
		sf.getUserAuthSeals("user01");

	}

	/**
	 * 父界面 印章授权窗口 此方法用于新增印章授权信息
	 * @param request
	 * @param response
	 * @return 一个json字符串的格式 若成功： {"result" : "success"} 失败 ：{"result" :
	 *         "fail"}
	 * 
	 */
	public String insertUser2Yzqx(HttpServletRequest request, HttpServletResponse response) {
		String result = "";
		// 印章序号
		String yzxh = request.getParameter("yzxh");
		// 授权用户的编号 多个用户以逗号隔开
		String yhids = request.getParameter("yhids");
		Connection conn = null;
		
		List<String> xhList = new ArrayList<String>();
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			// With no yhids nothing is inserted, yet the empty transaction is still committed and
			// success is returned.
			if (StringUtils.isNotEmpty(yhids)) {
				Map<String, Object> map = null;
				DynaBean bean = null;
				// Example: yhids "u1,u2" gives two ids. An id that already holds this seal is
				// skipped, so submitting the same list again adds no duplicate rows.
				String[] idArr = yhids.split(",");
				for (String id : idArr) {
					//判断印章和授权用户是否已有数据存在
					bean = queryYhIsExist(conn, yzxh, id);
					if (null == bean) {
						// New user grants start with SFSQ 0, and grantOper later changes the flag.
						map = new LinkedHashMap<String, Object>();
						// 采用数据绑定方式
						map.put("JGYZXH", yzxh);
						// 授权类型 1表示用户授权
						map.put("SQLX", "1");
						// 授权使用人
						map.put("SQSYR", id);
						// 是否授权
						map.put("SFSQ", "0");
						//新增印章授权
						String xh=insertObj(conn, map);
						xhList.add(xh);
					}
				}
			}
			// One commit covers every insert, so a failure on any id rolls back the whole batch.
			// The method then returns the fail JSON instead of throwing.
			conn.commit();
			result = "{\"result\" : \"success\"}";

		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			result = "{\"result\" : \"fail\"}";
		} finally {
			// Runs after both success and failure, in addition to the reload insertObj already did
			// for each inserted row.
			SealFactory.getInstance().reload();
			CloseUtils.close(conn);
		}
		return result;
	}

	/**
	 * 查询印章授权表内是否有该数据
	 * @param conn  jdbc的连接
	 * @param yzxh   印章序号
	 * @param yhid  授权用户的编号
	 * @return   bean 若有相同数据则返回数据  否则返回null
	 */
	public DynaBean queryYhIsExist(Connection conn, String yzxh, String yhid) {
		// sql语句
		String hql = "SELECT * FROM T_XTGL_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND SQSYR = ?";
		// Returns the matching row or null. insertUser2Yzqx uses it to keep one grant per seal and
		// user.
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, yhid);
		return dao.getSingleRow(conn, helper);
	}

	/**
	 * 新增一条数据到印章授权表
	 * @param conn  jdbc连接
	 * @param map   此为一个映射 以字段为键   值为值
	 * @return  返回当前插入的数据的主键编号 
	 */
	public String insertObj(Connection conn, Map<String, Object> map) {
		// Writes one grant row on the caller's connection and returns its new key. It does not
		// commit and leaves that to the calling transaction.
		FormBeanDAO fbDao = new FormBeanDAO();
		// 获取序号
		String xh = IDGenerator.getInstance().generate();
		if (null != map) {
			// The generated key is stored under XH and replaces any earlier XH, so callers can
			// reuse one map for several inserts. A null map skips this step and is passed to
			// insert as it is.
			map.put("XH", xh);
		}
		//调用fbDao的insert方法
		fbDao.insert(conn, "T_XTGL_WDZX_JGYZSQSYR", map);
		// Reloads the seal data after each row, before the caller has committed.
		SealFactory.getInstance().reload();
		return xh;
	}

	/**
	 * 印章授权删除 
	 * @param request
	 * @param response
	 */
	public void yzsqDelete(HttpServletRequest request, HttpServletResponse response) {
		// 获取需要删除的数据的编号
		String xh = request.getParameter("xh");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// 设置不自动提交
			conn.setAutoCommit(false);
			// An empty xh deletes nothing and commits nothing.
			if (StringUtils.isNotEmpty(xh)) {
				// 创建一个查询对象
				QueryHelper helper = new QueryHelper("DELETE FROM T_XTGL_WDZX_JGYZSQSYR WHERE XH = ?");
				helper.addParameter(Types.VARCHAR, xh);
				dao.executeSQL(helper);
				conn.commit();
			}

		} catch (Exception ex) {
			//出现异常就回滚
			JdbcDAO.rollback(conn);
			// Unlike the insert methods that return JSON, this method rethrows failures as
			// PlatformException after the rollback.
			throw new PlatformException("数据删除出错", ex);
		} finally {
			SealFactory.getInstance().reload();
			CloseUtils.close(conn);
		}
	}

	/**
	 * 设置授权  在完成更改星标的授权信息后  点击确定执行此方法
	 * @param request
	 * @param response
	 */
	public void grantOper(HttpServletRequest request, HttpServletResponse response) {
		// 获取授权数据的编号
		String xh = request.getParameter("xh");
		// 获取授权值
		String grant = request.getParameter("grant");

		Connection conn = null;
		try {
			// 获取jdbc连接
			conn = dao.getConnection();
			 //设置手动提交
			conn.setAutoCommit(false);
			// Sets SFSQ on the row keyed by xh to the raw grant value, where 1 means granted and 0
			// means not granted, as grantBmOper notes.
			if (StringUtils.isNotEmpty(xh)) {
				// sql语句
				QueryHelper helper = new QueryHelper("UPDATE T_XTGL_WDZX_JGYZSQSYR SET SFSQ = ? WHERE 1=1 AND XH = ?");
				// 当 grant 为1时，更新语句主要为 UPDATE T_XTGL_WDZX_JGYZSQSYR SET sfsq = "1"
				// WHERE 1=1 AND XH =2fe5f9e2c4d449dfa9627af7
				helper.addParameter(Types.VARCHAR, grant);
				helper.addParameter(Types.VARCHAR, xh);
				dao.executeSQL(helper);
				conn.commit();
			}

		} catch (Exception ex) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			// 刷新内存中印章信息
			SealFactory.getInstance().reload();
			CloseUtils.close(conn);
		}
	}

	/**
	 * 印章授权页面    机构授权
	 * @param request
	 * @param response
	 */
	public void querYzGrant2Bm(HttpServletRequest request, HttpServletResponse response) {
		// 获取印章编号
		String yzxh = request.getParameter("yzxh");
		// Follows the same pattern as the user query, but uses the QUERY_GRANT2BMGW statement for
		// department grants.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_GRANT2BMGW");
		serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("JGYZXH", yzxh, LogicSymbol.Equals));
		String result = serviceHelper.executeQuerySQL(null);
		
		serviceHelper.write(result);
	}

	/**
	 * Writes the department role grants for one seal and one department. Both equality conditions
	 * are appended into one where string before the placeholder is filled.
	 */
	public void queryBmjsqx(HttpServletRequest request, HttpServletResponse response) {
		// 获取印章编号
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
	 * 为部门 岗位 部门角色 设置印章 结束后执行此方法
	 * @param request
	 * @param response
	 * @return String
	 */
	public String insertBm2Yzqx(HttpServletRequest request, HttpServletResponse response) {
		String result = "";
		// 机构印章序号
		String yzxh = request.getParameter("yzxh");
		// 部门编号
		String bmbhs = request.getParameter("bmbhs");
		Connection conn = null;
		String xh = "";
		List<String> xhList = new ArrayList<String>();
		try {
			conn = new JdbcDAO().getConnection();
			conn.setAutoCommit(false);
			// Both the seal and the department list must be present. Otherwise the empty
			// transaction commits and success is returned.
			if (StringUtils.isNotEmpty(yzxh) && StringUtils.isNotEmpty(bmbhs)) {
				// 拆分出部门编号
				String[] bhArr = bmbhs.split(",");
				DynaBean bean0 = null;
				DynaBean bean = null;
				Map<String, Object> map = null;
				// 循环部门编号
				for (String bh : bhArr) {
					// 为部门添加印章
					bean0 = queryBmgwIsExist(conn, yzxh, bh);
					// One map serves all six roles of a department. Each insert changes BMJS and
					// insertObj replaces XH, while JGYZXH, BMBH, SFSQ 0 and SQLX 2 stay the same.
					map = new LinkedHashMap<String, Object>();
					{
						// 授权类型 2机构授权
						map.put("JGYZXH", yzxh);
						map.put("BMBH", bh);
						map.put("SFSQ", "0");
						map.put("SQLX", "2");
					}
					// 若部门领导 人员不存在 则新增数据
					bean = queryBmjsIsExist(conn, yzxh, bh, "ORG_LEADER");
					// Each of the six roles is checked separately, so a department that already
					// has some roles gains only the missing ones. Example: if ORG_LEADER and
					// WORKER already exist, four rows are inserted.
					if (bean == null) {
						map.put("BMJS", "ORG_LEADER");
						xh=insertObj(conn, map);
						xhList.add(xh);
					}
					// 填入XH为key的信息到印章授权表中
					bean = queryBmjsIsExist(conn, yzxh, bh, "ORG_LEADERS");
					if (bean == null) {
						map.put("BMJS", "ORG_LEADERS");
						xh=insertObj(conn, map);
						xhList.add(xh);
					}
					bean = queryBmjsIsExist(conn, yzxh, bh, "DEPT_LEADER");
					if (bean == null) {
						map.put("BMJS", "DEPT_LEADER");
						xh=insertObj(conn, map);
						xhList.add(xh);
					}
					bean = queryBmjsIsExist(conn, yzxh, bh, "DEPT_LEADERS");
					if (bean == null) {
						map.put("BMJS", "DEPT_LEADERS");
						xh=insertObj(conn, map);
						xhList.add(xh);
					}
					bean = queryBmjsIsExist(conn, yzxh, bh, "DEPT_SPEAKER");
					if (bean == null) {
						map.put("BMJS", "DEPT_SPEAKER");
						xh=insertObj(conn, map);
						xhList.add(xh);

					}
					bean = queryBmjsIsExist(conn, yzxh, bh, "WORKER");
					if (bean == null) {
						map.put("BMJS", "WORKER");
						xh=insertObj(conn, map);
						xhList.add(xh);
					}
				}
			}

			// As in insertUser2Yzqx, the whole department list is committed or rolled back
			// together, and a failure is reported as fail JSON.
			conn.commit();
			result = "{\"result\":\"success\"}";
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			result = "{\"result\":\"fail\"}";
		} finally {
			SealFactory.getInstance().reload();
			CloseUtils.close(conn);
		}
		return result;
	}

	/**
	 * 删除设置印章后的信息 yzsqBmDelete
	 * @param request
	 * @param response
	 */
	public void yzsqBmDelete(HttpServletRequest request, HttpServletResponse response) {
		// 获取印章编号
		String yzxh = request.getParameter("yzxh");
		// 获取部门编号
		String bmbh = request.getParameter("bmbh");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// 设置手动提交
			conn.setAutoCommit(false);
			// Removes every grant row of this seal for the department, across all roles, in one
			// statement. Both parameters must be non-empty.
			if (StringUtils.isNotEmpty(yzxh) && StringUtils.isNotEmpty(bmbh)) {
				// sql 语句
				QueryHelper helper = new QueryHelper("DELETE FROM T_XTGL_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND BMBH = ?");
				helper.addParameter(Types.VARCHAR, yzxh);
				helper.addParameter(Types.VARCHAR, bmbh);
				dao.executeSQL(helper);
				conn.commit();
			}

		} catch (Exception ex) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			SealFactory.getInstance().reload();
			CloseUtils.close(conn);
		}
	}

	/**
	 * 部门授权窗口  选择是否要使用印章  属于对 是否授权字段的修改
	 * @param request
	 * @param response
	 */
	public void grantBmOper(HttpServletRequest request, HttpServletResponse response) {
		// 1表示需要  0表示不需要
		// 是否授权状态
		String grant = request.getParameter("grant");
		// 印章序号
		String xh = request.getParameter("xh");

		Connection conn = null;
		try {
			conn = dao.getConnection();
			// 手动commit
			conn.setAutoCommit(false);
			// Without xh nothing is updated. Otherwise SFSQ on that single row takes the submitted
			// grant value as it is.
			if (StringUtils.isNotEmpty(xh)) {
				// 当修改前 sfsq 字段的值为“0” 点击按钮后 修改为“1”
				QueryHelper helper = new QueryHelper("UPDATE T_XTGL_WDZX_JGYZSQSYR SET SFSQ = ? WHERE 1=1 AND XH = ?");
				helper.addParameter(Types.VARCHAR, grant);
				helper.addParameter(Types.VARCHAR, xh);
				dao.executeSQL(helper);
				conn.commit();
			}

		} catch (Exception ex) {
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			SealFactory.getInstance().reload();
			CloseUtils.close(conn);
		}
	}

	/**
	 * 判断部门授权的数据是否存在
	 * @param conn 连接
	 * @param yzxh   印章序号
	 * @param bmbh    部门编号
	 * @return  
	 */
	public DynaBean queryBmgwIsExist(Connection conn, String yzxh, String bmbh) {
		// Matches any row for the seal and department, whatever its role.
		String hql = "SELECT * FROM T_XTGL_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND BMBH = ?";
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, bmbh);
		return dao.getSingleRow(conn, helper);
	}

	/***
	 * 判断此数据是否存在
	 * @param conn  连接
	 * @param yzxh  印章编号
	 * @param bmbh   部门编号
	 * @param bmjs   部门角色 有以下6种
					  ORG_LEADER    机构负责人
					  ORG_LEADERS	机构负责人（一般用于正职副职同用时）
					  DEPT_LEADER	部门负责人
					  DEPT_LEADERS	部门负责人（一般用于正职副职同用时）
					  DEPT_SPEAKER	部门承办人
					  WORKER	一般人员        
	 * @return
	 */
	public DynaBean queryBmjsIsExist(Connection conn, String yzxh, String bmbh, String bmjs) {
		// insertBm2Yzqx uses this lookup so that each role is added only once per seal and
		// department.
		String hql = "SELECT * FROM T_XTGL_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND BMBH = ? AND BMJS = ?";
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, bmbh);
		helper.addParameter(Types.VARCHAR, bmjs);
		return dao.getSingleRow(conn, helper);
	}

	/**
	 * 系统角色授权 查询印章系统角色授权
	 * @param request
	 * @param response
	 */
	public void querYzGrant2Sys(HttpServletRequest request, HttpServletResponse response) {
		// 获取印章编号
		String yzxh = request.getParameter("yzxh");
		// Follows the same pattern with the QUERY_GRANT2SYSJS statement for system role grants.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_GRANT2SYSJS");
		serviceHelper.replaceSql("#WHERESTRING#", serviceHelper.bindWhereValue("JGYZXH", yzxh, LogicSymbol.Equals));
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}

	/**
	 * 系统角色授权  增加数据
	 * @param request
	 * @param codeList     SystemCode 的 List
	 */
	public void insertSysjs(HttpServletRequest request, List<SystemCode> codeList){
		// 印章编号
		String yzxh = request.getParameter("yzxh");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			// Each SystemCode's code id becomes the SYSJS value. A null list inserts nothing but
			// still commits.
			if (null != codeList) {
				DynaBean bean = null;
				Map<String, Object> map = null;
				for (SystemCode code : codeList) {
					// 判断此数据是否存在
					bean = querySysjsIsExist(conn, yzxh, code.getCodeId());
					map = new LinkedHashMap<String, Object>();
					// Seal and system role pairs that already exist are skipped, so only new roles
					// get rows with SQLX 3 and SFSQ 0.
					if (null == bean) {
						// 授权类型
						map.put("JGYZXH", yzxh);
						map.put("SQLX", "3");
						map.put("SYSJS", code.getCodeId());
						map.put("SFSQ", "0");
						insertObj(conn, map);
					}
				}
			}
			
			// Failures are rolled back and rethrown to the caller as PlatformException.
			conn.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			throw new PlatformException("数据新增出错", e);
		} finally {
			SealFactory.getInstance().reload();
			CloseUtils.close(conn);
		}
	}

	/**
	 * 查询此印章是否已经为此系统角色授权
	 * @param conn  连接
	 * @param yzxh   印章编号
	 * @param sysjs    系统角色标识符
	 * @return
	 */
	public DynaBean querySysjsIsExist(Connection conn, String yzxh, String sysjs) {
		// Returns the existing grant for this seal and system role, or null.
		String hql = "SELECT * FROM T_XTGL_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND SYSJS = ?";
		QueryHelper helper = new QueryHelper(hql);
		helper.addParameter(Types.VARCHAR, yzxh);
		helper.addParameter(Types.VARCHAR, sysjs);
		return dao.getSingleRow(conn, helper);
	}

}
