package com.fenrito.platform.workflow.definition;

/**
 * 工作流ID生成器
 * 
 */
public interface IWorkflowIDGenerator {
	
	/**
	 * 生成流程ID
	 * 
	 * @return
	 */
	public String generateWorkflowId();
	
	/**
	 * 回收流程ID
	 * 
	 * @return
	 */
	public boolean freeWorkflowId();
	
	/**
	 * 生成流程Step Id
	 * 
	 * @return
	 */
	public String generateStepId();
	
	/**
	 * 回收流程Step ID
	 * 
	 * @return
	 */
	public boolean freeStepId();
	
	/**
	 * 生成业务对象ID
	 * 
	 * @return
	 */
	public String generateBusinessId();
	
	/**
	 * 回收业务ID
	 * 
	 * @return
	 */
	public boolean freeBusinessId();

}
