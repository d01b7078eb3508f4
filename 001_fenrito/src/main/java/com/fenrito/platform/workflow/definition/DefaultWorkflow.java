/*
 * Writes a workflow's ID into its business record by updating the business table named in the
 * workflow's business settings.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.engine.AbstractOaWorkflow;

import java.sql.Connection;

public class DefaultWorkflow extends AbstractOaWorkflow {
    private static final long serialVersionUID = 1L;

    @Override
    public void writeBussinessId(Connection conn) {
        // The update runs only when the table, workflow column and business column names are all
        // non-empty. Those names are spliced into the SQL text, the workflow ID and business ID
        // are bound as parameters, and the statement runs on the connection the caller passes in.
        if (!StringUtils.isEmpty(this.business.getTableName()) && !StringUtils.isEmpty(this.business.getWorkflowColumn())
                && !StringUtils.isEmpty(this.business.getBusinessColumn())) {
            String sql = "UPDATE " + business.getTableName() + " SET " + business.getWorkflowColumn() + " = ? WHERE "
                    + business.getBusinessColumn() + " = ?";
            QueryHelper query = new QueryHelper(sql);
            JdbcDAO dao = new JdbcDAO();
            query.addParameter(java.sql.Types.VARCHAR, this.getWorkflowInfo().getWorkflowId());
            query.addParameter(java.sql.Types.VARCHAR, this.getBusiness().getBusinessId());
            dao.executeSQL(conn, query);
        }
    }
}
