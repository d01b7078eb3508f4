package com.fenrito.platform.workflow.processorchanging.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;

import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * 描述：IChangingService
 */
public interface IChangingService {
	
	/**
     * 
     * 描述： 查询流程动作处理人待办任务
     * @return
     */
	PageInfo<Map<String,Object>> queryTaskList(@RequestBody Map<String,Object> params) throws DefinitionException;
	
	/**
	 * 
	 * 描述： 查询所有业务流程
	 * @return
	 */
	Map<String,Object> queryFlowTypeList(Map<String,Object> parameters) throws DefinitionException;
}
