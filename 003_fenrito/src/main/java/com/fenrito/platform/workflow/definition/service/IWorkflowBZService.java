/*
 * Declares the service operations for workflow steps and their handler groups, mirroring the step
 * DAO. Every method can throw DefinitionException. Where a list is paged, the result is a PageInfo
 * instead of a plain list.
 */
package com.fenrito.platform.workflow.definition.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;

import java.util.List;
import java.util.Map;

public interface IWorkflowBZService{
	
	/**
	 * Returns PageInfo while the DAO method of the same name returns a plain List, so paging is
	 * applied at this layer. The same holds for getBZClrJobList, getClrYHZList and getBzdzlist.
	 */
	PageInfo<Map<String, Object>> getBZSqlList(Map<String, Object> map) throws DefinitionException;
	
	int delBZClrList(Map<String, Object> map) throws DefinitionException;
	
	int saveBZClrList(Map<String, Object> map) throws DefinitionException;

	List<Map<String, Object>> getBZClrList(Map<String, Object> map) throws DefinitionException;

	PageInfo<Map<String, Object>> getBZClrJobList(Map<String, Object> map) throws DefinitionException;

	PageInfo<Map<String, Object>> getClrYHZList(Map<String, Object> map) throws DefinitionException;

	List<Map<String, Object>> getClryhz(Map<String, Object> map) throws DefinitionException;

	/**
	 * Returns a Map and has no DAO method of that name. updateBZClr below takes two maps where the
	 * DAO method takes one, so both arguments must be supplied.
	 */
	Map<String, Object> saveClryhz(Map<String, Object> map) throws DefinitionException;
	
	/**
	 * 根据步骤编号查询可选处理人群组
	 */
	List<Map<String, Object>> getClryhByzbh(Map<String, Object> map) throws DefinitionException;
	
	
	/**
	 * 步骤相关处理人群组
	 */
	List<Map<String, Object>> getZlcBZlist(Map<String, Object> map) throws DefinitionException;

	/**
	 * 步骤可选用户人员
	 */
	PageInfo<Map<String, Object>> getBzdzlist(Map<String, Object> map) throws DefinitionException;

	/**
	 * 步骤处理人群组用户
	 */
	void saveDZ2BZ(Map<String, Object> map) throws DefinitionException;

	/**
	 * 保存默认处理人
	 */
	int updateBZClr(Map<String,Object> values ,Map<String, Object> map) throws DefinitionException;

	/**
	 * 获取表单对应流程步骤
	 */
	List<Map<String, Object>> getWorkflowSteps(Map<String,Object> map) throws DefinitionException;
}
