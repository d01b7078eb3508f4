/*
 * Writes the workflow id back into the business record: it builds an UPDATE from the table and
 * column names in the inherited business configuration, then binds the workflow id and business id
 * on the caller's connection.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;

import java.sql.Connection;
import java.sql.Types;

/**
 * 默认的流程配置类<br>
 *
 */
public class DefaultWorkflow extends AbstractPlatformWorkflow {

    private static final long serialVersionUID = 1L;

    /**
     * 将流程编号回写到业务表中对应的业务记录
     */
    @Override
    public void writeBussinessId(Connection conn) {
        // A missing table, workflow-column or business-column name makes the write-back a silent
        // no-op.
        if (StringUtils.isEmpty(business.getTableName()) || StringUtils.isEmpty(business.getWorkflowColumn())
                || StringUtils.isEmpty(business.getBusinessColumn())) {
            return;
        }
        String sql = "UPDATE " + business.getTableName() + " SET " + business.getWorkflowColumn() + " = ? WHERE "
                + business.getBusinessColumn() + " = ?";
        QueryHelper query = new QueryHelper(sql);
        JdbcDAO dao = new JdbcDAO();
        // Binding order follows the placeholders: workflow id for SET, business id for WHERE.
        query.addParameter(Types.VARCHAR, super.getWorkflowInfo().getWorkflowId());
        query.addParameter(Types.VARCHAR, super.getBusiness().getBusinessId());
        dao.executeSQL(conn, query);
    }

}
