/*
 * Serves ajax insert, update and delete requests for a generic record whose target table, key
 * columns, key sequences and JNDI data source arrive in the same DynaBean as the column values.
 * Each handler opens a FormBeanDAO connection with auto-commit off and optionally saves a change
 * record through TComnBglsService. It skips the table statement itself when BGZT is "ZB", then
 * commits or rolls back and prints a short JSON-like result. Inserts call getPrimaryKey first to
 * fill empty key columns and report the key values back.
 */
package com.fenrito.platform.mobile.devtools.action;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.generator.GeneratorBeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.v3.util.bgls.TComnBglsService;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.resources.Configuration;

import java.io.PrintWriter;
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
 * <code>GeneratorAction</code>表示此类为请求管理基类，处理请求并派发请求。
 * 支持Ajax请求插入、更新及删除操作。
 * 
 */
public class GeneratorAction extends DispatchAction {

	/**
	 * Name of the DynaActionForm property holding the DynaBean, which carries both the record
	 * columns and control values such as table name, key columns and JNDI name.
	 */
	private static final String ACTION_FORM_BEAN = "bean";
	
	private static final String DATABASE_TABLE_NAME = "databaseTableName";			// 当前操作的主表名称
	
	private static final String DATABASE_TABLE_PK = "databaseTablePk";				// 当前操作的主表的主键列
	
	private static final String DATABASE_TABLE_PK_SEQ = "databaseTablePkSeq";		// 主表主键的序列名，参数值不为空且不为generate时按该序列生成主键
	
	private static final String DATABASE_JNDI = "databaseJndi";						// 数据源 JNDI 名称
	
	/**
	 * ajax数据插入处理，返回响应JSON数据
	 * @param mapping		当前请求的路由对象。
	 * @param form          当前请求的ActionForm实例。
	 * @param request       此次请求的HttpServletRequest对象。
	 * @param response		当前请求的响应对象。
	 * @throws PlatformException 平台异常
	 * @return ActionForward 返回当前请求的转向，如果返回null，表示已刷新请求数据等。
	 */
	@SuppressWarnings("unchecked")
	public ActionForward ajaxInsert(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		Connection conn = null;
		try{
			DynaActionForm dynaForm = (DynaActionForm) form;						
			DynaBean bean = (DynaBean)dynaForm.get(ACTION_FORM_BEAN);
			String tableName = (String)bean.get(DATABASE_TABLE_NAME);
			String jndi = (String)bean.get(DATABASE_JNDI);
			String bgzt = (String)bean.get("BGZT");
			String changeLog = (String)bean.get("changeLog");
			FormBeanDAO dao = new FormBeanDAO(jndi);
			conn = dao.getConnection();
			// With auto-commit off, the change record and the insert either commit together or
			// roll back together.
			conn.setAutoCommit(false);
			// Keys are resolved first, so generated values are written into the bean before the
			// change log and the insert read it, and bh can be returned to the client.
			String bh = this.getPrimaryKey(conn, bean);
			//如果启用了数据变更功能，或者参数对象即窗体实例中的changeLog参数设置为true，插入(新增)数据需要记录数据变更
			String dataChangeControl  = Configuration.getProperty("data_change_control","false");
			// Logging runs when the global data_change_control setting is "true" in any case, or
			// when the bean's own changeLog value is "true"; either one alone is enough.
			if("true".equalsIgnoreCase(dataChangeControl) || (StringUtils.isNotEmpty(changeLog) && "true".equalsIgnoreCase(changeLog))){
				bean.set("SJZT", "INSERT");
				TComnBglsService ts = new TComnBglsService();
				ts.SaveChanger(form,conn);
			}
			// When BGZT is "ZB", only the change record is saved and the table itself is not
			// touched.
			if(!"ZB".equals(bgzt)){
				dao.insert(conn, tableName, bean);
			}
						
			conn.commit();
			message = "{result:true,bh:'" + bh + "'}";
		}catch(Exception e){
			// Anything thrown after the connection is obtained, including a failing commit, rolls
			// back every pending statement of this request.
			JdbcDAO.rollback(conn);
			
			SysLog.error(this.getClass(),"ajax插入记录出错:" + e.getMessage());
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		}finally{
			// Runs after either commit or rollback, so the connection is released before the reply
			// is written.
			CloseUtils.close(new Connection[]{conn});
		}
		
		try{
			PrintWriter writer = response.getWriter();
			writer.print(message);
		}catch(Exception e){
			SysLog.error(this.getClass(), e.getMessage());
			throw new PlatformException("ajax插入记录返回json信息出错：",e);
		}
		// Returning null tells Struts the response has already been written and no forward
		// follows.
		return null;
	}
	
	/**
	 * 获取数据主键
	 * @param conn 数据库连接
	 * @param bean 表单数据对象
	 * @return 返回业务表的主键值，多个以逗号分隔
	 */
	@SuppressWarnings("unchecked")
	protected String getPrimaryKey(Connection conn, DynaBean bean){
		// key and pkSeqs are parallel comma lists, where entry i of pkSeqs names the sequence for
		// key column i.
		String key = (String)bean.get(DATABASE_TABLE_PK);
		String pkSeqs = (String)bean.get(DATABASE_TABLE_PK_SEQ);
		DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
		String orgid = ActionHelperAuditor.getInstance().getActionHelper().getOrgId();
		StringBuilder bh = new StringBuilder(64);
		String[] keys = key.split(",");
		for(int i=0,l=keys.length;i<l;i++){
			String ky = keys[i];
			String pkSeq = "";
			try{
				// If pkSeqs is null or shorter than the key list, the exception is logged and
				// pkSeq stays empty, so that column falls back to the default generator. For
				// example, keys "ID,SUB" with sequences "SEQ_A" use SEQ_A for ID and the default
				// for SUB.
				pkSeq = pkSeqs.split(",")[i];
				
			}catch(Exception e){
				String message =e.getMessage(); 
				if(e instanceof NullPointerException){
					message = null==message?"Null Exception Message Info":message;
				}
				SysLog.error(this.getClass(), message);
			}
			String value = null;
			boolean b = false;
			for(DynaProperty property:properties){
				String name = property.getName();
				// Key names match bean properties case-insensitively, so key "id" finds property
				// "ID" and the value is stored under the property's own spelling.
				if(name.equalsIgnoreCase(ky)){
					b = true;
					if(StringUtils.isEmpty((String)bean.get(name))){
						// An empty or "generate" entry uses the generator's default ids. Any other
						// value draws from that named sequence on this connection for the current
						// organisation id.
						if(StringUtils.isEmpty(pkSeq) || "generate".equals(pkSeq)){
							value = IDGenerator.getInstance().generate();
						}else{
							value = IDGenerator.getInstance().generate(conn, orgid, pkSeq, true);
						}
						bean.set(name, value);
					}else{
						// A value the client already supplied is kept unchanged.
						value = (String)bean.get(name);
					}
					break;
				}
			}
			// When no declared property matches, the key name itself is used to read and write the
			// bean, with the same generate-or-keep rule.
			if(!b && StringUtils.isEmpty((String)bean.get(ky))){
				if(StringUtils.isEmpty(pkSeq) || "generate".equals(pkSeq)){
					value = IDGenerator.getInstance().generate();
				}else{
					value = IDGenerator.getInstance().generate(conn, orgid, pkSeq, true);
				}
				bean.set(ky, value);
			}else if(!b){
				value = (String)bean.get(ky);
			}
			// A comma is added only once something has been appended, so one key yields a bare
			// value and two keys yield "v1,v2".
			if(!StringUtils.isEmpty(bh.toString())){
				bh.append(',');
			}
			bh.append(GeneratorBeanUtils.parseKeyValue(value));
		}
		
		return bh.toString();
	}
	
	/**
	 * ajax数据更新处理，返回响应JSON数据
	 * @param mapping		当前请求的路由对象。
	 * @param form          当前请求的ActionForm实例。
	 * @param request       此次请求的HttpServletRequest对象。
	 * @param response		当前请求的响应对象。
	 * @throws PlatformException 平台异常
	 * @return ActionForward 返回当前请求的转向，如果返回null，表示已刷新请求数据等。
	 */
	@SuppressWarnings("unchecked")
	public ActionForward ajaxUpdate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		Connection conn = null;
		try{
			DynaActionForm dynaForm = (DynaActionForm) form;						
			DynaBean bean = (DynaBean)dynaForm.get(ACTION_FORM_BEAN);
			String tableName = (String)bean.get(DATABASE_TABLE_NAME);
			String jndi = (String)bean.get(DATABASE_JNDI);
			String bgzt = (String)bean.get("BGZT");
			String changeLog = (String)bean.get("changeLog");
			FormBeanDAO dao = new FormBeanDAO(jndi);
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			// i holds the updated row count and stays 0 in "ZB" mode, because no table update runs
			// then.
			int i =0;
			if(!"ZB".equals(bgzt)){
				i = dao.update(conn,tableName,bean);
			}
			//数据库更新成功后（或仅记录变更时），如果启用了数据变更功能，或者changeLog参数设置为true，更新的数据需要记录数据变更
			if(i > 0 || "ZB".equals(bgzt)){
				String dataChangeControl  = Configuration.getProperty("data_change_control","false");
				if("true".equalsIgnoreCase(dataChangeControl) || (StringUtils.isNotEmpty(changeLog) && "true".equalsIgnoreCase(changeLog))){
					bean.set("SJZT", "UPDATE");
					TComnBglsService ts = new TComnBglsService();
					ts.SaveChanger(form,conn);
				}
			}
			
			// Commit also runs when no row matched; the reply then reports false without an error
			// text.
			conn.commit();
			if(i>0 || "ZB".equals(bgzt)){
				message = "{result:true}";
			}else{
				message = "{result:false}";
			}
		}catch(Exception e){
			// conn stays null when no connection could be obtained, so rollback and close are
			// skipped in that case.
			if(null != conn){
				JdbcDAO.rollback(conn);
			}
			SysLog.error(this.getClass(),"ajax更新记录出错:" + e.getMessage());
			message = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
		}finally{
			if(null != conn){
				CloseUtils.close(new Connection[]{conn});	
			}
		}
		
		try{
			PrintWriter writer = response.getWriter();
			writer.print(message);
		}catch(Exception e){
			SysLog.error(this.getClass(), e.getMessage());
			throw new PlatformException("ajax更新记录返回json信息出错：",e);
		}
		return null;
	}
	
	/**
	 * ajax数据删除处理，返回响应JSON数据
	 * @param mapping		当前请求的路由对象。
	 * @param form          当前请求的ActionForm实例。
	 * @param request       此次请求的HttpServletRequest对象。
	 * @param response		当前请求的响应对象。
	 * @return ActionForward 返回当前请求的转向，如果返回null，表示已刷新请求数据等。
	 */
	@SuppressWarnings("unchecked")
	public ActionForward ajaxDelete(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws PlatformException{
		response.setCharacterEncoding("UTF-8");
		String jsonMessage = "";
		Connection conn = null;
	    try{
	      DynaActionForm dynaForm = (DynaActionForm)form;
	      // Reads the same bean and control properties as the constants above, spelled out as
	      // literals.
	      DynaBean bean = (DynaBean)dynaForm.get("bean");
	      String tableName = (String)bean.get("databaseTableName");
	      String jndi = (String)bean.get("databaseJndi");
	      FormBeanDAO dao = new FormBeanDAO(jndi);
	      String changeLog=(String)bean.get("changeLog");		
	      conn = dao.getConnection();
	      conn.setAutoCommit(false);
	      String bgzt = (String)bean.get("BGZT");
		  String dataChangeControl  = Configuration.getProperty("data_change_control","false");
		  // The change record is saved before the delete statement runs, and both run in the same
		  // transaction.
		  if("true".equalsIgnoreCase(dataChangeControl) ||  (StringUtils.isNotEmpty(changeLog) && "true".equalsIgnoreCase(changeLog))){
		     //如果启用了数据变更功能，或者参数对象即窗体实例中的changeLog参数设置为true，删除数据需要记录数据变更
		     bean.set("SJZT", "DELETE");
		     TComnBglsService ts = new TComnBglsService();
		     ts.SaveChanger(form,conn);
		  }
	      if(!"ZB".equals(bgzt)){        	
	          dao.delete(conn,tableName,bean);
	      }
	      conn.commit();
	      jsonMessage = "{result:true}";
	    }
	    catch (Exception e)
	    {
	      try
	      {
	        // Rollback and close failures are only logged, so the reply below still carries the
	        // original error.
	        if (conn != null)
	          conn.rollback();
	      }catch (Exception ex) {
	        SysLog.error(getClass(), ex.getMessage());
	      }
	      SysLog.error(getClass(), "ajax删除记录出错:" + e.getMessage());
	      jsonMessage = "{result:false,error:'" + StringUtils.escapeLiteral(e.getMessage()) + "'}";
	    }
	    finally {
	      try {
	        if (conn != null)
	          conn.close();
	      }catch (Exception ex) {
	        SysLog.error(getClass(), ex.getMessage());
	      }
	      
	    }
	    try {
	      PrintWriter writer = response.getWriter();
	      writer.print(jsonMessage);
	      return null;
	    }catch (Exception e) {
	      SysLog.error(getClass(), "ajax删除记录返回json信息出错：{}", new Object[] { e.getMessage() });
	      throw new PlatformException("ajax删除记录返回json信息出错：", e);
	    }	    
	}
	
}
