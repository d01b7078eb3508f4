/*
 * Declares the service view of the common workflow lookups, none taking an argument and each able
 * to throw DefinitionException. It offers loadUserWorkflow, where the DAO has loadRightWorkflow
 * and loadStartUserWorkflow.
 */
package com.fenrito.platform.workflow.definition.service;

import com.fenrito.platform.workflow.definition.exception.DefinitionException;

import java.util.List;
import java.util.Map;

public interface IWorkflowCommonService {
	/**
	 * 获取组织机构
	 * @return
	 */
	List<Map<String, Object>> loadDepartments() throws DefinitionException;

	/**
	 * 获取用户有权限的流程集合
	 * @return
	 */
	List<Map<String, Object>> loadUserWorkflow() throws DefinitionException;
	
	/**
	 * 获取用户对象集合
	 * @return
	 */
	List<Map<String, Object>> loadUsers() throws DefinitionException;
}
