/*
 * Reads and deletes seal records in T_PLATFORM_WDZX_JGYZ along with their grant rows, and offers
 * plain lookups of seals, grants and a user's department. Request handlers write results to the
 * response or store them as request attributes, while the no-argument queries return DynaBean
 * lists to the caller. Each method creates its own JdbcDAO. deleteJgyz removes the grants before
 * the seal in one transaction and then calls SealFactory.getInstance().reload().
 */
package com.fenrito.platform.v3.util.pageoffice.service;

import com.fenrito.platform.v3.mvc.ServiceHelper;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.pageoffice.SealFactory;

import java.sql.Connection;
import java.sql.Types;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
 * 印章信息查询
 */
public class SealService {
	
	/**
	 * 查询机构印章
	 * @param request request
	 * @param response response
	 */
	public void queryJgyz(HttpServletRequest request, HttpServletResponse response) {
		// Each bindWhere links a request field and column with its SQL type. The joined conditions
		// replace #WHERESTRING# in QUERY_JGYZ, and the paged result, with XH passed as the key
		// column, is written out.
		ServiceHelper jgyzHelper = new ServiceHelper(request, response, getClass(), "QUERY_JGYZ");
		StringBuffer jgyzBuffer = new StringBuffer();
		jgyzBuffer.append(jgyzHelper.bindWhere("XH", Types.VARCHAR, LogicSymbol.Equals)); //印章序号
		jgyzBuffer.append(jgyzHelper.bindWhere("YZMC", Types.VARCHAR, LogicSymbol.Equals)); //印章名称
		jgyzBuffer.append(jgyzHelper.bindWhere("QYRQ", Types.DATE, LogicSymbol.Equals)); //启用日期
		jgyzBuffer.append(jgyzHelper.bindWhere("SFYX", Types.VARCHAR, LogicSymbol.Equals)); //印章是否有效
		jgyzHelper.replaceSql("#WHERESTRING#", jgyzBuffer.toString());
		String result = jgyzHelper.executePagedSQL(null, "XH");
		jgyzHelper.write(result);
	}
	
	/**
	 * 删除机构印章
	 * @param request request
	 * @param response response
	 */
	public void deleteJgyz(HttpServletRequest request, HttpServletResponse response) {
		JdbcDAO dao = new JdbcDAO();
		// This method reads the parameter as upper-case "XH", unlike the lower-case names used in
		// SealGrantService.
		String xh = request.getParameter("XH");
		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			if( StringUtils.isNotEmpty(xh) ) {
				//删除授权信息
				QueryHelper helper = new QueryHelper("DELETE FROM T_PLATFORM_WDZX_JGYZSQSYR WHERE JGYZXH = ?");
				//删除主数据
				QueryHelper query = new QueryHelper("DELETE FROM T_PLATFORM_WDZX_JGYZ WHERE XH = ?");
				// Grant rows that refer to the seal through JGYZXH are deleted before the seal
				// row. Both statements run on conn, so one commit covers the pair.
				helper.addParameter(Types.VARCHAR, xh);
				query.addParameter(Types.VARCHAR, xh);
				dao.executeSQL(conn, helper);
				dao.executeSQL(conn, query);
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
	 * 根据印章序号获取印章图片
	 * @param request request
	 * @param response response
	 */
	public void queryYzImage(HttpServletRequest request, HttpServletResponse response) {
		JdbcDAO dao = new JdbcDAO();
		String yzxh = request.getParameter("XH");
		// Looks up document rows whose ywxh equals the seal's XH. The first match supplies the
		// tpxh and ywlx request attributes, and with no match neither attribute is set.
		QueryHelper helper = new QueryHelper("select * from T_PLATFORM_WDZX_WDXX where ywxh = ?");
		helper.addParameter(Types.NULL, yzxh);
		List<DynaBean> beanList = dao.getListValue(null, helper);
		if( null != beanList && !beanList.isEmpty() ) {
			DynaBean bean = beanList.get(0);
			request.setAttribute("tpxh", BeanUtils.getProperty(bean, "XH"));
			request.setAttribute("ywlx", BeanUtils.getProperty(bean, "YWLX"));
		}
	}
	
	/**
	 * 查询所有的机构印章
	 * @return List<DynaBean>
	 */
	public List<DynaBean> queryAllJgyzInfos() {
		JdbcDAO dao = new JdbcDAO();
		// Returns every seal row, with no filter.
		QueryHelper helper = new QueryHelper("SELECT * FROM T_PLATFORM_WDZX_JGYZ");
		List<DynaBean> beanList = dao.getListValue(null, helper);
		return beanList;
	}
	
	/**
	 * 查询所有的机构印章授权
	 * @return List<DynaBean>
	 */
	public List<DynaBean> queryAllJgyzGrantInfos() {
		JdbcDAO dao = new JdbcDAO();
		// Returns every grant row of every seal, with no filter.
		QueryHelper helper = new QueryHelper("SELECT * FROM T_PLATFORM_WDZX_JGYZSQSYR");
		List<DynaBean> beanList = dao.getListValue(null, helper);
		return beanList;
	}
	
	/**
	 * 查询用户所在部门
	 * @param userId 用户id
	 * @return String 用户部门编号
	 */
	public String queryDept(String userId) {
		JdbcDAO dao = new JdbcDAO();
		// Returns the BMBH of the user's row in V_ADMIN_RMS_YH, or null when no row matches
		// userId.
		QueryHelper helper = new QueryHelper("SELECT YHID, BMBH FROM V_ADMIN_RMS_YH WHERE YHID = ?");
		helper.addParameter(Types.VARCHAR, userId);
		DynaBean bean = dao.getSingleRow(null, helper);
		if( null != bean ) {
			return BeanUtils.getProperty(bean, "BMBH");
		}
		return null;
	}

}
