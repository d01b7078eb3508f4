/*
 * Service behind the processor-changing page. queryTaskList returns one page of pending task rows
 * from ChangingDao. queryFlowTypeList bundles every business workflow row with the rows from
 * WorkflowDefineDAO.queryLCBZDYLCBHEntity into one map. Both methods log any failure together with
 * their input and rethrow it wrapped in a DefinitionException.
 */
package com.fenrito.platform.workflow.processorchanging.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.workflow.definition.dao.WorkflowDefineDAO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.processorchanging.dao.ChangingDao;
import com.fenrito.platform.workflow.processorchanging.service.IChangingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 描述：ChangingService
 */
@Service
public class ChangingService extends BaseService implements IChangingService {

	@Autowired
	private ChangingDao changingDao;

	@Autowired
	private WorkflowDefineDAO workflowDefineDAO;
	
	@Override
	public PageInfo<Map<String, Object>> queryTaskList(@RequestBody Map<String,Object> params) throws DefinitionException{
		try {
			// B_DWMC is prepared by SQLUtils.fillLike inside the caller's own map before that map
			// is handed to the query.
			SQLUtils.fillLike(params, "B_DWMC");
			// pageNum and pageSize default to 1 and 10 when absent; a value that is not an Integer
			// throws ClassCastException, which the catch turns into a DefinitionException.
			int pageNum = params.get("pageNum")!=null?(Integer)params.get("pageNum"):1;
			int pageSize = params.get("pageSize")!=null?(Integer)params.get("pageSize"):10;
			// PageHelper paginates the next query run on this thread, so startPage must stay
			// directly before queryTaskList with no other query in between.
			PageHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> lstMap = changingDao.queryTaskList(params);
			return new PlatformPageInfo(lstMap);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取任务列表出错params=" + params.toString(), e);
			throw new DefinitionException("获取任务列表出错", e);
		}
	}

	@Override
	public Map<String, Object> queryFlowTypeList(Map<String,Object> parameters) throws DefinitionException{
		try {
			Map<String,Object> returnMap = new HashMap<String,Object>();
			List<Map<String, Object>> lstDefinition = changingDao.queryFlowTypeList(parameters);
			returnMap.put("lstDefinition", lstDefinition);
			// null is passed as the argument here; the result is stored under lstLcbzdy next to
			// lstDefinition.
			List<Map<String, Object>> lstLcbzdy = workflowDefineDAO.queryLCBZDYLCBHEntity(null);
			returnMap.put("lstLcbzdy", lstLcbzdy);
			return returnMap;
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取有效的流程类型出错params" + parameters.toString(), e);
			throw new DefinitionException("获取有效的流程类型出错", e);
		}
	}
}
