package com.fenrito.platform.workflow.definition.service;

import com.fenrito.platform.workflow.definition.exception.DefinitionException;

import java.util.Map;

/**
 * start takes an untyped map, so missing keys show up only at runtime.
 */
public interface IDefaultWorkflowService{
	/**
	 * 发起流程
	 * @param params 流程编号，主表id，主表名称
	 * @return
	 * @throws DefinitionException
	 */
	Map<String, Object> start(Map<String, Object> params) throws DefinitionException;
}
