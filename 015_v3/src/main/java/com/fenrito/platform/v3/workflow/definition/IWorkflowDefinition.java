package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.workflow.event.IWorkflowListener;
import com.fenrito.platform.v3.workflow.jdbc.StepRelation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * getTimeLimit is a bare int and carries no unit of its own; read it together with getTimeType.
 * cloneDefinition is declared here because Object.clone is protected and this interface does not
 * expose it.
 */
public interface IWorkflowDefinition extends Serializable {
	/**
	 * 设置流程类型名称
	 * 
	 * @param flowType
	 */
	public void setFlowType(String flowType);

	/**
	 * 获取流程类型名称
	 * 
	 * @return
	 */
	public String getFlowType();

	/**
	 * 设置流程描述
	 * 
	 * @param flowDesc
	 */
	public void setFlowDesc(String flowDesc);

	/**
	 * 获取流程名称
	 * 
	 * @return
	 */
	public String getFlowDesc();

	/**
	 * 获取流程时限
	 * 
	 * @return
	 */
	public int getTimeLimit();

	/**
	 * 设置流程时限
	 * 
	 * @param timeLimit
	 */
	public void setTimeLimit(int timeLimit);

	/**
	 * 从数据库中加载工作流的定义
	 * 
	 * @param workflowDefinitionId
	 */
	public void load(String workflowDefinitionId);

	/**
	 * The return type is exactly Class<IWorkflow>, not Class<? extends IWorkflow>. Returning an
	 * implementing class's literal therefore needs an unchecked cast.
	 */
	public Class<IWorkflow> getWorkflowImpl();

	/**
	 * 获取工作流步骤
	 * 
	 * @return
	 */
	public List<IWorkflowStepDefinition> getSteps();

	/**
	 * 获取工作流局序列时限单位
	 * 
	 * @return
	 */
	public WorkflowTimeType getTimeType();

	/**
	 * 设定工作流的时限单位
	 * 
	 * @param timeType
	 */
	public void setTimeType(WorkflowTimeType timeType);

	/**
	 * 获取工作流的事件监听
	 * 
	 * @return
	 */
	public List<IWorkflowListener> getWorkflowListener();

	/**
	 * 判断是否可用
	 * 
	 * @return
	 */
	public WorkflowCheckResult checkValid();

	/**
	 * 获取工作流新建页
	 * 
	 * @return
	 */
	public String getStartPage();

	/**
	 * 创建一个工作流实例
	 * 
	 * @return
	 */
	public IWorkflow createNewWorkflow();

	/**
	 * canUserDefine, getMoblieContentPage and getMolieImplClass have no setters here, so they are
	 * read-only through this interface.
	 */
	public boolean canUserDefine();

	public String getRender();

	public void setRender(String render);

	public String getContentPage();

	public void setContentPage(String contentPage);

	public String getMoblieContentPage();

	public String getMolieImplClass();

	/**
	 * 获取展示时的专用视图定义名称
	 * 
	 * @return
	 */
	public String getViewName();

	/**
	 * 是否需要转办
	 * 
	 * @return
	 */
	public boolean isDispatch();

	public IWorkflowStepDefinition getFirstStep();

	public IWorkflowStepDefinition getLastStep();

	public IWorkflowStepDefinition findStepDefinition(String stepId);

	/**
	 * 取所有的参数
	 * 
	 * @return
	 */
	public Map<String, WorkflowParameterDefinition> getParameters();

	/**
	 * 返回工作流描述，比flowDesc更简短
	 * 
	 * @return
	 */
	public String getDescription();

	/**
	 * 返回工作流所属的业务类型
	 * 
	 * @return
	 */
	public String getBusinessType();

	/**
	 * 获取工作流参照表附件
	 * 
	 * @return
	 */
	public List<WorkflowAttachmentDefinition> getWorkflowAttachment();

	/**
	 * 获取工作流参照表附件
	 * 
	 * @param attachmentId
	 *            : 附件ID
	 * @return
	 */
	public WorkflowAttachmentDefinition getWorkflowAttachmentById(String attachmentId);

	/**
	 * 克隆工作流定义
	 * 
	 * @return
	 */
	public IWorkflowDefinition cloneDefinition();

	/**
	 * 获取是否需要提前通知
	 * 
	 * @return
	 */
	public boolean isAdvanceNotify();

	/**
	 * 获取是否需要到期通知
	 * 
	 * @return
	 */
	public boolean isTimeoutNotify();

	/**
	 * 获取工作流所属系统
	 * 
	 * @return
	 */
	public String getSystemId();

	/**
	 * 获取提前通知定义
	 * 
	 * @return {@link TaskNotifyDefinition}
	 */
	public TaskNotifyDefinition getAdvanceNotifyDefinition();

	/**
	 * 获取到期通知定义
	 * 
	 * @return {@link TaskNotifyDefinition}
	 */
	public TaskNotifyDefinition getTimeoutNotifyDefinition();

	/**
	 * 删除当前结构<br>
	 * 删除工作流定义时的校验实现
	 * 
	 * <p>该方法仅供工作流定义服务实现
	 * 
	 * @return 返回布尔值，true-代表删除成功<br>
	 *         false-代表删除失败
	 */
	public boolean deleteDefinition();

	/**
	 * 获取是否执行动作权限校验
	 * 
	 * @return true-执行动作权限校验
	 */
	boolean isCheckActionProcess();

	/**
	 * 获取工作流图片缩略图路径
	 * @return
	 */
	public String getPicture();
	/**
	 * 设置工作流图片缩略图路径
	 * @param picture
	 */
	public void setPicture(String picture);

	/**
	 * Start type, index type, content type and module are free-form strings; this interface fixes
	 * no allowed values for them.
	 */
	public String getStartType();

	public void setStartType(String startType);

	public WorkflowFormInfo getStartForm();

	public void setStartForm(WorkflowFormInfo form);

	public String getIndexType();

	public void setIndexType(String indexType);
	public String getContentType();

	public void setContentType(String contentType);
	/**
	 * findStepRelation below is directional, fromStepId first and toStepId second. Both are
	 * Strings, so swapped arguments compile and ask a different question.
	 */
	public String getModule();

	public void setModule(String module);
	
	/**
	 * 获取两个步骤之间的关联
	 * @param fromStepId
	 * @param toStepId
	 * @return
	 */
	public StepRelation findStepRelation(String fromStepId, String toStepId);
}
