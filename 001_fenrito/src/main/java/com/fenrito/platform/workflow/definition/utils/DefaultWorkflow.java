/*
 * Builds a workflow business record from a string-keyed map and writes the workflow id back into
 * the business's own table row. buildBusiness copies map entries into a new WorkflowBusiness.
 * writeBussinessId reads the inherited business and workflowInfo fields, so both must be populated
 * before it runs. onFinish hands control to the base class, and the transition and send-back hooks
 * do nothing in this class.
 */
package com.fenrito.platform.workflow.definition.utils;

import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.event.WorkflowEvent;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.engine.AbstractPlatformWorkflow;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.util.StringUtils;

public class DefaultWorkflow extends AbstractPlatformWorkflow {

	private static final long serialVersionUID = -2503877879570602435L;

	@Override
	public void onTransition(WorkflowEvent event) {
		
	}

	@Override
	public void onFinish(WorkflowEvent event) throws WorkflowException {

		Connection conn = event.getConnection();


		super.onFinish(event);
	}

	@Override
	public void onSendBack(WorkflowEvent event) {
		
	}

	@Override
	public IBusiness buildBusiness(Map<String, Object> bean) {
		// The object is created before the null check, so callers always get a non-null business;
		// for a null bean every field stays unset.
		IBusiness objBusiness = new WorkflowBusiness();
		if (bean != null) {
			// 填充信息
			try {
				// Each read has its own try, so a failure on one field is logged and the remaining
				// fields are still filled. MapUtils.getString returns null for an absent key, and
				// keys are case-sensitive: uppercase BWBH, YWBH and DWMC here, lowercase keys
				// below. For example, {"BWBH":"W1","tableName":"T"} yields workflowId W1 and
				// tableName T, with every other field null.
				objBusiness.setWorkflowId(MapUtils.getString(bean, "BWBH"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取BWBH异常");
			}
			
			// These two reads have no try, so an exception thrown here propagates to the caller
			// and the remaining fields are left unset.
			objBusiness.setBusinessId(MapUtils.getString(bean, "YWBH"));
			objBusiness.setDwmc(MapUtils.getString(bean, "DWMC"));
			try {
				objBusiness.setTableName(MapUtils.getString(bean, "tableName"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取tableName异常");
			}
			try {
				objBusiness.setBusinessColumn(MapUtils.getString(bean, "businessColumn"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取businessColumn异常");
			}
			try {
				objBusiness.setWorkflowColumn(MapUtils.getString(bean, "workflowColumn"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取workflowColumn异常");
			}
			try {
				objBusiness.setDwbh(MapUtils.getString(bean, "dwbh"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取dwbh异常");
			}
			try {
				objBusiness.setDwdz(MapUtils.getString(bean, "dwdz"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取dwdz异常");
			}
			try {
				objBusiness.setFrdb(MapUtils.getString(bean, "frdb"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取frdb异常");
			}
			try {
				objBusiness.setFrdh(MapUtils.getString(bean, "frdh"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取frdh异常");
			}
			try {
				objBusiness.setFrsj(MapUtils.getString(bean, "frsj"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取frsj异常");
			}
			try {
				objBusiness.setFryx(MapUtils.getString(bean, "fryx"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取fryx异常");
			}
			try {
				objBusiness.setLxr(MapUtils.getString(bean, "lxr"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取lxr异常");
			}
			try {
				objBusiness.setLxrdh(MapUtils.getString(bean, "lxrdh"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取lxrdh异常");
			}
			try {
				objBusiness.setLxrsj(MapUtils.getString(bean, "lxrsj"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取lxrsj异常");
			}
			try {
				objBusiness.setLxryx(MapUtils.getString(bean, "lxryx"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取lxryx异常");
			}
			try {
				objBusiness.setRwms(MapUtils.getString(bean, "rwms"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取rwms异常");
			}
			try {
				objBusiness.setSlr(MapUtils.getString(bean, "slr"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取slr异常");
			}
			try {
				objBusiness.setXzqh(MapUtils.getString(bean, "xzqh"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取xzqh异常");
			}
			try {
				objBusiness.setYwbm(MapUtils.getString(bean, "ywbm"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取ywbm异常");
			}
			try {
				objBusiness.setYzbm(MapUtils.getString(bean, "yzbm"));
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "MapUtils获取yzbm异常");
			}
		}

		return objBusiness;
	}
	
	@Override
	public IBusiness loadBusiness(Connection connection) {
		// Passing null returns the empty business built by buildBusiness; the cast gives the null
		// argument the Map parameter type.
		return buildBusiness((Map<String, Object>) null);
	}

	
	@Override
	public void writeBussinessId(Connection conn) {
		// All five values must be non-empty, and Spring's StringUtils.isEmpty counts both null and
		// "" as empty. If any check fails the method returns without writing or reporting
		// anything.
		if (business != null && !StringUtils.isEmpty(business.getTableName())
				&& !StringUtils.isEmpty(business.getBusinessColumn())
				&& !StringUtils.isEmpty(workflowInfo.getWorkflowId())
				&& !StringUtils.isEmpty(workflowInfo.getBusinessId())
				&& !StringUtils.isEmpty(business.getWorkflowColumn())) {
			//保存表单信息
			Map<String, Object> dynaform = new HashMap<String, Object>();
			// With table T, key column K, business id B, workflow column C and workflow id W, the
			// service is asked to set C = W on the row of T where K = B.
			dynaform.put("table", business.getTableName());
			dynaform.put("primaryColumn", business.getBusinessColumn());
			dynaform.put("value", workflowInfo.getBusinessId());
			
			// Only one column is updated. The payload looks like {dynaform:{table:T,
			// primaryColumn:K, value:<business id>, info:{<workflow column>:<workflow
			// id>}}}, and the row is located by table, primaryColumn and value.
			Map<String, Object> info = new HashMap<String, Object>();
			info.put(business.getWorkflowColumn(), workflowInfo.getWorkflowId());

			dynaform.put("info", info);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("dynaform", dynaform);			
			
			// The service is fetched from the Spring context by bean name on each call. It
			// receives the whole map under the single key "dynaform".
			IDynamicFormService dynaForm = (IDynamicFormService) Toolkit.getSpringBean("DynamicFormServiceImpl");
			dynaForm.update(data);
		}
	}

}
