/*
 * Builds and runs the query that lists the portal modules (PortalUrl rows) a logged-in user may
 * see for a given system and portal template, leaving out modules the caller names.
 * Administrators, found through a role join, get every module of the template. Other users get the
 * union of modules granted to org leaders, leader groups, the departments they head and their own
 * department roles, with those roles rendered by getUserDeptRole. One NamedQueryHelper is reused:
 * it first runs the admin check, then its SQL is replaced and the named parameters are bound for
 * the final query.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.system.portal.bean.PortalUrl;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Types;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 用户登录成功后加载门户权息.
 */
public class PortalPermissionsLoader {
	/**
	 *全局数据访问对象 
	 */
	private final JdbcDAO dao = new JdbcDAO();

	/**
	 * 加载登录用户的门户页面导航权限菜单信息. 
	 * @param userId 当前登录用户ID
	 * @param systemId 系统隔离的特征码
	 * @param mbbh 门户模板编号
	 * @param ljbhs 不需要显示的门户模块 数组
	 * @return 当前登录用户对应的门户菜单数据集合
	 */
	public List<PortalUrl> loadAllMenus(String userId, String systemId, String mbbh,String[] ljbhs) {
		// Excluded ids are inlined into the SQL rather than bound, each quoted with inner single
		// quotes doubled: {"a","b'c"} gives 'a','b''c'.
		String whereStr="";//拼接后的查询条件
		if(ljbhs!=null && ljbhs.length>0){
			for(String ljbh:ljbhs){
				//单引号转义，防止拼接SQL注入
				whereStr+=(StringUtils.isEmpty(whereStr)?"" : ",")+"'"+String.valueOf(ljbh).replace("'", "''")+"'";
			}
		}
		// An unknown user yields null, not an empty list.
		IUser user = JDBCUsersCache.getInstance().getUser(userId);
		StringBuilder sql = new StringBuilder();
		if(user == null) {
			return null;
		}
		//判断是否门户管理用户
		String isAdminSql="SELECT YHJSGX.* FROM  T_ADMIN_RMS_YHYJSGXB YHJSGX"
			+" INNER JOIN T_ADMIN_RMS_JS JS ON YHJSGX.JSBH = JS.XH"
			+" INNER JOIN T_ADMIN_RMS_YH YH ON YH.YHID = YHJSGX.YHID"
			+" WHERE JS.JSXH = 'administrator' and YH.YHID = #USERID# ";
		NamedQueryHelper helper = new NamedQueryHelper(isAdminSql);
		helper.bindParameter("USERID", Types.VARCHAR, userId);
		List<DynaBean> beans = dao.getListValue(null, helper);
		String select ="";
		// Any row from the role join marks the user as an administrator.
		if(beans != null && beans.size() > 0) {//门户用户
			//门户用户加载门户所有可见模块
			select=
			    "SELECT * FROM T_PORTAL_LJJBXX WHERE SSXT = #SYSTEMID# AND"
				+" LJBH IN (SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE MBBH = #MBBH#)"; 
			//排除不需要显示在首页上的模块
			if(!StringUtils.isEmpty(whereStr)){
				select+=" AND LJBH NOT IN ("+whereStr+")";
			};
			System.out.println(select);
		}else {
			// Subqueries are joined with UNION, and the separator is added only after an earlier
			// part, so either leader flag, both or neither may apply.
			if(user.isOrgLeader()) {//部室领导
				sql.append(" SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMJSDM = 'ORG_LEADER' AND" 
					+" BMBH = 'ORG' AND MBBH = #MBBH#");
			}
			if(user.isOrgLeaders()) {//班子领导
				if(sql.length() > 0) {
					sql.append(" UNION ");
				}
				sql.append(" SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMJSDM = 'ORG_LEADERS' AND" 
					+" BMBH = 'ORG' AND MBBH = #MBBH#");
			}
			if(sql.length() > 0) {
				sql.append(" UNION ");
			}
			// The department-leader and department-role subqueries are added whatever the leader
			// flags are.
			sql.append(" SELECT LJBH FROM T_ADMIN_RMS_PORTAL WHERE BMJSDM = 'ORG_DEPT_LEADER' AND BMBH  IN ");
			//部门管理部门
			sql.append("(SELECT ZZBH FROM T_ADMIN_RMS_ZZJG WHERE FGBMLD = #USERID# )");
			sql.append(" AND MBBH = #MBBH#");
			//普通部门角色
			sql.append("UNION SELECT LJBH FROM T_ADMIN_RMS_PORTAL BMJS"
			+" INNER JOIN T_ADMIN_RMS_YH YH ON YH.BMBH = BMJS.BMBH AND YH.YHID = #USERID#" 
			+" AND BMJSDM IN ("+getUserDeptRole(user)+") AND MBBH = #MBBH#");
			// Both branches filter on SYSTEMID, and the exclusion list is appended only when it is
			// non-empty.
			select = "SELECT * FROM T_PORTAL_LJJBXX WHERE LJBH IN(" 
				+ sql.toString() + ") AND SSXT = #SYSTEMID# ";
			//排除不需要显示在首页上的模块
			if(!StringUtils.isEmpty(whereStr)){
				select+=" AND LJBH NOT IN ("+whereStr+")";
			};
		}
		// The same helper now carries the final SQL, and all three named parameters are bound to
		// it.
		helper.setUsql(select);
		helper.bindParameter("USERID", Types.VARCHAR, userId);
		helper.bindParameter("MBBH", Types.VARCHAR, mbbh);
		helper.bindParameter("SYSTEMID", Types.VARCHAR, systemId);
		// Result rows are mapped onto PortalUrl through BeanUtils.
		return BeanUtils.convertDybeanToList(dao.getListValue(null, helper),PortalUrl.class,false);
	}
	
	/**
	 * 获取当前用户的部门角色代码
	 * @param user 当前登录用户
	 * @return 格式化后的角色代码 带单引号，多个数据时用逗号分隔
	 */
	public String getUserDeptRole(IUser user) {
		// The user's type string holds roles separated by #; each becomes a quoted literal with
		// single quotes doubled, so "A#B" gives 'A','B'.
		String udr = user.getUserTypeString();
		StringBuilder builder = new StringBuilder();
		if (udr != null && !StringUtils.isEmpty(udr)) {
			String[] deptRoles = udr.split("#");
			for (String role : deptRoles) {
				builder.append("'").append(role.replace("'", "''")).append("',");
			}
		}
		// The trailing comma is cut off; with no roles the single literal 'WORKER' is returned, so
		// the IN list is never empty.
		if (builder.length()>0)
			return builder.toString().substring(0, builder.length() - 1);
		else
			return builder.append("'WORKER'").toString();
	}
	
	
}
