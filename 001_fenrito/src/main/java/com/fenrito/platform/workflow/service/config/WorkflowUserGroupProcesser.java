/*
 * Struts save hook that rebuilds a user group's membership rows in T_WORKFLOW_YHHYHZ once the
 * group form is saved. afterSave takes one connection with auto-commit off and deletes every row
 * whose ZBH equals the form's BH. It then parses the USERARRAY JSON and inserts one row per entry
 * with a non-empty USERID through saveWorkflowUserGroupRelation on that same connection. Any
 * failure rolls the whole batch back and is rethrown as PlatformException, and the connection is
 * closed in every case.
 */
package com.fenrito.platform.workflow.service.config;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.struts.DefaultProcesser;
import com.fenrito.platform.workflow.config.bean.TWorkflowYhhyhz;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class WorkflowUserGroupProcesser extends DefaultProcesser {

	/**
	 * 重载保存后的方法，删除原用户组内关联的用户数据并重新保存
	 * 
	 */
	@Override
	public void afterSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		DynaBean bean = (DynaBean) form;
		JdbcDAO dao = new JdbcDAO();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// With auto-commit off, the delete and the inserts form one transaction; otherwise a
			// failed insert would leave the group with its old members deleted.
			conn.setAutoCommit(false);
			QueryHelper query = new QueryHelper(" DELETE FROM T_WORKFLOW_YHHYHZ WHERE ZBH = ? ");
			query.addParameter(Types.VARCHAR, bean.get("BH").toString());
			// The delete runs even when USERARRAY is null or empty, so saving a group with no
			// users clears its membership.
			dao.executeSQL(conn, query);
			if (null != bean.get("USERARRAY") && StringUtils.isNotEmpty(bean.get("USERARRAY").toString())) {
				String userarray = bean.get("USERARRAY").toString();
				// Apostrophes arrive encoded as &#39; and are restored before the JSON is parsed.
				JSONArray userListArray = JSONArray.fromObject(userarray.replaceAll("&#39;", "'"));
				for (int i = 0; i < userListArray.size(); i++) {
					// Each array element is read back as a string and parsed again as its own
					// object before USERID is read from it.
					JSONObject jsonObj = JSONObject.fromObject(userListArray.getString(i));
					String userid = jsonObj.getString("USERID");
					// Entries with an empty USERID are skipped; repeated ids are not filtered, so
					// each one inserts its own row.
					if (!StringUtils.isEmpty(userid)) {
						TWorkflowYhhyhz tWorkflowYhhyhz = new TWorkflowYhhyhz();
						tWorkflowYhhyhz.setZbh(bean.get("BH").toString());
						tWorkflowYhhyhz.setYhbh(userid);
						this.saveWorkflowUserGroupRelation(conn, tWorkflowYhhyhz);
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			// Rollback comes before the rethrow so no partial delete or insert is kept.
			JdbcDAO.rollback(conn);
			throw new PlatformException("保存用户组信息出错！" + e.getMessage(), e);
		} finally {
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * 保存用户关系信息
	 * 
	 */
	public int saveWorkflowUserGroupRelation(Connection connection, TWorkflowYhhyhz userGroupRelation) {
		// Uses the caller's connection and neither commits nor closes it, so the caller owns the
		// transaction.
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A missing BH is filled with a generated id, which also changes the passed bean.
		if (StringUtils.isEmpty(userGroupRelation.getBh())) {
			userGroupRelation.setBh(UniqueIDGenerator.getInstance().generate());
		}
		sql.append("INSERT INTO T_WORKFLOW_YHHYHZ(BH,YHBH,ZBH,BZ,PXH,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, userGroupRelation.getBh());
		query.addParameter(Types.VARCHAR, userGroupRelation.getYhbh());
		query.addParameter(Types.VARCHAR, userGroupRelation.getZbh());
		query.addParameter(Types.VARCHAR, userGroupRelation.getBz());
		query.addParameter(Types.VARCHAR, userGroupRelation.getPxh());
		// Creator and modifier get the same current user and the same Date, so a new row has XGR
		// equal to CJR and XGSJ equal to CJSJ.
		String userName = ActionHelper.getShareName();
		Date d = new Date();
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, d);
		return dao.executeSQL(connection, query);
	}

}
