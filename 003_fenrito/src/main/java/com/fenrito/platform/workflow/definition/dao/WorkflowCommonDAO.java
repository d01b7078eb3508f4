/*
 * Declares read-only lookups for the workflow module. None of them takes an argument, so a caller
 * cannot narrow the rows, and each returns its rows as a list of maps.
 */
package com.fenrito.platform.workflow.definition.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface WorkflowCommonDAO extends BaseDAO {
	/**
	 * 加载组织机构树
	 * @return
	 */
	List<Map<String, Object>> loadDepartments();

	/**
	 * 获取用户有权限的流程集合
	 * @return
	 */
	List<Map<String, Object>> loadRightWorkflow();

	/**
	 * 获取用户有权限的流程集合（包括xtyh与sjgl关系）
	 * @return
	 */
	List<Map<String, Object>> loadStartUserWorkflow();
	
	/**
	 * 获取用户对象集合
	 * @return
	 */
	List<Map<String, Object>> loadUsers();
}
