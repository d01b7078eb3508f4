/*
 * Standard workflow for incoming documents that maps a T_DEMO_SWGL row onto the workflow's
 * IBusiness. The row can come as a DynaBean or as a Map. loadBusiness reads the row whose XH
 * equals the instance's business id and maps it through the DynaBean overload. writeBussinessId
 * writes the workflow id back to the row. onTransition records the processer of the ZBCSYB step as
 * the YJHZR instance parameter.
 */
package com.fenrito.platform.mobile.workflow.sw;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.MapUtils;

/**
 * 收文流程Workflow
 */
public class SwWorkflow extends AbstractPlatformWorkflow {

	private static final long serialVersionUID = 2577966860012208548L;

	/**
	 * Field mapping is XH to businessId, BWBH to workflowId, LWBT to dwmc, JJCD to dwbh, LWWH to
	 * rwms and NBR to fryx; the Map overload below must keep the same mapping.
	 */
	public IBusiness buildBusiness(DynaBean bean) {
		IBusiness business = new WorkflowBusiness();
		// 设置信息
		try{
			business.setBusinessId(BeanUtils.getString(bean, "XH"));
			business.setWorkflowId(BeanUtils.getString(bean, "BWBH"));
			business.setDwmc(BeanUtils.getString(bean, "LWBT"));
			business.setDwbh(BeanUtils.getString(bean, "JJCD"));
			business.setRwms(BeanUtils.getString(bean, "LWWH"));			
			business.setFryx(BeanUtils.getString(bean, "NBR"));
		}catch(Exception e){
			throw new PlatformException("创建IBusiness异常：" + e.getMessage());
		}
		return business;
	}

	/**
	 * Map counterpart of the DynaBean overload, reading the same keys with MapUtils.getString.
	 */
	public IBusiness buildBusiness(Map<String, Object> bean) {
		IBusiness business = new WorkflowBusiness();
		// 设置信息
		try{
			business.setBusinessId(MapUtils.getString(bean, "XH"));
			business.setWorkflowId(MapUtils.getString(bean, "BWBH"));
			business.setDwmc(MapUtils.getString(bean, "LWBT"));
			business.setDwbh(MapUtils.getString(bean, "JJCD"));
			business.setRwms(MapUtils.getString(bean, "LWWH"));			
			business.setFryx(MapUtils.getString(bean, "NBR"));
		}catch(Exception e){
			throw new PlatformException("创建IBusiness异常：" + e.getMessage());
		}
		return business;
	}

	/**
	 * Opens its own JDBC connection, closes it in finally, and wraps any error in
	 * MobileServiceException after logging it.
	 */
	public IBusiness loadBusiness() {
		Connection conn = null;
		try {
			conn = new JdbcDAO().getConnection();
			return loadBusiness(conn);
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
			throw new MobileServiceException(e);
		}finally{
			CloseUtils.close(conn);
		}
	}

	public IBusiness loadBusiness(Connection conn) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		// Requires workflowInfo to already carry the business id, which is the XH key of the row
		// to read.
		map.put("XH", workflowInfo.getBusinessId());

		DynaBean bean = dao.select(conn, "T_DEMO_SWGL", map);
		
		return buildBusiness(bean);
	}

	/**
	 * Passes XH from the business field and BWBH from the workflow info to FormBeanDAO.update on
	 * T_DEMO_SWGL; any error becomes a PlatformException.
	 */
	public void writeBussinessId(Connection conn) {
		try{
			FormBeanDAO dao = new FormBeanDAO();
			Map<String, Object> bean = new HashMap<String, Object>();
			bean.put("XH", business.getBusinessId());
			bean.put("BWBH", getWorkflowInfo().getWorkflowId());
			dao.update(conn, "T_DEMO_SWGL", bean);
		}catch(Exception e){
			throw new PlatformException("回写业务表BWBH异常：" + e.getMessage());
		}
	}

	public boolean deleteBusiness(Connection conn) {
		// Takes the business id from the workflow info rather than from the business field used by
		// writeBussinessId.
		String businessId = super.getWorkflowInfo().getBusinessId();
		String[] fjsx = { "SWFJ" };
		String[] tableName = { "T_DEMO_SWGL,XH" };
		return WorkflowUtils.deleteWorkflowInfos(conn, businessId, fjsx, tableName);
	}
	/**
	 * 设置流程实例参数
	 * 在生成新的步骤时将现实参数或更新参数到数据库
	 * 
	 */
	@Override
	public void onTransition(WorkflowEvent event) {
		String stateCode = event.getStep().getDefinition().getStatusCode();
		// Only a step whose status code is ZBCSYB stores its processer as parameter YJHZR and
		// persists the parameters; other steps go straight to the parent.
		if ("ZBCSYB".equals(stateCode)) {
			IWorkflow workflow = event.getWorkflow();
			workflow.setParameter(event.getConnection(), "YJHZR", event.getStep().getProcesser());
			workflow.updateParameters();
		}
		super.onTransition(event);
	}
	/**
	 * 流程结束操作
	 * 
	 */
	@Override
	public void onFinish(WorkflowEvent event) throws WorkflowException {
		super.onFinish(event);
	}
}
