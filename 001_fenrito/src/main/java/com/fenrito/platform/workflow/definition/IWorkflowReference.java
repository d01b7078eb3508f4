package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.util.List;

/**
 * 工作流引用接口
 * 
 */
public interface IWorkflowReference {
 
	/**
	 * 解析流程引用
	 * 
	 * @param workflow
	 * @param wfs
	 * @return
	 */
	public List<IWorkflowStepDefinition> parseWorkflowReference(IWorkflow workflow,WorkflowStep wfs) throws PlatformException;
	
	/**
	 * 启动引用流程
	 * 
	 * @param conn
	 * @param workflow
	 * @param transition
	 */
	public void startReferenceWorkflow(Connection conn,IWorkflow workflow,WorkflowTransition transition) throws PlatformException;
	
	/**
	 * 启动子流程
	 * 
	 * @param conn
	 * @param wfs
	 * @param subWorkflows
	 * 
	 */
	public void startReferenceWorkflows(Connection conn,WorkflowStep wfs,List<IWorkflow> subWorkflows) throws PlatformException ;
	
	/**
	 * 流程引用回调主流程
	 * 
	 * @param workflow
	 * @param wfs
	 */
	public void callBackMainWorkflow(IWorkflow workflow,WorkflowStep wfs) throws PlatformException;
	
	/**
	 * Same callback on a caller-supplied Connection; the two-argument form takes no Connection.
	 */
	public void callBackMainWorkflow(Connection conn, IWorkflow workflow, WorkflowStep wfs) throws PlatformException;

	/**
	 * 子流程回调主流程前判断是否需要创建子流程
	 * 
	 * @param conn
	 * @param wfs
	 * @return
	 */
	public boolean isNeedStartWorkflowReference(Connection conn,
			WorkflowStep wfs)throws PlatformException;
	
	/**
	 * Takes only the workflow and no Connection, and declares PlatformException like the other
	 * methods here.
	 */
	public void deleteSonWorkflows(IWorkflow workflow) throws PlatformException;

}
