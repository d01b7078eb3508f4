package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Connection;
import java.util.List;

/**
 * 并发流程接口
 * <p>
 * 当项目在某一步骤时需要启动流程并行流时实现此方法。
 */
public interface IWorkflowReference {

	/**
	 * 解析工作流关联流程信息
	 * 
	 * @param workflow
	 * @param step
	 * @return
	 * @throws PlatformException
	 */
	public List<IWorkflowStepDefinition> parseWorkflowReference(IWorkflow workflow, WorkflowStep step) throws PlatformException;

	/**
	 * 迁移前的处理
	 * 
	 * @param conn
	 * @param mainWorkflow
	 * @param transition
	 * @throws PlatformException
	 */
	public void startReferenceWorkflow(Connection conn, IWorkflow mainWorkflow, WorkflowTransition transition) throws PlatformException;

	/**
	 * 启动和处理流程并行流
	 * 
	 * @param conn
	 * @param newFormStep
	 * @param sonWorkflows
	 * @throws PlatformException
	 */
	public void startReferenceWorkflows(Connection conn, WorkflowStep newFormStep, List<IWorkflow> sonWorkflows) throws PlatformException;

	/**
	 * 启动与主项目关联的子项目时回调此方法回退主项目
	 * <p>
	 * 只在子项目发起固定-固定关系的节点回退时使用。可以通过workflow判断，也可以通过step判断
	 * </p>
	 * 
	 * @param workflow
	 *            从此项目回退
	 * @param mainStep
	 * @throws PlatformException
	 */
	public void callBackMainWorkflow(IWorkflow workflow, WorkflowStep mainStep) throws PlatformException;

	/**
	 * 启动与主项目关联的子项目时回调此方法回退主项目
	 * <p>
	 * 只在子项目发起固定-固定关系的节点回退时使用。可以通过workflow判断，也可以通过step判断
	 * </p>
	 * 
	 * @param conn
	 * @param workflow
	 *            从此项目回退
	 * @param mainStep
	 * @throws PlatformException
	 */
	public void callBackMainWorkflow(Connection conn, IWorkflow workflow, WorkflowStep mainStep) throws PlatformException;

	/**
	 * 判断是否需要关联子项目
	 * 
	 * @param conn
	 * @param step
	 * @return
	 * @throws PlatformException
	 */
	public boolean isNeedStartWorkflowReference(Connection conn, WorkflowStep step) throws PlatformException;

	/**
	 * 默认迁移前删除子项目
	 * 
	 * @param fromWorkflow
	 * @throws PlatformException
	 */
	public void deleteSonWorkflows(IWorkflow fromWorkflow) throws PlatformException;
}
