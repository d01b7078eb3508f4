/*
 * Reads and deletes rows of the custom user group table for the current user, who is identified by
 * ActionHelper.getShareId(). The query turns each row into a CustomUserGroup through its DynaBean
 * conversion, and the delete answers the HTTP request with a JSON result string.
 */
package com.fenrito.platform.common.usergroup;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
 * <code>CustomUserGroupService</code>表示该类为[自定义用户组]管理业务类，
 * 用于实现用户组查询、删除业务逻辑
 * 
 */
public class CustomUserGroupService {

	/**
	 * 查询当前用户所属及共享的自定义用户组
	 * @return List<CustomUserGroup> 返回自定义用户组列表
	 */
	public static List<CustomUserGroup> getCustomUserGroup(){
		// Returns the groups the current user owns plus every group flagged as shared by anyone,
		// ordered by sort number and then creation time.
		String sql = "SELECT * FROM T_PLATFORM_ZDYYHZ WHERE (SSR=? OR SFGX='1') ORDER BY PXH,CJSJ ASC";
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		List<DynaBean> userList = new JdbcDAO().getListValue((Connection) null, query);
		//使用BeanUtils转换工具类将DynaBean集合转换为CustomUserGroup对象集合
		return BeanUtils.convert(userList, CustomUserGroup.class);
	}
	
	/**
	 * 删除自定义用户组
	 * @param request 表示HTTP请求对象
	 * @param response 表示对HTTP请求的响应对象
	 * @throws IOException io异常
	 */
	public void deleteUserGroup(HttpServletRequest request, HttpServletResponse response) throws IOException{
		try {
			String xh = request.getParameter("XH");
			// Matching on owner as well as XH means a request can only remove the caller's own
			// group, and a foreign or unknown XH deletes nothing.
			String sql = "DELETE FROM T_PLATFORM_ZDYYHZ WHERE XH=? AND SSR=?";
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, xh);
			helper.addParameter(Types.VARCHAR, ActionHelper.getShareId());
			new JdbcDAO().executeSQL((Connection)null, helper);
			// The success message is written without checking how many rows were removed.
			response.getWriter().write("{\"result\":\"true\",\"message\":\"删除成功！\"}");
		} catch (Exception e) {
			// Any exception from building or running the statement is logged and turned into a
			// failure JSON. An IOException from the writer here still propagates to the caller.
			SysLog.error(this.getClass(), e.getMessage());
			response.getWriter().write("{\"result\":\"false\",\"message\":\"删除失败，请联系管理员！\"}");
		}
	}
}
