/*
 * Describes one kind of workflow as a serializable object: its steps and the relations between
 * them, parameters, attachment definitions, time limit, notice settings, pages and the IWorkflow
 * class that runs it. A caller fills it through load or the setters, asks it for step definitions
 * by id, first or last, and creates running instances with createNewWorkflow. Each IWorkflow holds
 * a definition through setWorkflowDefinition, so cloneDefinition lets one instance filter its
 * steps and actions without touching a definition that others share.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.workflow.event.IWorkflowListener;
import com.fenrito.platform.workflow.jdbc.StepRelation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 工作流定义接口
 * 
 */
public interface IWorkflowDefinition extends Serializable {

	/**
	 * 设置和获取工作流类型
	 * 
	 */
	public void setFlowType(String type);
	public String getFlowType();
	/**
	 * 
	 * @param flowDesc
	 */
	public void setFlowDesc(String flowDesc);
	/**
	 * 获取工作流类型说明
	 * 
	 * @return
	 */
	public String getFlowDesc();
	
	/**
	 * A bare int; the unit is not stated on this interface.
	 */
	public int getTimeLimit();
	
	public void setTimeLimit(int timelimit);
	
	/**
	 * Returns nothing, so whatever it reads for the given flow id is kept in this object's own
	 * state.
	 */
	public void load(String flowId);

	/**
	 * 获取工作流的类对象实现类
	 * 
	 * @return
	 */
	public Class<IWorkflow> getWorkflowImpl();

	/**
	 * 获取所有的工作流定义步骤
	 * 
	 * @return
	 */
	public List<IWorkflowStepDefinition> getSteps();

	/**
	 * 获取工作流时限类型
	 * 
	 * @return
	 */
	public WorkflowTimeType getTimeType();
	public void setTimeType(WorkflowTimeType timeType);

	/**
	 * 获取工作流监听器
	 * 
	 * @return
	 */
	public List<IWorkflowListener> getWorkflowListener();

	/**
	 * 检查工作流定义是否有效
	 * 
	 * @return
	 */
	public WorkflowCheckResult checkValid();
	
	public String getStartPage();
	
	/**
	 * The returned IWorkflow can be bound to this or a cloned definition through its own
	 * setWorkflowDefinition.
	 */
	public IWorkflow createNewWorkflow();
	
	public boolean canUserDefine();
	
	public String getRender();
	
	public void setRender(String render);
	
    public String getContentPage();
	
    public void setContentPage(String contentPage);
    
    public String getMoblieContentPage();
    
    public String getMolieImplClass();
    
    public String getViewName();
    
    public boolean isDispatch();
    
    /**
     * 获取第一步
     * 
     * @return
     */
    public IWorkflowStepDefinition getFirstStep();
    
    public IWorkflowStepDefinition getLastStep();
    
    /**
     * How an unknown step id is reported is left to the implementation.
     */
    public IWorkflowStepDefinition findStepDefinition(String stepId);
    
    /**
     * Definition-side map; a running IWorkflow keeps WorkflowParameter values under String names
     * in its own getParameters.
     */
    public Map<String, WorkflowParameterDefinition> getParameters();
    /**
     * 获取流程说明
     * 
     * @return
     */
    public String getDescription();
    
    /**
     * 获取业务类型
     * 
     * @return
     */
    public String getBusinessType();
    
    /**
     * 获取工作流附件定义
     * 
     * @return
     */
    public List<WorkflowAttachmentDefinition> getWorkflowAttachment();
    
    /**
     * Single-item lookup beside the full list returned by getWorkflowAttachment.
     */
    public WorkflowAttachmentDefinition getWorkflowAttachmentById(String attachmentId);
	
	/**
	 * 复制流程定义
	 * <p>
	 * 复制依照浅复制方法，定义对象和环节定义对象被重新克隆一次，操作定义、环节关系未被克隆<br/>
	 * </p>
	 * <p>
	 * 子类需要实现此方法，以便深层次拷贝<br/>
	 * </p>
	 * <p>
	 * 拷贝流程定义，流程实例是获取流程定义的环节信息，有时需要过滤一些操作，因此在拷贝时，需要把步骤和操作都重新拷贝一次。<br/>
	 * 参考动态派遣流程类,根据实体图形和属性,自动构建流程实现。
	 * <p>
	 * @return
	 */
	public IWorkflowDefinition cloneDefinition();
	
	/**
	 * 是否配置预警通知
	 * 
	 * @return
	 */
	public boolean isAdvanceNotify();

	/**
	 * 是否配置超时通知
	 * 
	 * @return
	 */
	public boolean isTimeoutNotify();
	
	/**
	 * 获取系统ID，用来自动导航系统
	 * 
	 * @return
	 */
	public String getSystemId();

	/**
	 * 预警定义
	 * 
	 * @return
	 */
	public TaskNotifyDefinition getAdvanceNotifyDefinition();

	/**
	 * 超时通知定义
	 * 
	 * @return
	 */
	public TaskNotifyDefinition getTimeoutNotifyDefinition();

	/**
	 * 删除工作流定义信息
	 * 
	 * @return
	 */
	public boolean deleteDefinition();
	
	/**
	 * 是否需要检测操作必须处理之后才能流转
	 * @return
	 */
	public boolean isCheckActionProcess();
	
	/**
	 * 获取流程图片
	 * @return
	 */
	public String getPicture();
	public void setPicture(String picture);
	
	public String getStartType();
	public void setStartType(String startType);
	public WorkflowFormInfo getStartForm();
	public void setStartForm(WorkflowFormInfo startForm);
	
	public String getIndexType() ;
	public void setIndexType(String indexType) ;
	
	public String getContentType();
	public void setContentType(String contentType);
	
	public String getModule();
	public void setModule(String module);
	
	/**
	 * Takes the source step id first and the target step id second.
	 */
	public StepRelation findStepRelation(String fromStepId,String toStepId);

}
