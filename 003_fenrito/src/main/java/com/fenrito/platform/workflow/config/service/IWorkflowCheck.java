/*
 * Contract for checking the workflow named by the lcbh passed to setLcbh; the argument-less checks
 * each return a String, and checkWorkflow returns a List of Strings.
 */
package com.fenrito.platform.workflow.config.service;

import java.util.List;

public interface IWorkflowCheck {
	
	/**
	 * 功能说明:设置流程编号
	 * @param lcbh
	 */
	public void setLcbh(String lcbh);
	
	/**
	 * 功能说明:获取流程编号
	 * @return
	 */
	public String getLcbh();
	
	/**
	 * 功能描述：流程启动检查
	 */
	public String checkStartInfo();
	
	/**
	 * 功能描述：流程检查-步骤检查
	 */
	public String checkStepsInfo();
	
	/**
	 * 功能描述：流程检查-步骤关联经办人检查
	 */
	public String checkStepsProcessor();

	public List<String> checkWorkflow();
}
