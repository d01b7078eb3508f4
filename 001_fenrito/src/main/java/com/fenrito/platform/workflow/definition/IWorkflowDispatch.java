package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.exception.PlatformException;

/**
 * 工作流派遣实体流程接口
 * 
 */
public interface IWorkflowDispatch {
	
	/**
	 * 派遣实体流程
	 * 
	 * @param businessDispatch 业务数据转化来的流程派遣对象
	 * @param workflow 当前工作流实例
	 * @return 流程实例id
	 */
	public String dispatch(WorkflowBusinessDispatch businessDispatch,IWorkflow workflow)throws PlatformException;

}
