package com.fenrito.platform.freeflow.manager;

import com.fenrito.platform.freeflow.domain.FreeflowActionDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowAttachmentDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowOpinionTypeDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowParameterDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowProcessorDefinition;
import com.fenrito.platform.freeflow.domain.FreeflowRole;
import com.fenrito.platform.freeflow.domain.FreeflowSignatureDefinition;
import com.fenrito.platform.freeflow.engine.FreeflowEnvironment;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;

/**
 * 自由流程管理器接口。
 * 系统使用该管理器来管理（保存、加载、查询）流程和步骤。
 */
public interface IFreeflowManager{
	/**
	 * 根据流程定义编号，获取流程定义包含的角色
	 * @param freeflowDefId 流程定义编号
	 * @return 流程定义包含的角色列表
	 */
	List<FreeflowRole> queryRoles(String freeflowDefId);
	/**
	 * 获取流程定义。
	 * @param freeflowDefId 流程定义编号
	 * @return 流程定义列表
	 */
	List<FreeflowDefinition> queryFreeflowDefs(String freeflowDefId);
	/**
	 * 获取拟稿环节可处理角色的列表。
	 * @param freeflowDefId 流程定义编号
	 * @return 拟稿环节的可处理角色列表。
	 */
	Map<String,List<FreeflowRole>> queryStarterDefs(String freeflowDefId);
	/**
	 * 获取节点处理程序定义。
	 * @param freeflowDefId 流程定义编号
	 * @return 自由流程各个节点处理程序列表。
	 */
	List<FreeflowProcessorDefinition> queryProcessorDefs(String freeflowDefId);
	/**
	 * 根据流程定义获取动作的定义。
	 */
	List<FreeflowActionDefinition> queryActionDefs(String freeflowDefId);
	/**
	 * 获取附件定义。
	 * @param freeflowDefId 流程定义编号
	 * @return 附件定义。
	 */
	List<FreeflowAttachmentDefinition> queryAttachmentDefs(String freeflowDefId);
	/**
	 * 获取系统参数定义。
	 * @param freeflowDefId 流程定义编号。
	 * @return 系统参数定义。
	 */
	List<FreeflowParameterDefinition> queryParameterDefs(String freeflowDefId);
	/**
	 * 获取自由流业务表和流程表的自动关联关系。
	 * @param freeflowDefId 流程定义编号。
	 * @return 一组“流程字段”到“业务字段”的映射关系。
	 */
	Map<String, Map<String, String>> queryFieldRelation(String freeflowDefId);
	
	/**
	 * 保存自由流程。
	 */
	int saveFreeflow(Connection conn,IFreeflow freeflow);
	/**
	 * 保存自由流环节
	 */
	void saveStep(Connection conn,IFreeflowStep stepInfo);
	/**
	 * 流程的发起方法，用来发起新流程。
	 * @param conn 流程使用的Connection。
	 * @param businessId 业务编号
	 * @param userId 流程首实例的处理人编号。
	 * @param businessBean 体现当前业务的DynaBean
	 * @return 发起的流程实例。
	 */
	IFreeflow start(Connection conn,String businessId,String userId,DynaBean businessBean);
	/**
	 * 流程的发起方法，业务数据以Map（键为业务表字段名）传入。
	 */
	IFreeflow start(Connection conn,String businessId,String userId,Map<String, Object> businessMap);
	/**
	 * 转办
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @param userId 处理人编号。
	 * @return 转办后的流程实例。
	 */
	IFreeflow transition(Connection conn,String freeflowId,List<String> userId,String enable);
	/**
	 * Same as the four-argument transition above, plus an opinion string. The handlers are passed
	 * as a list, so one call can name several next handlers. Adding a String parameter here makes
	 * the five-argument form collide with the Date overload below in overload resolution (see the
	 * note there).
	 */
	IFreeflow transition(Connection conn,String freeflowId,List<String> userId,String enable,String opinion);
	/**
	 * 转办，可以限定下一环节的处理时限。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @param userId 处理人编号。
	 * @param timeLimit 下一环节的截止日期。
	 * @return 转办后的流程实例。
	 */
	IFreeflow transition(Connection conn,String freeflowId,List<String> userId,Date timeLimit,String enable);
	/**
	 * Time-limited transition with an opinion. Here timeLimit sits before enable, while the
	 * opinion overload above has two Strings in those slots. A bare null in the fourth position
	 * matches both a Date and a String, so such a call does not compile. Cast the null to Date or
	 * to String to choose the overload. Keep this parameter order, or callers that rely on the
	 * current resolution will bind to a different method.
	 */
	IFreeflow transition(Connection conn,String freeflowId,List<String> userId,Date timeLimit,String enable,String opinion);
	/**
	 * 转办，并记录当前环节的处理办法（备注）；下一环节期限按流程定义计算。
	 */
	IFreeflow transition(Connection conn,String freeflowId,List<String> userId,String enable,String opinion,String remark);
	/**
	 * 转办，限定下一环节的处理时限，并记录当前环节的处理办法（备注）。
	 */
	IFreeflow transition(Connection conn,String freeflowId,List<String> userId,Date timeLimit,String enable,String opinion,String remark);
	/**
	 * 退回。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @param userId 处理人编号。
	 * @return 退回后的流程实例。
	 */
	IFreeflow sendback(Connection conn,String freeflowId,List<String> userId);
	/**
	 * 退回。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @param userId 处理人编号。
	 * @param timeLimit 下一环节的处理截止日期。
	 * @return 退回后的流程实例。
	 */
	IFreeflow sendback(Connection conn,String freeflowId,List<String> userId,Date timeLimit);
	/**
	 * 结束当前环节。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @param userId 当前环节的处理人编号。
	 * @param action 结束当前环节所采取的动作。
	 * @return 结束环节后的流程实体。
	 */
	IFreeflow finish(Connection conn,String freeflowId,String userId,String action,String enable);
	/**
	 * 驳回。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @return 驳回后的流程实体。
	 */
	IFreeflow revoke(Connection conn,String freeflowId);
	/**
	 * 保存当前环节选择的转办动作信息
	 */
	void saveActionInfo(Connection conn, String enableId, String previousId, String id);
	/**
	 * 设置流程参数。
	 * @param parameter 参数名。
	 * @param value 参数值。
	 */
	void setParameter(Connection conn,String enableId,String parameter, String value);
	/**
	 * 根据流程编号加载流程。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @return 对应的流程实体。
	 */
	IFreeflow loadFreeflow(Connection conn,String freeflowId,boolean loadActions);
	/**
	 * 更新流程的到期时间。
	 * @param freeflowId 流程编号。
	 * @param timeLimit 到期时间。
	 */
	void updateFreeflowTimeLimit(Connection conn,String freeflowId,Date timeLimit);
	/**
	 * 更新当前环节的到期时间。
	 * @param freeflowId 流程编号。
	 * @param timeLimit 到期时间。
	 */
	void updateFreeflowStepTimeLimit(Connection conn,String freeflowId,Date timeLimit);
	/**
	 * 为业务实体设置业务编号。
	 */
	void writeBussinessId(Connection conn,IBusiness business);
	/**
	 * 根据流程实例编号获取记录。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @return 对应的流程实例的所有步骤实例的集合。
	 */
	List<IFreeflowStep> loadFreeflowSteps(Connection conn,String freeflowId);
	/**
	 * 根据流程实例编号和步骤编号，获取正在处理的步骤。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程实例编号。
	 * @param stepId 步骤编号。
	 * @return 对应的流程步骤实体。
	 */
	IFreeflowStep loadUnderwayStep(Connection conn,String freeflowId,String stepId);
	/**
	 * 更新流程步骤实例，使其变为处理完毕的状态。
	 * @param conn 数据库连接。
	 * @param freeflowSteps 对应的流程步骤实例。
	 * @return 持久化影响的实例。
	 */
	int finishCurrentStep(Connection conn,IFreeflowStep freeflowSteps);
	/**
	 * 将流程转变为新状态。
	 * @param conn 数据库连接。
	 * @param freeflowSteps 需要处理的流程步骤实例。
	 * @return 持久化影响的实例。
	 */
	int moveCurrentStep(Connection conn,IFreeflowStep freeflowSteps);
	/**
	 * 删除流程的当前环节处理人。
	 * @param conn 数据库连接。
	 * @param freeflowSteps 需要删除的流程步骤实例。
	 * @return 持久化影响的实例。
	 */
	int deleteCurrentStep(Connection conn,IFreeflowStep freeflowSteps);
	/**
	 * 根据业务编号获取流程编号。
	 * @param conn 数据库连接。
	 * @param businessId 业务编号。
	 * @return 流程编号。
	 */
	String queryFreeflowId(Connection conn, String businessId);
	/**
	 * 获取当前参与者执行的所有流程动作。
	 * @param conn 数据库连接。
	 * @param freeflowId 流程编号。
	 * @param enableId 当前参与者编号。
	 * @return 当前参与者编号已经执行了的所有流程动作。
	 */
	@Deprecated
	List<String> queryFinishedActions(Connection conn,String freeflowId,String enableId);
	/**
	 * 获取截止时间。
	 * @return 截止日期。
	 */
	Date calulateStepTimeLimit(String freeflowDefId,String freeflowName,String MainSteID);
	/**
	 * 判断步骤是否是处于流程中。
	 * @param stepId 步骤实例编号。
	 * @return 步骤实例是否处于流程中。
	 * @see IFreeflowManager#isFreeflow(Connection, String)
	 */
	boolean isFreeflowStep(Connection conn,String stepId);
	/**
	 * 判断是否是流程中编号。
	 * @param freeflowId 流程ID。
	 * @return 流程是否处于环节流中。
	 */
	boolean isFreeflow(Connection conn,String freeflowId);
	/**
	 * 判断流程实例是否为自由流实例。
	 * @param freeflowId 流程实例编号。
	 * @return 是自由流实例返回true。
	 */
	boolean isFreeflowInstance(Connection conn,String freeflowId);
	/**
	 * 保存附件并返回附件列表。
	 */
	List<WorkflowAttachment> saveAttachments(FileItem[] fileItems,String freeflowId,IFreeflow ff,IFreeflowStep ffStep);
	/**
	 * 保存附件并返回附件列表，webRoot 为 Web 应用根目录的完整路径。
	 */
	List<WorkflowAttachment> saveAttachments(FileItem[] fileItems,String freeflowId,IFreeflow ff,IFreeflowStep ffStep,String webRoot);
	/**
	 * Queries by step instance id and returns plain DynaBean records rather than IFreeflow or
	 * IFreeflowStep entities. Callers read the values by column name. Like the other lookups here,
	 * it uses the caller's Connection and does not open one of its own.
	 */
	List<DynaBean> queryUnderwayFreeflow(Connection conn, String stepId);
	/**
	 * 查询某用户在某自由流定义下的在途任务。
	 */
	List<DynaBean> queryUnderwayFreeflow(Connection conn, String freeflowDefId, String userId);
	/**
	 * 查询业务表
	 */
	DynaBean queryBusinessBean(Connection conn,String freeflowId,String businessId,String businessTableName);
	/**
	 * 同步业务表和流程表
	 */
	boolean updateBusinessInfo(Connection conn, IFreeflow freeflow);
	/**
	 * 获取当前参与者已执行的流程动作
	 */
	Map<String, Boolean> queryFinishedActionsMap(Connection conn, String freeflowId, String userId);
	/**
	 * 获取定义流程环节的签署定义
	 * @param freeflowDefId 流程定义编号
	 * @return  自由流程环节的签署定义列表。
	 */
	List<FreeflowSignatureDefinition> querySignatureDefs(Connection conn, String freeflowDefId);
	/**
	 * 执行配置的SQL语句
	 * @param sql 待执行的SQL
	 * @param environment 流程环境
	 */
	void executeSQL(Connection conn,String sql, FreeflowEnvironment environment);
	/**
	 * 抄阅
	 * @param freeflowId 流程实例编号
	 * @param stepId 当前用户ID
	 * @return 当前流程实例
	 */
	IFreeflow copyReader(Connection conn, String freeflowId, List<String> stepId);
	/**
	 * 加载意见定义
	 */
	List<FreeflowOpinionTypeDefinition> queryOpinionTypeDefs(Connection conn, String freeflowDefId);
	/**
	 * 保存签收记录
	 */
	void saveSingRecord(Connection conn,String stepId, String userId);
	/**
	 * 保存签收记录（按流程实例和步骤）
	 */
	void saveSignRecord(Connection conn,String freeflowDefId,String freeflowId,String stepId);
	/**
	 * 步骤是否已签收
	 */
	boolean isFinishSign(Connection conn,String freeflowId,String stepId);
	
	/**
	 * 查询某个流程需要给与完成签收的环节
	 */
	List<String> queryFinishSignSteps(Connection conn, String defId);
}
