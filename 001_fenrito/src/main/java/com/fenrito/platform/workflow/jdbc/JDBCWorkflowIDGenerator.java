/*
 * Implements IWorkflowIDGenerator without producing or releasing any identifier: each generate
 * method returns null and each free method returns false.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.workflow.definition.IWorkflowIDGenerator;

public class JDBCWorkflowIDGenerator implements IWorkflowIDGenerator
{
	private static final long serialVersionUID = -8319766642491135655L;

	/**
	 * Fails on every call with an unchecked RuntimeException, as destoryID below does, so callers
	 * get no ID and no checked exception to catch.
	 */
	public String generateID()
	{
		//TODO 从数据库生成WorkflowId的方法还没有实现!
		throw new RuntimeException("从数据库生成WorkflowID的方法还没有实现!");
	}
	public boolean destoryID()
	{
		//TODO 释放数据库WorkflowID的方法还没有实现!
		throw new RuntimeException("释放数据库WorkflowID的方法还没有实现!");
	}

	public boolean freeStepId() {
		return false;
	}

	public boolean freeWorkflowId() {
		return false;
	}

	public String generateStepId() {
		return null;
	}

	public String generateWorkflowId() {
		return null;
	}
	
	public boolean freeBusinessId()
	{
		return false;
	}
	
	public String generateBusinessId()
	{
		return null;
	}

}
