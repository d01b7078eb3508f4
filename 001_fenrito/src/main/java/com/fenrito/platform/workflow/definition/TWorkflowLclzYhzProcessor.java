/*
 * Keeps the user-group membership table T_WORKFLOW_LCLZ_YHHYHZ in line with a group that is saved
 * or deleted. After a save, every membership row for the group's BH is deleted and one row is
 * inserted for each id in the YHBHS request parameter. Before a delete, the memberships are
 * deleted. Any database error is printed and rethrown as PlatformException.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 用户自定义组保存与删除时维护组用户关系的处理器
*
 */
public class TWorkflowLclzYhzProcessor extends DefaultProcesser {

	@Override
	public void afterSave(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) {
		DynaBean bean = (DynaBean)actionForm;
		String zbh = BeanUtils.getString(bean,"BH");
	    String []yhbhs = request.getParameterValues("YHBHS");
	    // Delete-then-insert replaces the whole membership set; without the delete, ids kept
	    // across saves would be inserted a second time. If YHBHS is absent, the group ends up with
	    // no members.
	    deleteYhzyhinfo(zbh);
	    bulidYhzyhInfo(yhbhs , zbh);
	}
	
	@Override
	public boolean beforeDelete(ActionMapping mapping, ActionForm actionForm,   
	        HttpServletRequest request, HttpServletResponse response,   
	        Connection conn) {  
		DynaBean bean = (DynaBean)actionForm;
		String zbh = BeanUtils.getString(bean,"BH");
		// Always returns true; a database failure surfaces as the exception thrown by
		// deleteYhzyhinfo instead.
		deleteYhzyhinfo(zbh);
		return true;
	}
	/**
	 * 删除用户组信息
	 * @param zbh 组编号
	 */
	public void deleteYhzyhinfo(String zbh) throws PlatformException{
		try{
		  // Uses a DAO of its own, not the connection passed to beforeDelete.
		  JdbcDAO dao = new JdbcDAO();
		  QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCLZ_YHHYHZ WHERE ZBH = ?");
		  query.addParameter(Types.VARCHAR, zbh);
		  dao.executeSQL(query);
		  }catch(Exception ex){
		  ex.printStackTrace();
		  throw new PlatformException("删除用户自定义组[" + zbh + "]错误！",ex);
		}
	}
	/**
	 * 添加组与用户之间的关系
	 * @param yhbhs   用户编号数组
	 * @param zbh 组编号
	 */
	public void bulidYhzyhInfo (String []yhbhs , String zbh ) throws PlatformException{
		try{
			  // A null or empty array inserts nothing and raises no error.
			  if(yhbhs != null &&  yhbhs.length > 0){
				  JdbcDAO dao = new JdbcDAO();
				  QueryHelper query = new QueryHelper();
				  for(int i = 0 ; i < yhbhs.length; i++){
					  String sql = "INSERT INTO T_WORKFLOW_LCLZ_YHHYHZ(BH,YHBH,ZBH,CJR,CJSJ,XGR,XGSJ) " +
					  "VALUES(?,?,?,?,?,?,?)";
					  // One QueryHelper is reused for every row. The SQL is set again each time
					  // and the parameters are cleared after each execute; otherwise the bound
					  // values of earlier rows would pile up.
					  query.setHql(sql);
					  // Each row gets a fresh generated id. Creator and modifier are both the same
					  // share name, and both timestamps are the current time.
					  query.addParameter(Types.VARCHAR, IDGenerator.getInstance().generate());
					  query.addParameter(Types.VARCHAR, yhbhs[i]);
					  query.addParameter(Types.VARCHAR, zbh);
					  query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					  query.addParameter(Types.DATE, new Date());
					  query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
					  query.addParameter(Types.DATE, new Date());
					  dao.executeSQL(query);
					  query.clearParameters();
				  }
				}
			}catch(Exception ex){
			ex.printStackTrace();
			throw new PlatformException("批量添加用户到用户组["+ zbh + "]错误！", ex);
		}
	}
}
