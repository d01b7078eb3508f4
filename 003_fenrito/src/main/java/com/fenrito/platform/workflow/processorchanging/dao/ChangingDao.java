package com.fenrito.platform.workflow.processorchanging.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 
 * 描述： ChangingDao
 */
@AutoLoadDAO
public interface ChangingDao extends BaseDAO
{
    /**
     * 
     * 描述： 查询流程动作处理人待办任务
     * @return
     */
	List<Map<String,Object>> queryTaskList(Map<String,Object> parameters);
	
	/**
	 * 
	 * 描述： 查询所有业务流程
	 * @return
	 */
	List<Map<String,Object>> queryFlowTypeList(Map<String,Object> parameters);
}
