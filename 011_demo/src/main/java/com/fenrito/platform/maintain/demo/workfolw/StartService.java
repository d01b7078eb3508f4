/*
 * Stores a workflow's id in the BWBH column of the T_PLATFORM_DEMO row whose YHID equals the
 * workflow's business id, using the caller's connection.
 */
package com.fenrito.platform.maintain.demo.workfolw;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IWorkflow;

import java.sql.Connection;
import java.sql.Types;

public class StartService {
	
	
	public void writeBussinessId(Connection conn, IWorkflow flow) {
		
		String sql = "UPDATE T_PLATFORM_DEMO SET BWBH = ? WHERE YHID = ?";
		QueryHelper query = new QueryHelper(sql);
		
		JdbcDAO dao = new JdbcDAO();
		// The order matches the placeholders: the workflow id for BWBH first, then the business id
		// for YHID.
		query.addParameter(Types.VARCHAR, flow.getWorkflowInfo().getWorkflowId());
		query.addParameter(Types.VARCHAR, flow.getBusiness().getBusinessId());
		
		dao.executeSQL(conn, query);
	}
}
