/*
 * Free-flow engine hooks for a leave request: they name the business record from its XH and QJR
 * columns, look up the current user's signature definition when a step passes, and remove linked
 * workflow data when the business row is deleted. Transition and finish handling ends in the
 * Freeflow base class.
 */
package com.fenrito.platform.mobile.workflow.qjsj;

import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.domain.FreeflowSignatureDefinition;
import com.fenrito.platform.freeflow.engine.Freeflow;
import com.fenrito.platform.freeflow.listener.FreeflowEvent;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.helper.ActionHelper;

import java.sql.Connection;

import org.apache.commons.beanutils.DynaBean;

/**
 * 请假申请自由流
 */
public class QjFreeflow extends Freeflow{

	/**
	 * 设置业务编号和业务名称
	 * @param business
	 */
	public void setBusinessInfo(DynaBean business) {
		getBusiness().setBusinessId(BeanUtils.getString(business, "XH"));
		// The display name wraps the QJR value in brackets, so X gives [X]的请假申请.
		getBusiness().setDwmc("["+BeanUtils.getString(business, "QJR") + "]的请假申请");
	}
	
	@Override
	public void onTransition(Connection conn,FreeflowEvent event) {
		// The signature definition is looked up by this flow's definition and the current user's
		// share id; when none exists, only the base handling runs.
		FreeflowSignatureDefinition signDef= FreeflowFactory.getCache().getFreeflowSignatureDef(event.getFreeflow().getFreeflowDef(), ActionHelper.getShareId());
		if(signDef!=null){
			String qzDesc = signDef.getSignatureDesc();
			String qzjg = event.getStep().getSignature();
			if("1".equals(qzjg)&&"是否同意".equals(qzDesc)){
			}
		}
		
		super.onTransition(conn,event);
	}
	
	/**
	 * 流程结束时的处理
	 */
	@Override
	public void onFinish(Connection conn,FreeflowEvent event) {
		if(WorkflowUtils.isAllFinish(event)){
			
		}
		super.onFinish(conn,event);
	}
	
	/**
	 * 业务表删除时，删除关联业务表数据
	 * 命名规则：业务表xh字段为key
	 * 如表名：T_DEMO_QJLC，表中业务表字段名：XH ，格式：new String{"T_DEMO_QJLC,XH",...}
	 * @param conn Connection
	 */
	public boolean deleteBusiness(Connection conn) {
		String xh = getBusinessId();
		// Each entry has the form 'table,keyColumn', so the record id is matched against XH in
		// T_DEMO_QJLC.
		String[] tableName = new String[]{"T_DEMO_QJLC,XH"};
		return WorkflowUtils.deleteWorkflowInfos(conn,xh,null,tableName);
	}
}
