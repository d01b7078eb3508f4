package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.workflow.jdbc.StepRelation;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * Storage operations for workflow instances, steps, step references, countersign and joint-process
 * data, and workflow references. Most methods take a Connection from the caller, so a series of
 * calls can run on one connection.
 */
public interface IWorkflowManager extends Serializable {
    /**
     * 加载业务流程
     * 
     * @param conn
     *            链接
     * @param workflowId
     *            流程ID
     * @return
     */
    IWorkflow loadWorkflow(Connection conn, String workflowId);

    /**
     * Overload of loadWorkflow with an isHistory flag. The two-argument form above takes no such
     * flag.
     */
    IWorkflow loadWorkflow(Connection conn, String workflowId, boolean isHistory);

    /**
     * 保存流程信息，除业务部分
     * 
     * @param conn
     *            连接
     * @param iWorkflow
     *            流程
     */
    boolean saveWorkflowNoBusiness(Connection conn, IWorkflow iWorkflow);

    /**
     * 保存流程信息
     * 
     * @param conn
     *            连接
     * @param iWorkflow
     *            流程
     */
    int saveWorkflow(Connection conn, IWorkflow iWorkflow) throws Exception;

    /**
     * 保存业务部分信息
     * 
     * @param conn
     *            连接
     * @param iWorkflow
     *            流程
     * @return true为已保存业务信息，反之相反
     */
    boolean updateBusinessInfo(Connection conn, IWorkflow iWorkflow);

    /**
     * 保存流程步骤信息
     * 
     * @param conn
     *            连接
     * @param step
     *            流程步骤
     */
    int saveWorkflowStep(Connection conn, WorkflowStep step);

    /**
     * 更新流程的状态
     * 
     * @param conn
     *            连接
     * @param workflowId
     *            流程ID
     * @param status
     *            状态
     * @param operaterId
     *            操作人ID
     */
    int updateWorkflowStatus(Connection conn, String workflowId, String status, String operaterId);

    /**
     * 更新流程的状态
     * 
     * @param conn
     *            连接
     * @param workflowId
     *            流程ID
     * @param status
     *            状态
     * @param operaterId
     *            操作人ID
     */
    int updateWorkflowStatus(Connection conn, String workflowId, WorkflowState status, String operaterId);

    /**
     * 保存流程迁移信息
     * 
     * @param conn
     *            连接
     * @param source
     *            源步骤
     * @param targets
     *            目标步骤
     */
    void saveTransition(Connection conn, WorkflowStep source, List<WorkflowStep> targets);

    /**
     * 加载流程步骤
     * 
     * @param conn
     *            连接
     * @param stepId
     *            步骤ID
     * @return 流程步骤
     */
    WorkflowStep loadWorkflowStep(Connection conn, String stepId);

    /**
     * 加载流程所有步骤
     * 
     * @param conn
     *            链接
     * @param workflowId
     *            流程ID
     * @return
     */
    List<WorkflowStep> loadWorkflowSteps(Connection conn, String workflowId);

    /**
     * 加载流程步骤关系
     * 
     * @param conn
     *            连接
     * @param workflowId
     *            流程ID
     * @return
     */
    List<StepRelation> loadWorkflowStepRelations(Connection conn, String workflowId);

    /**
     * 加载子步骤
     * 
     * @param conn
     *            连接
     * @param currentStepId
     *            当前步骤ID
     * @return
     */
    List<WorkflowStep> loadChildrenSteps(Connection conn, String workflowId, String currentStepId);

    /**
     * 加载父步骤
     * 
     * @param conn
     *            连接
     * @param currentStepId
     *            当前步骤ID
     * @return
     */
    List<WorkflowStep> loadParentSteps(Connection conn, String workflowId, String currentStepId);

    /**
     * 办结退回步骤
     * 
     * @param conn
     *            连接
     * @param source
     *            源步骤
     * @param sendbackStep
     *            退回步骤
     * @return
     */
    int finishSendbackedStep(Connection conn, WorkflowStep source, WorkflowStep sendbackStep);

    /**
     * 办结协办步骤
     * 
     * @param conn
     *            连接
     * @param source
     *            源步骤
     * @param helpStep
     *            协办步骤
     * @return
     */
    int finishHelpStep(Connection conn, WorkflowStep source, WorkflowStep helpStep);

    /**
     * 设置协办步骤等待
     * 
     * @param conn
     *            连接
     * @param source
     *            源步骤
     */
    void setHelpStepWait(Connection conn, WorkflowStep source);

    /**
     * 加载业务流程参数
     * 
     * @param conn
     *            连接
     * @param workflowId
     *            业务流程ID
     * @return 业务流程参数
     */
    Map<String, WorkflowParameter> loadParameters(Connection conn, String workflowId);

    /**
     * 更新业务流程参数
     * 
     * @param conn
     *            连接
     * @param params
     *            参数
     * @param workflowId
     *            流程ID
     */
    void updateWorkflowParameters(Connection conn, Map<String, WorkflowParameter> params, String workflowId);

    /**
     * 设置步骤的当前状态为.OVER
     * 
     * @param conn
     *            链接
     * @param step
     *            步骤
     */
    void processStep(Connection conn, WorkflowStep step);

    /**
     * 建立步骤间的关系
     * 
     * @param conn
     *            连接
     * @param parentStepId
     *            父步骤ID
     * @param childStepId
     *            子步骤ID
     */
    void buildRelation(Connection conn, String parentStepId, String childStepId);

    /**
     * 查询未完成的步骤
     * 
     * @param conn
     *            链接
     * @param workflowId
     *            流程ID
     * @return
     */
    WorkflowStep loadUnderwayStep(Connection conn, String source, String target, String workflowId);

    /**
     * 更新流程
     * 
     * @param conn
     *            链接
     * @param iWorkflow
     *            流程
     */
    void finishWorkflow(Connection conn, IWorkflow iWorkflow);

    /**
     * 删除流程
     * 
     * @param iWorkflow
     *            流程
     */
    void deleteWorkflow(Connection conn, IWorkflow iWorkflow);

    /**
     * 构建历史与在办步骤引用关系
     * 
     * @param conn
     *            链接
     * @param hisParentId
     *            历史父步骤ID
     * @param currentStepId
     *            在办步骤ID
     */

    int buildHistoryCurrentRef(Connection conn, final String hisParentId, String currentStepId);

    /**
     * 构建历史流程 REF
     * 
     * @param conn
     *            连接
     * @param targetStepId
     *            目标步骤ID
     * @param sourceStepId
     *            源步骤ID
     * @return
     */
    int reBuildHistoryRef(Connection conn, String targetStepId, String sourceStepId);

    /**
     * 保存消息
     * 
     * @param message
     *            消息
     * @return
     */
    String saveWorkflowMessage(WorkflowMessage message);

    /**
     * 加载可启动的流程
     * 
     * @param userId
     *            用户ID
     * @return
     */
    List<String> listStartableFlows(String userId);

    /**
     * 步骤是否可以启动
     * 
     * @param conn
     *            连接
     * @param stepId
     *            步骤ID
     * @param userId
     *            用户ID
     * @return
     */
    boolean canStart(Connection conn, String stepId, String userId);

    /**
     * 保存执行的操作定义ID信息
     * 
     * @param conn
     *            链接
     * @param stepId
     *            步骤ID
     * @param workflowDefinitionId
     *            流程定义ID
     * @param actionId
     *            操作定义ID
     */
    void saveActionInfo(Connection conn, String stepId, String workflowDefinitionId, String actionId);

    /**
     * 保存步骤关联流程ID
     * 
     * @param conn
     *            链接
     * @param stepId
     *            步骤ID
     * @param relatedWorkflowId
     *            流程ID
     */
    void saveStepRelateWorkflow(Connection conn, String stepId, String relatedWorkflowId);

    /**
     * 查询未结束的操作
     * 
     * @param conn
     *            链接
     * @param stepId
     *            步骤ID
     * @param workflowDefinitionId
     *            流程定义ID
     * @return
     */
    List<String> getUnfinishedActions(Connection conn, String stepId, String workflowDefinitionId);

    /**
     * 根据流程ID加载附件信息
     * 
     * @param conn
     *            连接
     * @param workflowId
     *            流程ID
     * @return
     */
    List<WorkflowAttachment> loadAttachments(Connection conn, String workflowId);

    /**
     * 交文
     * 
     * @param workflowDispatchingInfo
     *            交文信息
     * @return
     */
    boolean dispatching(WorkflowDispatchingInfo workflowDispatchingInfo);

    /**
     * 撤消交文
     * 
     * @param dispatchingInfo
     *            交文信息
     * @return
     */
    boolean cancelDispatching(WorkflowDispatchingInfo dispatchingInfo);

    /**
     * 加载交文信息
     * 
     * @param workflowId
     *            流程ID
     * @return
     */
    WorkflowDispatchingInfo loadDispatchingInfo(String workflowId);

    /**
     * 更新交文
     * 
     * @param dispatchingInfo
     *            交文信息
     */
    void updateDispatching(WorkflowDispatchingInfo dispatchingInfo);

    /**
     * 增加退回步骤
     * 
     * @param conn
     * @param workflowStep
     */
    void addBackVersionNumber(Connection conn, WorkflowStep workflowStep);

    /**
     * 更新期限天数
     * 
     * @param conn
     *            连接
     * @param iWorkflow
     *            流程
     */
    void updateWorkflowLimitDate(Connection conn, IWorkflow iWorkflow);

    /**
     * 保存流程引用关联关系
     * 
     * @param conn
     *            链接
     * @param worklfowStep
     *            启动步骤
     * @param sonWorkflowStep
     *            子流程启动步骤
     */
    void saveWorkflowReferenceRelaction(Connection conn, WorkflowStep worklfowStep, WorkflowStep sonWorkflowStep);

    /**
     * 得到流程引用关联关系，如果不存在返加NULL
     * 
     * @param conn
     *            链接
     * @param worklfowId
     *            父流程ID
     * @return
     */
    WorkflowReferenceRelation getWorkflowRefrenceRelation(Connection conn, String worklfowId);

    /**
     * 得到在办子流程数据
     * 
     * @param conn
     *            链接
     * @param worklfowId
     *            父流程ID
     * @return
     */
    int getUnderWarySonWorkflowCount(Connection conn, String worklfowId);

    /**
     * 判断在办的子流程是否为其兄弟子流程（可选父或者子流程的流程）
     * 
     * @param conn
     *            链接
     * @param worklfowId
     *            父流程ID
     * @param sonWorkflowId
     *            子流程ID
     * @return true表示为兄弟子流程，false反之
     * @note 子流程实例
     */
    boolean isFinishOtherWorkflowRefrence(Connection conn, String worklfowId, String sonWorkflowId);

    /**
     * 加载流程引用定义
     * 
     * @param conn
     *            链接
     * @param sonWorkflowId
     *            子流程ID
     * @return
     */
    WorkflowReferenceDefinition loadWorkflowReferencDefinition(Connection conn, String sonWorkflowId);

    /**
     * 激活等待流程
     * 
     * @param conn
     *            链接
     * @param workflowId
     *            流程ID
     */
    void activeWaitWorkflowStep(Connection conn, String workflowId);

    /**
     * 更新引用关系流程及步骤状态
     * 
     * @param conn
     *            链接
     * @param WorkflowId
     *            主流程ID
     * @param sonWorkflowId
     *            子流程ID
     * @param workflowReferenceStatus
     *            引用关系状态，值为RUNNING或者FINISH
     */
    void updateWorkflowReferenceStatus(Connection conn, String WorkflowId, String sonWorkflowId, String workflowReferenceStatus);

    /**
     * 删除流程引用关系
     * 
     * @param conn
     *            链接
     * @param workflowId
     *            当前要删除的流程ID
     * @param sonWorkflowId
     *            子流程ID
     */
    void deleteWorkflowRelation(Connection conn, String workflowId, String sonWorkflowId);

    /**
     * 流程对应的所有引用流程都已经完成
     * 
     * @param conn
     *            链接
     * @param workflowId
     *            流程ID
     */
    void finishWorkflowReference(Connection conn, String workflowId);

    /**
     * 是否启动过流程
     * 
     * @param conn
     *            链接
     * @param workflowId
     *            流程
     * @param stepId
     *            步骤
     * @return
     */
    boolean isStartWorkflowReference(Connection conn, String workflowId, String stepId);

    /**
     * 判断是否为兄弟事务
     * 
     * @param conn
     *            链接
     * @param workflowStep
     *            步骤
     * @return
     */
    boolean isBrotherTransaction(Connection conn, WorkflowStep workflowStep);

    /**
     * 根据主流程ID得到引用子流程
     * 
     * @param conn
     *            链接
     * @param worklflowId
     *            流程ID
     * @param trace
     *            流程开始步骤ID
     * @return
     */
    List<IWorkflow> getSonWorkflows(Connection conn, String worklflowId, String trace);

    /**
     * 根据流程ID得到父流程
     * 
     * @param workflowId
     *            子流程ID
     * @return
     */
    IWorkflow getParentWorkflow(String workflowId);

    /**
     * Overload without a Connection. The form taking a Connection is declared further down with
     * the same workflowId and processer arguments.
     */
    void updateCurrentWorkflowStepProcesser(String workflowId, String processer);

    /**
     * Overload without a Connection. The documented form taking a Connection is declared further
     * down; per its comment it covers all steps, not only the current ones.
     */
    void updateWorkflowStepsProcesser(String workflowId, String processer);

    /**
     * 删除流程定义
     * 
     * @param WFGCBH
     *            流程定义编号
     * @return
     */
    boolean deleteWorkflowDefinition(String WFGCBH);

    /**
     * 办理中的流程延期
     * 
     * @param conn
     *            连接
     * @param workflowId
     *            流程ID
     * @param dateTo
     *            延期日期
     */

    void delayWorkflow(Connection conn, String workflowId, Date dateTo);

    /**
     * 待取的所有步骤延期
     * 
     * @param conn
     *            连接
     * @param workflowId
     *            流程ID
     * @param dateTo
     *            延期日期
     */

    void delayWorkflowStep(Connection conn, String workflowId, String stepId, Date dateTo);

    /**
     * 加载流程步骤信息
     * 
     * @param conn
     * @param workflowStepId
     *            流程步骤ID
     * @return 步骤信息，不存在返回null
     */
    public DynaBean getWorkflowStepInfo(Connection conn, String workflowStepId);

    /**
     * 根据流程ID，刷新流程缓存信息
     * 
     * @param workflowId
     *            流程ID
     */
    void refresh(String workflowId);

    /**
     * 刷新缓存
     */
    void refresh();

    /**
     * 保存会签信息
     * 
     * @param conn
     * @param info
     *            会签信息
     */
    void saveCountersignInfo(Connection conn, CountersignInfo info);

    /**
     * 更新步骤办理时限
     * 
     * @param conn
     *            数据库连接
     * @param stepId
     *            步骤ID
     */
    void updateWorkflowStepFrtime(Connection conn, String stepId);

    /**
     * 移动并删除会签信息
     * 
     * @param conn
     * @param stepId
     */
    int moveCountersignInfo(Connection conn, String stepId);

    /**
     * 保存会签意见
     * 
     * @param conn
     * @param opinion
     *            会签意见
     */
    void saveCountersignOpinion(Connection conn, CountersignOpinion opinion);

    /**
     * 更新会签子意见
     * 
     * @param conn
     * @param child
     *            会签子意见
     */
    void updateCountersignOpinion(Connection conn, CountersignOpinion.Child child);

    /**
     * Takes the same step ID as deleteStepRelateWorkflow below, which removes the related
     * workflow.
     */
    public boolean isExistRelateWorkflow(Connection conn, String stepId);

    /**
     * 删除步骤相关流程
     * 
     * @param conn
     *            链接
     * @param stepId
     *            步骤ID
     * @return
     */
    public int deleteStepRelateWorkflow(Connection conn, String stepId, String stepRelatedWorkflowRelation);

    /**
     * 保存联合处理意见
     * 
     * @param conn
     *            链接
     * @param jointProcessOpinion
     *            联合处理意见
     */
    public void saveJointProcessOpinion(Connection conn, JointProcessOpinion jointProcessOpinion);

    /**
     * 保存联合处理信息
     * 
     * @param conn
     *            链接
     * @param jointProcessInfo
     *            联合处理信息
     */
    public void saveJointProcessInfo(Connection conn, JointProcessInfo jointProcessInfo);

    /**
     * 更新流程步骤状态
     * 
     * @param conn
     *            链接
     * @param workflowStep
     *            流程步骤
     */
    public void updateWorkflowStepState(Connection conn, WorkflowStep workflowStep);
    
    /**
     * 更新联合处理意见
     * @param conn
     * @param jointProcessOpinionId
     * @param jointProcessOpinion
     */
    void updateJointProcessOpinion(Connection conn,String jointProcessOpinionId, String jointProcessOpinion);
    
    /**
     * 更新在办的步骤的处理人
     * @param conn
     * @param workflowId 流程ID
     * @param processer 处理人
     */
    void updateCurrentWorkflowStepProcesser(Connection conn,String workflowId, String processer);
    
    /**
     * 更新所有步骤的处理人
     * @param conn
     * @param workflowId 流程ID
     * @param processer 处理人
     */
    void updateWorkflowStepsProcesser(Connection conn,String workflowId, String processer);

    /**
     * Overload taking the start record's fields one by one. The form taking a WorkflowStartRecord
     * follows.
     */
    void saveStartRecord(Connection conn,String userId,String workflowId,String stepId,String dispatchingInfo,String workflowDefinitionId);

    
    /**
	 * 保存流程启动记录
	 * 
	 * @param workflowStartRecord
	 */
	public void saveStartRecord(Connection con, WorkflowStartRecord workflowStartRecord);
	
	/**
	 * 更新步骤附件是否必须上传
	 * @param conn
	 * @param stepId 步骤ID
	 * @param attachmentName 附件名称
	 * @param mustUpoad 是否必须上传
	 */
	void updateWorkflowAttachmentMustUpload(Connection conn,String stepId,String attachmentName,boolean mustUpoad);

	/**
	 * Returns step IDs, while the find methods below return whole rows as DynaBean.
	 */
	List<String> queryCurrentStepIds(Connection conn, String stepId);

	/**
	 * Builds a reference from stepId to parentStepId. buildCurrentSelfRef at the end takes the
	 * same two IDs.
	 */
	int buildCurrentRef(Connection conn, String stepId, String parentStepId);

	/**
	 * Both this method and findCurrentParents2 take a step ID and return rows. Each has its own
	 * delete counterpart: deleteCurrentParentsRef and deleteCurrentParentsRef2.
	 */
	List<DynaBean> findCurrentParents(Connection conn, String stepId);

	List<DynaBean> findCurrentChildrens(Connection conn, String stepId);

	List<DynaBean> findCurrentParents2(Connection conn, String stepId);

	/**
	 * Rows read by a find method are the input the reBuild methods take. Read them before calling
	 * the matching delete if they are to be rebuilt afterwards.
	 */
	List<DynaBean> findHistoryChildrens(Connection conn, String stepId);

	/**
	 * Counterpart of findCurrentParents for the same step ID.
	 */
	int deleteCurrentParentsRef(Connection conn, String stepId);

	/**
	 * Counterpart of findCurrentChildrens for the same step ID.
	 */
	int deleteCurrentChildrensRef(Connection conn, String stepId);

	/**
	 * Counterpart of findCurrentParents2, not of findCurrentParents.
	 */
	int deleteCurrentParentsRef2(Connection conn, String stepId);

	/**
	 * Counterpart of findHistoryChildrens for the same step ID.
	 */
	int deleteHistoryChildrensRef(Connection conn, String stepId);

	/**
	 * Takes a parent list as returned by one of the find*Parents methods.
	 */
	int reBuildHistoryRefs(Connection conn, List<DynaBean> parents);

	/**
	 * Takes a child list as returned by findCurrentChildrens or findHistoryChildrens.
	 */
	int reBuildCurrentHistoryRefs(Connection conn, List<DynaBean> childrens);

	/**
	 * Takes a parent list, like reBuildHistoryRefs, but for the history-to-current direction.
	 */
	int reBuildHistoryCurrentRefs(Connection conn, List<DynaBean> parents);

	/**
	 * Same arguments as buildCurrentRef.
	 */
	int buildCurrentSelfRef(Connection conn, String stepId, String parentStepId);	
	
}
