package com.fenrito.example.workflow.service;

import com.fenrito.example.workflow.exception.WorkflowExampleException;

import java.util.Map;

public interface IWorkflowHjjcService {
	/** 
	 *@Title: saveAndStart 
	 *@Description: 新增检测数据，并启动工作流
	 *@param params：页面提交的检查数据
	 *@throws WorkflowExampleException
	 *@throws Exception
	 */
	public String saveAndStart(Map<String,Object> params) throws WorkflowExampleException,Exception;
	/** 
	 *@Title: getRecord 
	 *@Description: 查询指定环节的检测内容
	 *@param lcslbh：流程实例编号
	 *@return 检测数据
	 *@throws WorkflowExampleException
	 */
	public Map<String,Object> getRecord(String lcslbh) throws WorkflowExampleException;
	/** 
	 *@Title: findById 
	 *@Description: 根据任务编号，查询检测内容
	 *@param rwbh：任务编号
	 *@throws WorkflowExampleException
	 */
	public Map<String,Object> findById(String rwbh) throws WorkflowExampleException;

}
