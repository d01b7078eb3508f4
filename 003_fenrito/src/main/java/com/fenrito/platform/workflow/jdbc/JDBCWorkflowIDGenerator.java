/*
 * Implements the workflow ID generator contract for JDBC without producing any identifier.
 * generateID and destoryID throw a RuntimeException. The workflow, step and business generate
 * methods return null, and the free methods return false.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.workflow.definition.IWorkflowIDGenerator;

/**
 * 针对JDBC连接的工作流ID生成器
 */
public class JDBCWorkflowIDGenerator implements IWorkflowIDGenerator {


	private static final long serialVersionUID = -8319766642491135655L;

	@Override
	public String generateID() {
		throw new RuntimeException("从数据库生成WorkflowID的方法还没有实现!");
	}

	@Override
	public boolean destoryID() {
		throw new RuntimeException("释放数据库WorkflowID的方法还没有实现!");
	}

	@Override
	public boolean freeStepId() {
		return false;
	}

	@Override
	public boolean freeWorkflowId() {
		return false;
	}

	@Override
	public String generateStepId() {
		return null;
	}

	@Override
	public String generateWorkflowId() {
		 return null;
	}

	@Override
	public boolean freeBusinessId() {
		return false;
	}

	@Override
	public String generateBusinessId() {
		return null;
	}

}
