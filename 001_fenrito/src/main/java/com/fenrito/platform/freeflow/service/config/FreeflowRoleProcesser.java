/*
 * After a save, replaces the T_WORKFLOW_ZYLC_JSYYH rows whose JSBH equals the form's BH with the
 * users listed in the JSON array in USERARRAY. Each element with a non-empty USERID becomes a map
 * of ZBH (the form's BH) and YHBH (the user id), which is passed with the shared connection to
 * FreeflowConfigService.saveWorkflowUserGroupRelation. The delete and every save commit together
 * or are rolled back together.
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

public class FreeflowRoleProcesser extends DefaultProcesser {
	
	public FreeflowRoleProcesser(){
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
			QueryHelper query = new QueryHelper(" DELETE FROM T_WORKFLOW_ZYLC_JSYYH WHERE JSBH = ? ");
			query.addParameter(Types.VARCHAR, bean.get("BH").toString());
			// The old memberships are removed first, even when USERARRAY turns out empty, which
			// leaves the group with no users.
			dao.executeSQL(conn, query);
			if(null != bean.get("USERARRAY") && StringUtils.isNotEmpty(bean.get("USERARRAY").toString())) {
				String userarray = bean.get("USERARRAY").toString();
				// Single quotes arrive encoded as &#39; and are restored before parsing; each
				// array element must itself parse as a JSON object.
				JSONArray userListArray = JSONArray.fromObject(userarray.replaceAll("&#39;", "'"));
				// Example: [{'USERID':'u1'},{'USERID':'u2'}] produces two calls, with YHBH u1 and
				// then u2. An element with no USERID key throws and undoes the whole save.
				for(int i=0;i<userListArray.size();i++) {
					JSONObject jsonObj = JSONObject.fromObject(userListArray.getString(i));
					String userid = jsonObj.getString("USERID");
					if(!StringUtils.isEmpty(userid)) {
						Map tWorkflowYhhyhz = new HashMap();
						tWorkflowYhhyhz.put("ZBH", bean.get("BH").toString());
						tWorkflowYhhyhz.put("YHBH", userid);
						// The service receives conn, so its writes fall under the single commit
						// below.
						FreeflowConfigService configService = new FreeflowConfigService();
						configService.saveWorkflowUserGroupRelation(tWorkflowYhhyhz, conn);
					}
					
				}
			}
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(conn);
			// Failures are printed, rolled back and rethrown as a PlatformException whose message
			// ends with the cause's message.
			throw new PlatformException("保存角色信息出错！"+e.getMessage(), e);
		}finally {
			CloseUtils.close(conn);
		}
	}
	
	
}
