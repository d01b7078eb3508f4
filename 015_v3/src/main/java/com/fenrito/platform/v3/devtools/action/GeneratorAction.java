/*
 * Struts handlers that insert, update or delete one row of a table. The table name, key columns,
 * key sequences, JNDI name and flags all arrive inside the form's "bean" DynaBean. Each handler
 * opens a connection through FormBeanDAO with auto-commit off, may write a change log through
 * TComnBglsService in the same transaction, then commits or rolls back. It then writes a small
 * JSON-like reply and returns no forward. getPrimaryKey fills in missing key values before an
 * insert and returns them to the page.
 */
package com.fenrito.platform.v3.devtools.action;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.io.CloseUtils;
import com.fenrito.platform.v3.generator.GeneratorBeanUtils;
import com.fenrito.platform.v3.util.bgls.TComnBglsService;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction chooses the handler method by name from a request parameter.
 */
public class GeneratorAction extends DispatchAction {
	/**
	 * Names of the entries that the client must send inside the form's DynaBean.
	 */
	private static final String ACTION_FORM_BEAN = "bean";
	private static final String DATABASE_TABLE_NAME = "databaseTableName";
	private static final String DATABASE_TABLE_PK = "databaseTablePk";
	private static final String DATABASE_TABLE_PK_SEQ = "databaseTablePkSeq";
	private static final String DATABASE_JNDI = "databaseJndi";

	
	  
    /**
     * Generator Action 插入记录
     */
	public ActionForward ajaxInsert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		// The encoding is set before getWriter is called, so the reply is encoded as UTF-8.
		response.setCharacterEncoding("UTF-8");
		Connection conn = null;
		try {
			DynaActionForm dynaForm = (DynaActionForm) form;
			DynaBean bean = (DynaBean) dynaForm.get(ACTION_FORM_BEAN);
			String tableName = (String) bean.get(DATABASE_TABLE_NAME);
			String jndi = (String) bean.get(DATABASE_JNDI);
			String bgzt = (String) bean.get("BGZT");
			String changeLog = (String)bean.get("changeLog");
			FormBeanDAO dao = new FormBeanDAO(jndi);
			conn = dao.getConnection();
			// With auto-commit off, the change log and the insert succeed or fail together.
			conn.setAutoCommit(false);
			// Keys are set on the bean before the change log and the insert run, so both see the
			// same values.
			String bh = getPrimaryKey(conn, bean);
			String data_change_control =  Configuration.getProperty(
					"data_change_control", "false");
			// The change log is written when it is switched on globally by configuration or for
			// this request by changeLog="true".
			if ("true".equalsIgnoreCase(data_change_control)|| (StringUtils.isNotEmpty(changeLog)&&"true".equalsIgnoreCase(changeLog))) {
				bean.set("SJZT", "INSERT");
				new TComnBglsService().SaveChanger(form,conn);
			}
			// When BGZT is "ZB" the row write is skipped, but the change log and the commit still
			// run.
			if (!"ZB".equals(bgzt)) {
				dao.insert(conn, tableName, bean);
			}
			conn.commit();
			// bh is the comma-joined key list from getPrimaryKey, sent back inside single quotes.
			message = "{result:true,bh:'" + bh + "'}";
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();
			log.error("ajax插入记录出错:" + e.getMessage());
			// The error message is escaped because it goes inside a single-quoted literal.
			message = "{result:false,error:'"+com.fenrito.platform.util.StringUtils.escapeLiteral(e.getMessage())+"'}";
		} finally {
			CloseUtils.close(conn);
		}
		try {
			// The reply is written after the connection is closed. A write failure is rethrown,
			// but the transaction is already settled.
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax插入记录返回json信息出错：", e);
		}
		// Returns null so Struts does no forward, because the reply has already been written.
		return null;
	}
	
	
	/**
	 * 获取bean的主键id值
	 */
	protected String getPrimaryKey(Connection conn, DynaBean bean){
		// Both values are comma lists, and the i-th sequence belongs to the i-th key column.
		String key = (String) bean.get(DATABASE_TABLE_PK);
		String pkSeqs = (String)bean.get(DATABASE_TABLE_PK_SEQ);
		DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
		String orgid = ActionHelperAuditor.getInstance().getActionHelper().getOrgId();
		String bh = "";
		String[] keys =  key.split(",");
		for (int i =0;i <keys.length;i++) {
			String ky =keys[i];
			String pkSeq="";
			try{
				 // A key with no matching sequence entry gets "", which falls back to generate().
				 pkSeq = pkSeqs.split(",")[i];
			}catch (Exception e) {
				pkSeq="";
			}
			boolean b = false;
			String value = null;
			for (DynaProperty property : properties) {
				String name = property.getName();
				// Matches the key to a bean property ignoring case, so the value is stored under
				// the property's own name.
				if(name.equalsIgnoreCase(ky)){
					b = true;
					if (StringUtils.isEmpty((String) bean.get(name))) {
						// An empty or "generate" sequence uses generate() with no arguments; any
						// other name draws from that sequence for the current org id.
						if(!StringUtils.isEmpty(pkSeq) && !"generate".equals(pkSeq)){
							value = IDGenerator.getInstance().generate(conn, orgid, pkSeq, true);
						}else{
							value = IDGenerator.getInstance().generate();
						}
						bean.set(name, value);
					}else{
						value = (String) bean.get(name);
					}
					
					break;
				}
			}
			// If no property matched, the key name is used as given to read and set the bean.
			if (!b) {
				if (StringUtils.isEmpty((String) bean.get(ky))) {
					if(!StringUtils.isEmpty(pkSeq) && !"generate".equals(pkSeq)){
						value = IDGenerator.getInstance().generate(conn, orgid, pkSeq, true);
					}else{
						value = IDGenerator.getInstance().generate();
					}
					bean.set(ky, value);
				} else {
					value = (String) bean.get(ky);
				}
			} 
			if (!StringUtils.isEmpty(bh)) {
				bh += ",";
			}
			// Each value passes through parseKeyValue and is joined with commas, so keys "ID,ORG"
			// give "v1,v2".
			bh += GeneratorBeanUtils.parseKeyValue(value);
		}
		
		return bh;
	}
	

	/**
	 * 更新注解方式生成的action记录
	 */
	public ActionForward ajaxUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		Connection conn = null;
		try {
			DynaActionForm dynaForm = (DynaActionForm) form;
			DynaBean bean = (DynaBean) dynaForm.get(ACTION_FORM_BEAN);
			String tableName = (String) bean.get(DATABASE_TABLE_NAME);
			String jndi = (String) bean.get(DATABASE_JNDI);
			String bgzt = (String) bean.get("BGZT");
			String changeLog = (String)bean.get("changeLog");
			FormBeanDAO dao = new FormBeanDAO(jndi);
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			// i stays 0 in the "ZB" case, and the later checks treat "ZB" as a success.
			int i = 0;
			if (!"ZB".equals(bgzt)) {
				i = dao.update(conn, tableName, bean);
			}
			// The change log is written only when a row was updated or in the "ZB" case.
			if (i > 0 || "ZB".equals(bgzt)) {
				String data_change_control =  Configuration.getProperty(
						"data_change_control", "false");
				if ("true".equalsIgnoreCase(data_change_control)|| (StringUtils.isNotEmpty(changeLog)&&"true".equalsIgnoreCase(changeLog))) {
					bean.set("SJZT", "UPDATE");
					new TComnBglsService().SaveChanger(form,conn);
				}
			}
			conn.commit();
			// When no row matched, the commit still runs and result:false is sent with no error.
			if (i > 0 || "ZB".equals(bgzt)) {
				message = "{result:true}";
			} else {
				message = "{result:false}";
			}
		} catch (Exception e) {
			if (null != conn) {
				JdbcDAO.rollback(conn);
			}
			e.printStackTrace();
			log.error("ajax更新记录出错:" + e.getMessage());
			message = "{result:false,error:'"+com.fenrito.platform.util.StringUtils.escapeLiteral(e.getMessage())+"'}";
		} finally {
			if (null != conn) {
				CloseUtils.close(conn);
			}
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：", e);
		}
		return null;
	}

   /**
    * 删除注解方式生成的记录
    */
	public ActionForward ajaxDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		response.setCharacterEncoding("UTF-8");
		String jsonMessage = "";
		Connection conn = null;
		try {
			DynaActionForm dynaForm = (DynaActionForm) form;
			DynaBean bean = (DynaBean) dynaForm.get(ACTION_FORM_BEAN);
			String tableName = (String) bean.get(DATABASE_TABLE_NAME);
			String jndi = (String) bean.get(DATABASE_JNDI);
			FormBeanDAO dao = new FormBeanDAO(jndi);
			String changeLog =(String) bean.get("changeLog");
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			String bgzt = (String) bean.get("BGZT");
			String data_change_control =  Configuration.getProperty(
					"data_change_control", "false");
			// The change log is written before the delete inside the same transaction.
			if ("true".equalsIgnoreCase(data_change_control)|| (StringUtils.isNotEmpty(changeLog)&&"true".equalsIgnoreCase(changeLog))) {
				bean.set("SJZT", "DELETE");
				new TComnBglsService().SaveChanger(form,conn);
			}
			if (!"ZB".equals(bgzt)) {
				dao.delete(conn, tableName, bean);
			}
			conn.commit();
			jsonMessage = "{result:true}";
		} catch (Exception e) {
			try {
				// Errors during rollback are ignored so that the original error is the one
				// reported.
				if (conn != null)conn.rollback();
			} catch (Exception e1) {
			}
			e.printStackTrace();
			log.error("ajax删除记录出错:" + e.getMessage());
			jsonMessage = "{result:false,error:'"+com.fenrito.platform.util.StringUtils.escapeLiteral(e.getMessage())+"'}";
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}

		try {
			response.getWriter().print(jsonMessage);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax删除记录返回json信息出错：", e);
		}

		return null;
	}
}
