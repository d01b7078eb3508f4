package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.workflow.jdbc.StepRelation;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 流程管理工具
 * 
 * <p>
 * {@link IWorkflowManager} 该类实现的方法主要针对工作流的过程管理
 */
public interface IWorkflowManager extends Serializable {

	/**
	 * 加载实例
	 * 
	 * @param conn
	 *            数据库连接
	 * @param businessId
	 *            业务ID
	 * @return 工作流实例，若不存在流程实例则返回为Null
	 */
	public IWorkflow loadWorkflow(Connection conn, String businessId);
	
	/**
	 * 加载实例
	 * 
	 * <p>
	 * 添加发起办理操作，是否保存发起办理记录
	 * </p>
	 * 
	 * @param conn
	 *            数据库连接
	 * @param businessId
	 *            业务ID
	 * @param isSaveStartRecord true 保存，否则不保存
	 * @return 工作流实例，若不存在流程实例则返回为Null
	 */
	public IWorkflow loadWorkflow(Connection conn, String businessId, boolean isSaveStartRecord);

	/**
	 * 保存工作流
	 * 
	 * @param conn
	 * @param workflow
	 * @return
	 */
	public boolean saveWorkflowNoBusiness(Connection conn, IWorkflow workflow);

	/**
	 * 创建新的业务ID，并保存工作流
	 * <p>
	 * 不管是否已经有相同的workflowId,会生成一个新的workflowId及它的首个步骤实例stepId
	 * </p>
	 * 
	 * @param conn
	 * @param workflow
	 * @return 1 加入成功 ，例外：如果第一步步骤未定义抛出异常 0：不成功。 -1：死循环
	 */
	public int saveWorkflow(Connection conn, IWorkflow workflow) throws Exception;

	/**
	 * 重新保存工作流
	 * <p>
	 * 如果只修改了业务表字段，直接保存基表即可，无需进行其他操作
	 * </p>
	 * 
	 * @param conn
	 * @param workflow
	 * @return
	 */
	public boolean updateBusinessInfo(Connection conn, IWorkflow workflow);

	/**
	 * 保存流程步骤<br>
	 * 
	 * <p>该方法在迁移时使用
	 * 
	 * @param newStep
	 */
	public int saveWorkflowStep(Connection conn, WorkflowStep newStep);

	/**
	 * 保存流程状态，如果是挂起、完成等状态，不再做其他操作<br>
	 * 
	 * <p>根据流程的状态做不同的处理：主要用于更新状态<br>
	 * 1、WorkflowState.Invalid<br>
	 * 2、WorkflowState.Underway<br>
	 * 3、WorkflowState.Finished<br>
	 * 4、WorkflowState.Deleted<br>
	 * 5、WorkflowState.Sendbacked<br>
	 * 等
	 * 
	 * @param conn
	 *            数据库连接
	 * @param workflowId
	 *            工作流ID
	 * @param workflowState
	 *            工作流状态
	 * @param stepId
	 *            步骤ID
	 */
	public int updateWorkflowStatus(Connection conn, String workflowId, String workflowState, String stepId);

	/**
	 * 更新工作流迁移状态<br>
	 * 
	 * @param conn
	 *            数据库连接
	 * @param workflowId
	 *            工作流ID
	 * @param status
	 *            工作流状态
	 * @param stepId
	 *            步骤ID
	 */
	public int updateWorkflowStatus(Connection conn, String workflowId, WorkflowState status, String stepId);

	/**
	 * 保存当前步骤到下一个流程步骤的迁移记录<br>
	 * <p>
	 * 比如保存当前步骤跟转办跟前置、后置条件脚本的关联 该方法仅保存
	 * </p>
	 * 
	 * @param fromStep
	 *            当前步骤
	 * @param toSteps
	 *            新的步骤
	 */
	public void saveTransition(Connection conn, WorkflowStep fromStep, List<WorkflowStep> toSteps);

	/**
	 * 加载流程步骤，当高级转办时使用<br>
	 * 
	 * @param stepId
	 *            流程步骤
	 * @return {@link WorkflowStep}
	 */
	public WorkflowStep loadWorkflowStep(Connection conn, String stepId);

	/**
	 * saveWorkflow is the only method here declaring throws Exception, so callers must catch or
	 * rethrow it. A bare null status passed to updateWorkflowStatus matches both the String and
	 * the WorkflowState overloads and needs a cast. Methods without a Connection parameter cannot
	 * join the caller's connection through their arguments. These include saveWorkflowMessage,
	 * listStartableFlows, dispatching, cancelDispatching, refresh and the two-argument processer
	 * updates.
	 */
	public List<WorkflowStep> loadWorkflowSteps(Connection conn, String workflowId);

	/**
	 * 加载流程步骤对应的关联信息
	 * 
	 * @param workflowId
	 * @return
	 */
	public List<StepRelation> loadWorkflowStepRelations(Connection conn, String workflowId);

	/**
	 * 加载子步骤<br>
	 * 
	 * <p>
	 * 当高级转办时使用
	 * 
	 * @param workflowId
	 *            工作流ID
	 * @param parentStepId
	 *            父步骤ID
	 * @return {@link WorkflowStep}
	 */
	public List<WorkflowStep> loadChildrenSteps(Connection conn, String workflowId, String parentStepId);

	/**
	 * 加载父步骤<br>
	 * 
	 * <p>
	 * 当高级转办时使用
	 * 
	 * @param workflowId
	 *            工作流ID
	 * @param parentStepId
	 *            父步骤ID
	 * @return {@link WorkflowStep}
	 */
	public List<WorkflowStep> loadParentSteps(Connection conn, String workflowId, String parentStepId);

	/**
	 * 结束退回步骤，因为回来后直接接收送往下一步。因此当送往下一步的时候该状态自动变更为Finished
	 * 
	 * <p>
	 * 当高级转办时使用
	 * 
	 * @param backStep
	 *            返回步骤。该步骤包含的like节点会被改成Finished
	 * @param currentStep
	 *            当前完成步骤。该步骤变成Finished
	 * @return int
	 */
	public int finishSendbackedStep(Connection conn, WorkflowStep backStep, WorkflowStep currentStep);

	/**
	 * 完成协办，做两件事情：<br>
	 * <p>
	 * 1、finish掉协办节点<br>
	 * 2、恢复主节点下所有的wait状态的节点，并将恢复
	 * 
	 * @param finishedHelpStep
	 * @param mainStep
	 */
	public int finishHelpStep(Connection conn, WorkflowStep finishedHelpStep, WorkflowStep mainStep);

	/**
	 * 挂起待主节点反馈
	 * 
	 * <p>
	 * 1、挂起待主节点的所有like步骤<br>
	 * 2、主节点的waitFor步骤
	 * 
	 * @param mainStep
	 */
	public void setHelpStepWait(Connection conn, WorkflowStep mainStep);

	/**
	 * 加载工作流所有参数
	 * 
	 * @param conn
	 * @param workflowId
	 */
	public Map<String, WorkflowParameter> loadParameters(Connection conn, String workflowId);

	/**
	 * 批量更新工作流参数到表中
	 * 
	 * @param conn
	 * @param parameters
	 */
	public void updateWorkflowParameters(Connection conn, Map<String, WorkflowParameter> parameters, String workflowId);

	/**
	 * 处理流程步骤，（比如退回、协办、核退）
	 * 
	 * <p>
	 * 主要实现的业务逻辑：<br>
	 * 1、如果是退回：去除跟前面步骤的关联，将步骤的ref和current置为false<br>
	 * 2、将退回原因写到回退的意见中<br>
	 * 3、将当前步骤的父步骤的like置为false，并设置其wait状态等
	 * 
	 * @param backStep
	 *            处理的流程步骤
	 */
	public void processStep(Connection conn, WorkflowStep backStep);

	/**
	 * 为当前步骤构建父关联
	 * 
	 * @param conn
	 * @param stepId
	 * @param referencStepId
	 */
	public void buildRelation(Connection conn, String stepId, String referencStepId);

	/**
	 * 加载某个步骤
	 * 
	 * @param conn
	 * @param workflowId
	 * @param operatorId
	 * @param stepId
	 */
	public WorkflowStep loadUnderwayStep(Connection conn, String workflowId, String operatorId, String stepId);

	/**
	 * 结束工作流
	 * 
	 * 
	 * <p>
	 * 方便在别的模块修改工作流状态为完成
	 * </p>
	 * 
	 * 
	 * @param conn
	 * @param workflow
	 */
	public void finishWorkflow(Connection conn, IWorkflow workflow);

	/**
	 * 删除工作流步骤及所有业务
	 * 
	 * @param conn
	 * @param workflow
	 */
	public void deleteWorkflow(Connection conn, IWorkflow workflow);

	/**
	 * 构建新的父子关联关系，其中老的父节点就为newStepId
	 * 
	 * @param conn
	 * @param workflowId
	 * @param newStepId
	 * @return
	 */
	public int buildHistoryCurrentRef(Connection conn, String workflowId, String newStepId);

	/**
	 * 重新构建关联关系，包括一下几种模式：<br>
	 * 1、从current库中往history库插入parent到child的关系<br>
	 * 2、从与newStepId为父步骤的所有步骤的历史关联关系重构
	 * 
	 * @param conn
	 * @param workflowId
	 * @param newStepId
	 * @return
	 */
	public int reBuildHistoryRef(Connection conn, String workflowId, String newStepId);

	/**
	 * 记录工作流的操作日志<br>
	 * 
	 * <p>
	 * 比如是否进行了签收，是否进行了
	 * </p>
	 * <p>
	 * 根据{@link WorkflowMessage}的内容，选择性的写入ID值
	 * </p>
	 * 
	 * @param message
	 * 
	 * @return 消息ID
	 */
	public String saveWorkflowMessage(WorkflowMessage message);

	/**
	 * 列出某个用户有权限的可直接启动的工作流
	 * <p>
	 * 只有在总平型的流程定义中使用
	 * </p>
	 * 
	 * @param userId
	 *            用户ID
	 * @return
	 */
	public List<String> listStartableFlows(String userId);

	/**
	 * 判断某个用户是否可以启动工作流
	 * 
	 * <p>
	 * 单平型具体使用了工作流字段的可启动属性
	 * </p>
	 * 
	 * @param startedDeptCode
	 *            部门代码
	 * @param workflowId
	 *            工作流ID
	 * @return
	 */
	public boolean canStart(Connection conn, String startedDeptCode, String workflowId);

	/**
	 * 保存动作按钮消息
	 * 
	 * <p>
	 * 1、代办确认时，生成消息，走完就行<br>
	 * 2、确定按钮时，将刚才代办确认的消息变更为归档/结束<br>
	 * 3、重启时启动
	 * 
	 * @param conn
	 * @param workflowId
	 * @param stepId
	 * @param processId
	 */
	public void saveActionInfo(Connection conn, String workflowId, String stepId, String processId);

	/**
	 * 保存步骤对应的工作流
	 * 
	 * @param conn
	 * @param stepId
	 * @param sonWorkflowId
	 */
	public void saveStepRelateWorkflow(Connection conn, String stepId, String sonWorkflowId);

	/**
	 * 获取未完结的阅办子流程
	 * 
	 * @param conn
	 * @param stepId
	 * @param actionId
	 * @return
	 */
	public List<String> getUnfinishedActions(Connection conn, String stepId, String actionId);

	/**
	 * 获取流程附件
	 * 
	 * @param conn
	 * @param workflowId
	 * @return
	 */
	public List<WorkflowAttachment> loadAttachments(Connection conn, String workflowId);

	/**
	 * 执行转办，需要在接口中将转办信息保存到工作流引擎参照表中<br>
	 * 
	 * @param dispatchingInfo
	 *            转办信息
	 * @return 是否转办成功。true-转办成功<br>
	 *         false-转办失败
	 */
	public boolean dispatching(WorkflowDispatchingInfo dispatchingInfo);

	/**
	 * 撤回转办状态<br>
	 * <p>
	 * 修改相应的转办信息变更转办的工作流状态为Finished，因为此时就直接没有任何流程接着往下流转了
	 * 
	 * @param dispatchingInfo
	 * @return 是否撤销转办成功。true-撤销成功<br>
	 *         false-撤销失败
	 */
	public boolean cancelDispatching(WorkflowDispatchingInfo dispatchingInfo);

	/**
	 * 获取转办信息
	 * <p>
	 * 返回{@link WorkflowDispatchingInfo}实例<br>
	 * 
	 * @param dispatchingServiceId
	 * @return
	 */
	public WorkflowDispatchingInfo loadDispatchingInfo(String dispatchingServiceId);

	/**
	 * 依据转办方式动态更新工作流转办<br>
	 * 
	 * <p>
	 * 通常只有在基表中定制了转办方式时经常用到，比如动态指定下一个流程办理的节点用户
	 * 
	 * @param dispatchingInfo
	 *            转办信息
	 */
	public void updateDispatching(WorkflowDispatchingInfo dispatchingInfo);

	/**
	 * 向当前步骤回写版本号到参照表
	 * 
	 * @param step
	 */
	public void addBackVersionNumber(Connection conn, WorkflowStep step);

	/**
	 * 更新流程办理时限
	 * 
	 * @param conn
	 * @param workflow
	 */
	public void updateWorkflowLimitDate(Connection conn, IWorkflow workflow);

	/**
	 * 保存子项目信息（并发）
	 * 
	 * @param conn
	 * @param mainStep
	 * @param reference
	 */
	public void saveWorkflowReferenceRelaction(Connection conn, WorkflowStep mainStep, WorkflowStep reference);

	/**
	 * 得到相应主项目的分项信息
	 * 
	 * @param conn
	 * @param mainWorkflowId
	 */
	public WorkflowReferenceRelation getWorkflowRefrenceRelation(Connection conn, String mainWorkflowId);

	/**
	 * 该方法供WORKFLOW_STEP_HELP_TYPE.Transaction专用
	 * 
	 * <p>
	 * 目的：该方法仅在并发或串行并且对部门分办重复时使用，查询是否有未结束的子项目，
	 * 
	 * @param conn
	 * @param mainWorkflowId
	 *            主项目ID号
	 * @return
	 */
	public int getUnderWarySonWorkflowCount(Connection conn, String mainWorkflowId);

	/**
	 * 获取相应的子项目是否已经处理 该方法对应协办辅助表
	 * 
	 * @param conn
	 * @param mainStepId
	 * @param stepId
	 * @return
	 */
	public boolean isFinishOtherWorkflowRefrence(Connection conn, String mainStepId, String stepId);

	/**
	 * 查询协办辅助表
	 * 
	 * @param conn
	 * @param filename
	 * @return
	 */
	public WorkflowReferenceDefinition loadWorkflowReferencDefinition(Connection conn, String filename);

	/**
	 * 获取主流程下所有的子流程是否已经结束
	 * 
	 * <p>
	 * 考虑在内的有，主流程ID，步骤ID以及是否可发编号
	 * </p>
	 * 
	 * @param conn
	 * @param stepId
	 */
	public void activeWaitWorkflowStep(Connection conn, String stepId);

	/**
	 * 更新关联流程状态
	 * 
	 * @param conn
	 * @param mainWorkflowId
	 * @param referenceBusnissId
	 * @param referenceStepId
	 */
	public void updateWorkflowReferenceStatus(Connection conn, String mainWorkflowId, String referenceBusnissId, String referenceStepId);

	/**
	 * 删除流程关联信息
	 * 
	 * @param mainStepId
	 * @param mainWorkflowId
	 */
	public void deleteWorkflowRelation(Connection conn, String mainStepId, String mainWorkflowId);

	/**
	 * 完结关联流程
	 * 
	 * @param refrenceStepId
	 */
	public void finishWorkflowReference(Connection conn, String refrenceStepId);

	/**
	 * 判断流程是否完结
	 * 
	 * @return
	 */
	public boolean isStartWorkflowReference(Connection conn, String refrenceStepId, String mainStepId);

	/**
	 * 是否是兄弟并发
	 * 
	 * @param conn
	 * @param mstep
	 * @return
	 */
	public boolean isBrotherTransaction(Connection conn, WorkflowStep mstep);

	/**
	 * 获取母项目相关项目信息
	 * 
	 * @param conn
	 * @param parentWorkflowId
	 * @param parentStepId
	 * @return
	 */
	public List<IWorkflow> getSonWorkflows(Connection conn, String parentWorkflowId, String parentStepId);

	/**
	 * 获取父项目信息
	 * 
	 * @param sonWorkflowId
	 * @return
	 */
	public IWorkflow getParentWorkflow(String sonWorkflowId);

	/**
	 * 更新工作流当前节点办理人
	 * 
	 * @param workflowId
	 * @param lastProcesser
	 */
	public void updateCurrentWorkflowStepProcesser(String workflowId, String lastProcesser);

	/**
	 * 更新所有工作流步骤办理人
	 * 
	 * @param workflowId
	 * @param lastProcesser
	 */
	public void updateWorkflowStepsProcesser(String workflowId, String lastProcesser);

	/**
	 * 删除工作流报表
	 * 
	 * @param workflowId
	 * @return
	 */
	public boolean deleteWorkflowDefinition(String workflowId);

	/**
	 * 根据办件ID延期工作流
	 * 
	 * @param conn
	 * @param workflowId
	 * @param delayDate
	 */
	public void delayWorkflow(Connection conn, String workflowId, Date delayDate);

	/**
	 * 根据办件ID延期工作流某一步骤
	 * 
	 * @param conn
	 * @param workflowId
	 * @param stepId
	 * @param delayDate 延期至的时间
	 */
	public void delayWorkflowStep(Connection conn, String workflowId, String stepId, Date delayDate);

	/**
	 * 获取{@link WorkflowStep}的相关信息（类型、workflowId等）
	 * 
	 * @param conn
	 *            数据库连接
	 * @param workflowStepId
	 *            工作流步骤ID
	 * @return
	 */
	public DynaBean getWorkflowStepInfo(Connection conn, String workflowStepId);

	/**
	 * 刷新流程和节点关联关系中的数据
	 * 
	 * @param workflowId
	 */
	public void refresh(String workflowId);

	/**
	 * 刷新流程和节点孵化中的数据
	 */
	public void refresh();

	/**
	 * 保存会签结果
	 * 
	 * @param countersignInfo
	 */
	public void saveCountersignInfo(Connection conn, CountersignInfo countersignInfo);

	/**
	 * 更新工作流当前阅读步骤的frTime值
	 * 
	 * @param conn
	 * @param workflowStepId
	 */
	public void updateWorkflowStepFrtime(Connection conn, String workflowStepId);

	/**
	 * 将frTime不为0的步骤变更为历史步骤
	 * 
	 * @param conn
	 * @param workflowStepId
	 * @return 影响了多少行
	 */
	public int moveCountersignInfo(Connection conn, String workflowStepId);

	/**
	 * 保存会签意见
	 * 
	 * @param conn
	 * @param countersignOpinion
	 */
	public void saveCountersignOpinion(Connection conn, CountersignOpinion countersignOpinion);

	/**
	 * 修改会签意见的审核状态
	 * 
	 * @param conn
	 * @param countersignOpinionChild
	 */
	public void updateCountersignOpinion(Connection conn, CountersignOpinion.Child countersignOpinionChild);

	/**
	 * saveStepRelateWorkflow takes a step id and a son workflow id. deleteStepRelateWorkflow
	 * instead takes a workflow id and a son workflow id, so the id passed to delete is not the one
	 * passed to save.
	 */
	public boolean isExistRelateWorkflow(Connection conn, String workflowId);

	public int deleteStepRelateWorkflow(Connection conn, String workflowId, String sonWorkflow);

	/**
	 * 保存联办反馈意见
	 * 
	 * @param conn
	 * @param jointProcessOpinion
	 */
	public void saveJointProcessOpinion(Connection conn, JointProcessOpinion jointProcessOpinion);

	/**
	 * 保存联办反馈信息
	 * 
	 * @param conn
	 * @param jointProcessInfo
	 */
	public void saveJointProcessInfo(Connection conn, JointProcessInfo jointProcessInfo);

	/**
	 * 更新步骤状态
	 * 
	 * @param conn
	 * @param newStep
	 */
	public void updateWorkflowStepState(Connection conn, WorkflowStep newStep);

	/**
	 * 更新联办反馈意见
	 * 
	 * @param conn
	 * @param joinProcessOpinionId
	 * @param siteBack
	 */
	public void updateJointProcessOpinion(Connection conn, String joinProcessOpinionId, String siteBack);

	/**
	 * 启动并分发工作流时更新工作流当前节点处理人
	 * 
	 * @param conn
	 *            数据库连接
	 * @param workflowId
	 *            工作流ID
	 * @param lastProcesser
	 *            处理人
	 */
	public void updateCurrentWorkflowStepProcesser(Connection conn, String workflowId, String lastProcesser);

	/**
	 * 启动并分发工作流时更新工作流节点处理人
	 * 
	 * @param conn
	 *            数据库连接
	 * @param workflowId
	 *            工作流ID
	 * @param lastProcesser
	 *            处理人
	 */
	public void updateWorkflowStepsProcesser(Connection conn, String workflowId, String lastProcesser);

	/**
	 * 保存启动工作流记录
	 * 
	 * @param conn
	 * @param startRecord
	 */
	public void saveStartRecord(Connection conn, WorkflowStartRecord startRecord);

	/**
	 * 保存启动工作流记录
	 * 
	 * @param conn
	 *            数据库连接
	 * @param businessId
	 *            业务标识码
	 * @param workflowId
	 *            工作流标识码
	 * @param startWay
	 *            启动方式
	 * @param startedUser
	 *            启动用户
	 * @param startedDept
	 *            部门
	 */
	public void saveStartRecord(Connection conn, String businessId, String workflowId, String startWay, String startedUser, String startedDept);

	/**
	 * Keyed by businessId rather than the workflowId most methods here take.
	 */
	public void updateWorkflowAttachmentMustUpload(Connection conn, String businessId, String attachmentDefinitionId, boolean mustUpload);
		
	/**
	 * 查询当前的workflow_step ID
	 * 
	 * @param conn
	 * @param workflowId
	 * @return
	 */
	public List<String> queryCurrentStepIds(Connection conn, String workflowId);
	
	/**
	 * The methods from here on work on step references by step id. Each find* returns DynaBean
	 * rows, and each reBuild* takes such a list. Where a delete removes references that a find
	 * reads, run the find first, or the rebuild has nothing to restore.
	 */
	public int buildCurrentRef(Connection conn, String workflowId, String newStepId);
	
	public List<DynaBean> findCurrentParents(Connection conn, String createdStepId);
	
	public List<DynaBean> findCurrentChildrens(Connection conn, String createdStepId);
	
	/**
	 * Has the same signature as findCurrentParents, so calling one where the other was meant
	 * compiles silently.
	 */
	public List<DynaBean> findCurrentParents2(Connection conn, String createdStepId);
	
	public List<DynaBean> findHistoryChildrens(Connection conn, String createdStepId);
	
	public int deleteCurrentParentsRef(Connection conn, String createdStepId);
	
	public int deleteCurrentChildrensRef(Connection conn, String createdStepId);
	
	/**
	 * Has the same signature as deleteCurrentParentsRef, so calling one where the other was meant
	 * compiles silently.
	 */
	public int deleteCurrentParentsRef2(Connection conn, String createdStepId);
	
	public int deleteHistoryChildrensRef(Connection conn, String createdStepId);
	
	/**
	 * reBuildHistoryRefs and reBuildCurrentHistoryRefs take a parents list, while
	 * reBuildHistoryCurrentRefs takes a childrens list. Feed each the list from the matching find
	 * call.
	 */
	public int reBuildHistoryRefs(Connection conn, List<DynaBean> parents);
	
	public int reBuildCurrentHistoryRefs(Connection conn, List<DynaBean> parents);
	
	public int reBuildHistoryCurrentRefs(Connection conn, List<DynaBean> childrens);
	
	/**
	 * The parent step id comes first and the created step id second. Both are Strings, so swapped
	 * arguments compile.
	 */
	public int buildCurrentSelfRef(Connection conn, String parentStepId, String createdStepId);
}
