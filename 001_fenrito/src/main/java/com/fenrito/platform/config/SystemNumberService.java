/*
 * Serves the system numbering configuration screens. It offers a paged BHMC search against the
 * querySystemNumberConfig SQL and a delete that removes an entry by SXBH from T_ADMIN_XTGL_XTXH
 * and then T_ADMIN_XTGL_SXHDY, followed by a single commit.
 */
package com.fenrito.platform.config;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SystemNumberService {
	/**
	 * One JdbcDAO per service instance, shared by every call on it.
	 */
	private JdbcDAO dao = new JdbcDAO();

	public void querySystemNumberConfig(HttpServletRequest request,
			HttpServletResponse response) {
		ServiceHelper serviceHelper=new ServiceHelper(request,response,this.getClass(),"querySystemNumberConfig");
		StringBuilder sqlBuilder=new StringBuilder();
		sqlBuilder.append(serviceHelper.bindWhere("BHMC", Types.VARCHAR, LogicSymbol.Like));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result=serviceHelper.executePagedSQL(null, "SXBH");
		serviceHelper.write(result);
	}

	public void deleteSystemNumberConfig(HttpServletRequest request,
			HttpServletResponse response) {
		String SXBH = request.getParameter("SXBH");
		Connection conn = null;
		try {
			// An empty SXBH skips the work entirely: no connection is opened and nothing is
			// deleted.
			if (StringUtils.isNotEmpty(SXBH)) {
				conn = dao.getConnection();
				conn.setAutoCommit(false);
				QueryHelper query = new QueryHelper(
						"DELETE FROM T_ADMIN_XTGL_XTXH WHERE SXBH=?");
				query.addParameter(Types.VARCHAR, SXBH);
				dao.executeSQL(query);
				// 复用同一参数删除定义表中的记录
				query
						.setHql("DELETE FROM T_ADMIN_XTGL_SXHDY WHERE SXBH=?");
				dao.executeSQL(query);
				conn.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(conn);
			// The cause's message is appended to the error text, so the caller also sees the
			// database error.
			throw new PlatformException("数据删除出错" + e.getMessage(), e);
		} finally {
			CloseUtils.close(conn);
		}
	}
}
