/*
 * Query endpoints for platform version records, plus a download endpoint. Each query method loads
 * a named SQL statement by class and key. It then runs that SQL through ServiceHelper, which binds
 * request parameters and returns a string to write, or directly through JdbcDAO.
 * queryPlatformVersion builds a version-range filter, and hasNoReleaseVersion reports whether a
 * named query finds any row. download returns the submitted sql text as an attachment.
 */
package com.fenrito.platform.config.platformversion;

import com.fenrito.platform.mvc.DBHelper;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.dao.IQueryHelper;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

public class PlatformVersionService {
	
	public void queryPlatformVersion(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_PLATFORM_VERSION");
		
		StringBuffer conditionBuf = new StringBuffer();
		// 开始版本
		conditionBuf.append("(1 = 1");
		conditionBuf.append(helper.bindWhere("beginZbbh", "ZBBH", Types.INTEGER, LogicSymbol.Greater));
		conditionBuf.append(helper.bindWhere("beginZbbh", "ZBBH", Types.INTEGER, LogicSymbol.Equals, ConnectSymbol.Or));
		conditionBuf.append(helper.bindWhere("beginCbbh", "CBBH", Types.INTEGER, LogicSymbol.Greater));
		conditionBuf.append(helper.bindWhere("beginZbbh", "ZBBH", Types.INTEGER, LogicSymbol.Equals, ConnectSymbol.Or));
		conditionBuf.append(helper.bindWhere("beginCbbh", "CBBH", Types.INTEGER, LogicSymbol.Equals));
		conditionBuf.append(helper.bindWhere("beginXdbbh", "XDBBH", Types.INTEGER, LogicSymbol.Greater));
		conditionBuf.append(")");
		// 截止版本
		conditionBuf.append(" AND ").append("(1 = 1");
		conditionBuf.append(helper.bindWhere("endZbbh", "ZBBH", Types.INTEGER, LogicSymbol.Lesser));
		conditionBuf.append(helper.bindWhere("endZbbh", "ZBBH", Types.INTEGER, LogicSymbol.Equals, ConnectSymbol.Or));
		conditionBuf.append(helper.bindWhere("endCbbh", "CBBH", Types.INTEGER, LogicSymbol.Lesser));
		conditionBuf.append(helper.bindWhere("endZbbh", "ZBBH", Types.INTEGER, LogicSymbol.Equals, ConnectSymbol.Or));
		conditionBuf.append(helper.bindWhere("endCbbh", "CBBH", Types.INTEGER, LogicSymbol.Equals));
		conditionBuf.append(helper.bindWhere("endXdbbh", "XDBBH", Types.INTEGER, LogicSymbol.Lesser));
		conditionBuf.append(")");
		// 功能描述
		conditionBuf.append(helper.bindWhere("gxgn", "GXGN", Types.VARCHAR, LogicSymbol.Like));
		// 更新sql
		conditionBuf.append(helper.bindWhere("gxsql", "GXSQL", Types.VARCHAR, LogicSymbol.Like));
		
		helper.replaceSql("#WHERESTRING#", conditionBuf.toString());
		// The paged result string is written to the response unchanged.
		String result = helper.executePagedSQL(null, "XH");
		
		response.getWriter().write(result);
	}
	
	public void queryTopPlatformVersion(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_TOP_PLATFORM_VERSION");
		String result = helper.executeQuerySQL(null);
		
		response.getWriter().write(result);
	}
	
	/**
	 * Overload without request or response, for server-side callers; it returns every row of
	 * QUERY_ALL_PLATFORM_VERSION.
	 */
	public List<DynaBean> queryPlatformVersion() {
		String sql = DBHelper.getSql(this.getClass(), "QUERY_ALL_PLATFORM_VERSION");
		IQueryHelper queryHelper = new QueryHelper(sql);
		JdbcDAO dao = new JdbcDAO();
	    return dao.getListValue(null, queryHelper);
	}
	
	public void hasNoReleaseVersion(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String sql = DBHelper.getSql(this.getClass(), "QUERY_NO_RELEASE_PLATFORM_VERSION");
		IQueryHelper queryHelper = new QueryHelper(sql);
		JdbcDAO dao = new JdbcDAO();
		DynaBean bean = dao.getSingleRow(null, queryHelper);
		
		// Any single row means true; the response body is the text "true" or "false".
		Boolean hasNoReleaseVersion = (bean != null ?  true : false);
		response.getWriter().write(hasNoReleaseVersion.toString());
	}

	public void download(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String title = request.getParameter("title");
		String sql = request.getParameter("sql");
		
		response.setContentType("application/x-download");
		// The title is URL-encoded as UTF-8 for the filename, while the body bytes come from
		// String.getBytes() with no argument, which uses the platform default charset.
		response.addHeader("Content-Disposition","attachment;filename=" + URLEncoder.encode(title, "UTF-8"));
		response.getOutputStream().write(sql.getBytes());
	}
}
