/*
 * After a save, rebuilds the T_WORKFLOW_ZYLC_QDRDY relations for the form's LCBH from the JSON
 * array in ROLEARRAY. The existing rows for that LCBH are deleted, and then
 * FreeflowConfigService.saveWorkflowQdrGroupRelation is called once for each element with a
 * non-empty JSBH. All of this runs on one connection with auto-commit off.
 */
package com.fenrito.platform.freeflow.service.config;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class FreeflowLcdyProcesser extends DefaultProcesser {
	
	public FreeflowLcdyProcesser(){
		super();
	}
	
	
	@Override
	public void afterSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DynaBean bean = (DynaBean) form;
		JdbcDAO dao = new JdbcDAO();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			// The delete runs even when ROLEARRAY is empty, so a save with no roles clears every
			// row for this LCBH.
			QueryHelper query = new QueryHelper(" DELETE FROM T_WORKFLOW_ZYLC_QDRDY WHERE LCBH = ? ");
			query.addParameter(Types.VARCHAR, bean.get("LCBH").toString());
			dao.executeSQL(conn, query);
			if(null != bean.get("ROLEARRAY") && StringUtils.isNotEmpty(bean.get("ROLEARRAY").toString())) {
				String rolearray = bean.get("ROLEARRAY").toString();
				// Single quotes arrive encoded as &#39; and are restored before parsing; each
				// array element must itself parse as a JSON object.
				JSONArray roleListArray = JSONArray.fromObject(rolearray.replaceAll("&#39;", "'"));
				// Example: [{'JSBH':'r1'},{'JSBH':''}] saves one relation for r1 and skips the
				// blank one. An element with no JSBH key makes getString throw, which rolls back
				// the whole save, the delete included.
				for(int i=0;i<roleListArray.size();i++) {
					JSONObject jsonObj = JSONObject.fromObject(roleListArray.getString(i));
					String roleid = jsonObj.getString("JSBH");
					if(!StringUtils.isEmpty(roleid)) {
						Map lcqdr = new HashMap();
						lcqdr.put("LCBH", bean.get("LCBH").toString());
						lcqdr.put("JSBH", roleid);
						// The open conn is passed in, so the commit below covers whatever the
						// service writes on it.
						FreeflowConfigService configService = new FreeflowConfigService();
						configService.saveWorkflowQdrGroupRelation(lcqdr,conn);
					}
					
				}
			}
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(conn);
			// Any failure is rolled back and rethrown as a PlatformException that carries the
			// cause's message.
			throw new PlatformException("保存启动人信息出错！"+e.getMessage(), e);
		}finally {
			CloseUtils.close(conn);
		}
	}
	
	
}
