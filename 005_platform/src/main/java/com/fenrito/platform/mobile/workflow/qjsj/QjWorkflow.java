/*
 * Defined-workflow implementation for a leave request stored in T_DEMO_QJLC, keyed by XH, with the
 * workflow instance id kept in BWBH. buildBusiness turns a row, as a DynaBean or a Map, into the
 * IBusiness the engine uses. loadBusiness reads that row back by the workflow's business id,
 * writeBussinessId stores the instance id on the row, and deleteBusiness removes linked workflow
 * data. onSendBack defers to the base class.
 */
package com.fenrito.platform.mobile.workflow.qjsj;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.MapUtils;

/**
 * 流程定义： 请假申请流程
 */
public class QjWorkflow extends AbstractPlatformWorkflow {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 根据业务数据构造业务对象
	 * 
	 */
	public IBusiness buildBusiness(DynaBean bean) {
		IBusiness business = new WorkflowBusiness();
		// A null bean yields an empty WorkflowBusiness rather than null; otherwise XH, BWBH and
		// QJR fill the id, the workflow id and the display name, so a QJR of X gives [X]的请假申请.
		if(null != bean){
			business.setBusinessId(BeanUtils.getString(bean, "XH"));
			business.setWorkflowId(BeanUtils.getString(bean, "BWBH"));
			business.setDwmc("["+BeanUtils.getString(bean, "QJR") + "]的请假申请");
		}
		return business;
	}
	
	/**
	 * 根据业务数据构造业务对象
	 * 
	 */
	public IBusiness buildBusiness(Map<String,Object> bean) {
		// Map twin of the DynaBean version, reading the same three keys with MapUtils.
		IBusiness business = new WorkflowBusiness();
		if(null != bean){
			business.setBusinessId(MapUtils.getString(bean, "XH"));
			business.setWorkflowId(MapUtils.getString(bean, "BWBH"));
			business.setDwmc("["+MapUtils.getString(bean, "QJR") + "]的请假申请");
		}
		return business;
	}

	/**
	 * 初始化流程业务信息
	 * 
	 * @param businessIn 业务对象
	 */
	@Override
	public void init(IBusiness businessIn) {
		super.init(businessIn);
	}

	/**
	 * 从数据库中读取出相对应的业务对象 
	 * @return 业务对象
	 */
	public IBusiness loadBusiness() {
		Connection connection = null;
		// Opens its own JDBC connection and closes it in finally; any failure is logged by message
		// and wrapped in MobileServiceException.
		try {
			connection = new JdbcDAO().getConnection();
			return loadBusiness(connection);
		} catch (Exception e) {
			SysLog.error(getClass(), e.getMessage());
			throw new MobileServiceException(e);
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 从数据库中读取出相对应的业务对象
	 * 
	 * @param connection
	 * @return 业务对象
	 */
	public IBusiness loadBusiness(Connection connection) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String,Object> map = new HashMap<String,Object>();
		// workflowInfo.businessId 为请假申请ID (主键)
		map.put("XH", workflowInfo.getBusinessId());
		// The row is selected by XH alone, and whatever the select returns goes to buildBusiness,
		// which handles null by returning an empty business.
		DynaBean bean = dao.select(connection, "T_DEMO_QJLC", map);
		return buildBusiness(bean);
	}
	
	/**
	 * 将业务流程编号回写至业务表
	 * @param connection Connection
	 */
	public void writeBussinessId(Connection connection){
		try {
			FormBeanDAO dao = new FormBeanDAO();
			Map<String,Object> bean = new HashMap<String,Object>();
			// The map pairs the row key XH with the workflow id to be stored in BWBH; failures
			// become a PlatformException with the message text.
			bean.put("XH", business.getBusinessId());
			bean.put("BWBH", getWorkflowInfo().getWorkflowId());
			dao.update(connection, "T_DEMO_QJLC", bean);
		} catch (Exception e) {
			throw new PlatformException("回写业务表BWBH异常："+e.getMessage());
		}
	}

	/**
	 * 业务表删除时，删除关联业务表数据
	 * 命名规则：业务表xh字段为key
	 * 如表名：T_DEMO_QJLC，表中业务表字段名：XH ，格式：new String{"T_DEMO_QJLC,XH",...}
	 * @param connection Connection
	 */
	public boolean deleteBusiness(Connection connection) {
		String businessId = super.getWorkflowInfo().getBusinessId();
		String[] tableName = new String[] { "T_DEMO_QJLC,XH" };
		// Uses the business id from workflowInfo, matched against XH in T_DEMO_QJLC, with null
		// passed as the third argument.
		return WorkflowUtils.deleteWorkflowInfos(connection, businessId, null, tableName);
	}

	/**
	 * 请假申请流程发起时的处理
	 * 
	 * @param event
	 *            WorkflowEvent
	 */
	public void onStart(WorkflowEvent event) {
	}

	@Override
	public void onTransition(WorkflowEvent event) {
	}

	@Override
	public void onFinish(WorkflowEvent event) {
	}

	@Override
	public void onSendBack(WorkflowEvent event) {
		super.onSendBack(event);
	}
}
