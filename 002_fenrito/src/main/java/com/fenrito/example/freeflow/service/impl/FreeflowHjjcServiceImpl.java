/*
 * Implements the example service. saveAndStart assigns a fresh UUID as RWBH and inserts the
 * registration through the DAO. Only when LCBH is present does it start a freeflow on a
 * ConnectionHelper connection and record a start entry with the workflow manager. getRecord is a
 * direct DAO lookup by bh.
 */
package com.fenrito.example.freeflow.service.impl;

import com.fenrito.example.freeflow.dao.FreeflowHjjcDAO;
import com.fenrito.example.freeflow.exception.FreeflowExampleException;
import com.fenrito.example.freeflow.service.IFreeflowHjjcService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.tools.ConnectionHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("FreeflowHjjcService")
public class FreeflowHjjcServiceImpl extends BaseService implements IFreeflowHjjcService{
	
	@Autowired
	private FreeflowHjjcDAO freeflowHjjcDao;
	
	@Override
	public String saveAndStart(Map<String, Object> startInfo) throws FreeflowExampleException, SQLException {
		// Stays empty when LCBH is absent, and the controller reports that case as a failure.
		String freeflowId = "";	
		//获取该流程的流程类别
		String flowType =  startInfo.get("LCBH")==null?"":startInfo.get("LCBH").toString();
		//获取流程起草人
		String starter = startInfo.get("loginUser")==null?"":startInfo.get("loginUser").toString();
		//生成任务编号
		startInfo.put("RWBH", Toolkit.getUUID());
		//需要传递WTJCGZDJ的所有字段
		int insertResult = freeflowHjjcDao.addWTJCGZDJ(startInfo);
		// Zero inserted rows throws WorkflowException before any flow is started.
		if(insertResult < 1)
			throw new WorkflowException("新增请假单据出错");
		if (!StringUtils.isEmpty(flowType)) {
			Connection connection = ConnectionHelper.getConnection();
			// After start, RWBH in startInfo is replaced by the flow id. saveStartRecord therefore
			// receives the flow id in two arguments, while the inserted row keeps the UUID.
			IFreeflow freeflow = FreeflowFactory.getManager().start(connection, flowType, starter, startInfo);
			// 设置任务编号
			startInfo.put("RWBH", freeflow.getFreeflowId());
			// 保存信息登记
			WorkflowFactory.getWorkflowManager().saveStartRecord(connection, 
					MapUtils.getString(startInfo, "RWBH"),
					MapUtils.getString(startInfo, "SJCDWMC"), 
					starter, flowType, freeflow.getFreeflowId());
			freeflowId = freeflow.getFreeflowId();
		}
		return freeflowId;	
	}

	@Override
	public Map<String, Object> getRecord(String bh) throws FreeflowExampleException {
		// Any DAO exception propagates to the controller unchanged.
		return freeflowHjjcDao.getWTJCGZDJ(bh);
	}

}
