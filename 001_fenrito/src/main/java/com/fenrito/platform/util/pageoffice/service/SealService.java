/*
 * Serves the organization seal screens. It lists seals with optional filters, deletes a seal
 * together with its grants, locates the seal's image record, and loads all seals, all grants or
 * one user's department. queryJgyz and queryYzImage work through the request and response, while
 * the queryAll methods and queryDept return rows directly to other callers. deleteJgyz is the only
 * method that writes: it runs two deletes in one transaction and then reloads SealFactory.
 */
package com.fenrito.platform.util.pageoffice.service;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.log.LogClientType;
import com.fenrito.platform.util.log.LogLevel;
import com.fenrito.platform.util.log.LogOperaType;
import com.fenrito.platform.util.log.LoggerHelper;
import com.fenrito.platform.util.log.bean.BusinessLog;
import com.fenrito.platform.util.pageoffice.SealFactory;

import java.sql.Connection;
import java.sql.Types;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * 印章service类
 */

public class SealService {

	/**
	 * 获取机构印章的数据列表
	 * 
	 * @param request
	 * @param response
	 */
	public void queryJgyz(HttpServletRequest request, HttpServletResponse response) {
		ServiceHelper jgyzHelper = new ServiceHelper(request, response, getClass(), "QUERY_JGYZ");
		// 过滤条件Buffer
		StringBuffer jgyzBuffer = new StringBuffer();
		// 根据传递的参数设置动态的查询条件
		jgyzBuffer.append(jgyzHelper.bindWhere("XH", Types.VARCHAR, LogicSymbol.Equals));// 组织印章编号
		jgyzBuffer.append(jgyzHelper.bindWhere("YZMC", Types.VARCHAR, LogicSymbol.Equals));// 印章名称
		jgyzBuffer.append(jgyzHelper.bindWhere("QYRQ", Types.DATE, LogicSymbol.Equals));// 启用日期
		jgyzBuffer.append(jgyzHelper.bindWhere("SFYX", Types.VARCHAR, LogicSymbol.Equals));// 状态
		// The combined filters fill #WHERESTRING#, and the statement then runs as a paged query
		// with XH passed as the column argument.
		jgyzHelper.replaceSql("#WHERESTRING#", jgyzBuffer.toString());
		// 数据库查询操作
		String result = jgyzHelper.executePagedSQL(null, "XH");
		// 将查询到的结果返回客户端
		jgyzHelper.write(result);
	}

	/**
	 * 删除印章 deleteJgyz
	 * 
	 * @param request
	 * @param response
	 */
	public void deleteJgyz(HttpServletRequest request, HttpServletResponse response) {
		JdbcDAO dao = new JdbcDAO();
		// 获取印章编号
		String xh = request.getParameter("XH");

		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			if (StringUtils.isNotEmpty(xh)) {
				// 当删除印章时   应该删除授权信息和印章信息   sql 语句如下
				QueryHelper helper = new QueryHelper("DELETE FROM T_XTGL_WDZX_JGYZSQSYR WHERE JGYZXH = ?");
				QueryHelper query = new QueryHelper("DELETE FROM T_XTGL_WDZX_JGYZ WHERE XH = ?");
				//新增两个参数
				helper.addParameter(Types.VARCHAR, xh);
				query.addParameter(Types.VARCHAR, xh);
				// Grant rows of the seal are deleted before the seal row, both on this connection,
				// so the commit applies to both and a rollback undoes both.
				dao.executeSQL(conn, helper);
				dao.executeSQL(conn, query);
				conn.commit();
				// The log entry is written only after a successful commit.
				BusinessLog busiLog = LoggerHelper.message("删除了机构印章编号为[" + request.getParameter("XH") + "]的信息", "机构人员",
						LogOperaType.DELETE, LogClientType.WINDOW, this.getClass(), LogLevel.INFO);
				LoggerHelper.log(busiLog);
			}

		} catch (Exception ex) {
			//若失败  回滚
			JdbcDAO.rollback(conn);
			throw new PlatformException("数据删除出错", ex);
		} finally {
			//执行重新加载内存的印章信息
			SealFactory.getInstance().reload();
			//关闭连接
			CloseUtils.close(conn);
		}
	}

	/**
	 * 查看印章的图片信息
	 * 
	 * @param request
	 * @param response
	 */
	public void queryYzImage(HttpServletRequest request, HttpServletResponse response) {
		JdbcDAO dao = new JdbcDAO();
		// 获取印章编号
		String yzxh = request.getParameter("XH");
		// 以印章编号为参数查询印章图片
		QueryHelper helper = new QueryHelper("select * from T_XTGL_WDZX_WDXX where ywxh = ?");
		helper.addParameter(0, yzxh);
		 
		List<DynaBean> beanList = dao.getListValue(null, helper);
		// Only the first matching document row is used. With no match, the tpxh and ywlx
		// attributes are left unset.
		if (null != beanList && !beanList.isEmpty()) {
			DynaBean bean = beanList.get(0);
			request.setAttribute("tpxh", BeanUtils.getProperty(bean, "XH"));
			request.setAttribute("ywlx", BeanUtils.getProperty(bean, "YWLX"));
		}
	}

	/**
	 * 查询所有机构印章信息
	 * 
	 * @return
	 */
	public List<DynaBean> queryAllJgyzInfos() {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper("SELECT * FROM T_XTGL_WDZX_JGYZ");
		return dao.getListValue(null, helper);
	}

	/**
	 * 查询所有机构印章授权信息
	 * 
	 * @return
	 */
	public List<DynaBean> queryAllJgyzGrantInfos() {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper("SELECT * FROM T_XTGL_WDZX_JGYZSQSYR");
		return dao.getListValue(null, helper);
	}

	/**
	 * 用户授权用  获取用户所在部门标识
	 * 
	 * @param userId
	 * @return
	 */
	public String queryDept(String userId) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper("SELECT YHID, BMBH FROM T_ADMIN_RMS_YH WHERE YHID = ?");
		helper.addParameter(Types.VARCHAR, userId);
		DynaBean bean = dao.getSingleRow(null, helper);
		if (null != bean) {
			// Returns the user's BMBH, or null when no user row matches userId.
			return BeanUtils.getProperty(bean, "BMBH");
		}
		return null;
	}

}
