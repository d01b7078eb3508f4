/*
 * Writes the engine's workflow id into the BWBH column of the T_HJJC_WTJCGZDJ row whose RWBH
 * equals the business id. The update runs through JdbcDAO on the connection the caller passes in.
 */
package com.fenrito.example.workflow.hjjc;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IWorkflow;

import java.sql.Connection;

public class StartService {
	
	/**
	 * 将流程实例编号回写到对应任务的业务记录中
	 * @param conn
	 * @param flow
	 */
	public void writeBussinessId(Connection conn,IWorkflow flow) {
		String sql = "UPDATE T_HJJC_WTJCGZDJ SET BWBH = ? WHERE RWBH = ?";
		QueryHelper query = new QueryHelper(sql);
		JdbcDAO dao = new JdbcDAO();
		query.addParameter(java.sql.Types.VARCHAR, flow.getWorkflowInfo().getWorkflowId());
		query.addParameter(java.sql.Types.VARCHAR, flow.getBusiness().getBusinessId());
		dao.executeSQL(conn, query);
	}
	
}
