/*
 * Struts processer hooks for one form. Before a save, SQLYJ is run through
 * StringUtils.processJsonString and written back into the form. After a save that carries JBNR, it
 * replaces the T_COMN_ZDYJBXX row for the form's BH with one under a newly generated JBBH and
 * stores that JBBH in T_WORKFLOW_ZYLC_CLRDY.TJJBBH, all in one transaction, then reloads the
 * script engine. Before a show, the stored JBNR for the requested BH is put into a request
 * attribute.
 */
package com.fenrito.platform.freeflow.service.config;

import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class FreeflowClrProcesser extends DefaultProcesser {
	
	public FreeflowClrProcesser(){
		super();
	}
	
	@Override
	public boolean beforeSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DynaBean bean = (DynaBean) form;
		String sql = BeanUtils.getString(bean,"SQLYJ");
		sql = StringUtils.processJsonString(sql);
		// SQLYJ is rewritten in place, so the value the save persists is the processed one.
		bean.set("SQLYJ", sql);
		return true;
	}

	@Override
	public void afterSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DynaBean bean = (DynaBean) form;
		JdbcDAO dao = new JdbcDAO();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// Auto-commit is off so the delete, insert and update below commit together, or are
			// all rolled back by the catch.
			conn.setAutoCommit(false);
			// With a null JBNR nothing is written, but the empty transaction is still committed
			// and the script engine is still reloaded.
			if(null!=bean.get("JBNR")) {
				// Every row for this BH is deleted before the insert, so repeated saves replace
				// the row rather than adding more.
				QueryHelper query = new QueryHelper(" DELETE FROM T_COMN_ZDYJBXX WHERE YYBH = ? ");
				// A null BH throws a NullPointerException here, which the catch turns into a
				// rollback and a PlatformException.
				query.addParameter(Types.VARCHAR, bean.get("BH").toString());
				dao.executeSQL(conn, query);
				// One generated JBBH serves both as the key of the inserted row and as the value
				// written to TJJBBH, which links the two tables.
				String jbbh = UniqueIDGenerator.getInstance().generate();
				StringBuffer sql = new StringBuffer();
				sql.append("INSERT INTO T_COMN_ZDYJBXX(JBBH,YYBH,JBNR,SFYX,CJR,CJSJ,XGR,XGSJ) ");
				sql.append("VALUES(?,?,?,?,?,?,?,?) ");
				QueryHelper nquery = new QueryHelper(sql.toString());
				nquery.addParameter(Types.VARCHAR, jbbh);
				nquery.addParameter(Types.VARCHAR, bean.get("BH").toString());
				nquery.addParameter(Types.VARCHAR, bean.get("JBNR").toString());
				nquery.addParameter(Types.VARCHAR,"1");
				String userName = ActionHelper.getShareName();
				// One Date and one share name fill both the creator pair (CJR, CJSJ) and the
				// modifier pair (XGR, XGSJ), so the two match on insert.
				Date d = new Date();
				nquery.addParameter(Types.VARCHAR,userName);
				nquery.addParameter(Types.DATE,d);
				nquery.addParameter(Types.VARCHAR,userName);
				nquery.addParameter(Types.DATE,d);
				dao.executeSQL(conn, nquery);
				
				sql = new StringBuffer();
				sql.append(" UPDATE T_WORKFLOW_ZYLC_CLRDY SET TJJBBH=? WHERE BH=? ");
				nquery = new QueryHelper(sql.toString());
				nquery.addParameter(Types.VARCHAR,jbbh);
				nquery.addParameter(Types.VARCHAR, bean.get("BH").toString());
				dao.executeSQL(conn, nquery);
			}			
			conn.commit();
			// The reload runs after the commit, so if the reload throws, the catch still rethrows
			// but the committed writes stay.
			ScriptEngineBuilder.getInstance().reload();
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(conn);
			// The stack trace is printed, the work is rolled back and a PlatformException is
			// thrown whose message is a fixed text followed by the cause's message.
			throw new PlatformException("保存启动人信息出错！"+e.getMessage(), e);
		}finally {
			CloseUtils.close(conn);
		}
	}
	
	@Override
	public boolean beforeShow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String yybh = request.getParameter("BH");
		// The lookup runs only for a non-empty BH parameter; otherwise no JBNR attribute is set.
		if(null != yybh&&StringUtils.isNotEmpty(yybh)) {
			String sql = "SELECT JBBH,JBNR,YYBH FROM T_COMN_ZDYJBXX  WHERE YYBH=? ";
			JdbcDAO dao = new JdbcDAO();
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(Types.VARCHAR, yybh);
			DynaBean jbBean = dao.getSingleRow(null, helper);
			// When no row matches, jbBean is null and the attribute is left unset.
			if(null!=jbBean) {
				request.setAttribute("JBNR", jbBean.get("JBNR"));
			}
		}
		
		return super.beforeShow(mapping, form, request, response);
	}
}
