package com.fenrito.example.workflow.dao;

import com.fenrito.example.workflow.exception.WorkflowExampleException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.Map;

@AutoLoadDAO
public interface WorkflowHjjcDAO extends BaseDAO {
	/** 
	 *@Title: addWTJCGZDJ 
	 *@Description: 新增问题检测数据
	 *@param hjjcInfo
	 *@throws WorkflowExampleException
	 */
	public int addWTJCGZDJ(Map<String,Object> hjjcInfo) throws WorkflowExampleException;
	/** 
	 *@Title: getWTJCGZDJ 
	 *@param lcslbh 流程实例编号
	 *@return 检测数据
	 *@throws WorkflowExampleException
	 */
	public Map<String,Object> getWTJCGZDJ(String lcslbh) throws WorkflowExampleException;
	/** 
	 *@Title: findById 
	 *@Description: 根据任务编号获取工作单号
	 *@param rwbh
	 *@throws WorkflowExampleException
	 */
	public Map<String,Object> findById(String rwbh) throws WorkflowExampleException;
}
