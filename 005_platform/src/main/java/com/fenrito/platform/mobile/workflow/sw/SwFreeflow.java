/*
 * Free-form flow for incoming-document records that hands transitions and event callbacks to the
 * parent Freeflow. Its deleteBusiness clears the workflow data tied to the flow's current business
 * id.
 */
package com.fenrito.platform.mobile.workflow.sw;

import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.freeflow.listener.FreeflowEvent;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public class SwFreeflow extends Freeflow {
	public void setBusinessInfo(DynaBean bean) {
	}

	@Override
	public void transition(Connection conn, String nodeMark, List<String> processerList, Date deadline,
			String processerName, String comment) {
		super.transition(conn, nodeMark, processerList, deadline, processerName, comment);
	}
	@Override
	public void onTransition(Connection conn, FreeflowEvent event) {
		super.onTransition(conn, event);
	}
	@Override
	public void onFinish(Connection conn, FreeflowEvent event) {
		// 判断所有分发的流程是否结束
		if (WorkflowUtils.isAllFinish(event)) {
		}
		super.onFinish(conn, event);
	}

	/**
	 * Passes the business id, the one SWFJ attachment type and a single comma-joined entry naming
	 * table T_DEMO_SWGL and its XH column to WorkflowUtils.deleteWorkflowInfos, and returns that
	 * call's result.
	 */
	public boolean deleteBusiness(Connection conn) {
		String xh = getBusinessId();
		String[] fjsx = { "SWFJ" };
		String[] tableName = { "T_DEMO_SWGL,XH" };
		return WorkflowUtils.deleteWorkflowInfos(conn, xh, fjsx, tableName);
	}
}
