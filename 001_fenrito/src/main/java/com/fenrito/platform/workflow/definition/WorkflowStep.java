/*
 * Holds the runtime record of one step in a workflow instance: its identifiers, assignee, timing,
 * signature and state, plus links to the steps before and after it, its step definition, several
 * stack traces and supervision messages. The parents and childrens lists make the steps a graph,
 * and getAllParents and getAllChildrens walk it transitively with a list of already visited steps.
 * checkValid reports on the five fields it requires, and toString dumps most fields as labelled
 * lines. Most members are plain accessors with no checks, so keeping parent and child links
 * consistent is left to the code that fills them in.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工作流程步骤,该类记录工作流程中一个步骤的主要信息.
 * 
 */
public class WorkflowStep {

	// 流程步骤唯一序号，可能为GUID,也可能为一个可是理解的涵义
	private String stepId;
	// 隶属于某个流程的
	private String workflowId;

	// 对应步骤定义的标识
	private String stepDefId;

	// 目前被分配到哪个用户处理
	private String processer;

	// 处理内容类型
	private ProcessType processType;

	// 步骤开始处理时间
	private Date begin;

	// 步骤结束处理时间
	private Date end;

	// 步骤可能的处理期限
	private Date timeLimit;

	// 步骤实际的处理结果
	private String signature;

	// 处理意见
	private String description;

	// 备注附言
	private String remark;

	// 步骤当前状态
	private WorkflowStepState state;

	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	// 步骤前的流程，子流程至少是一个并流程，父流程可以有多个，这种情况只能是单步骤定义的子流程聚合点
	private List<WorkflowStep> parents = new ArrayList<WorkflowStep>();
	// 步骤后的流程，子流程可以有多个
	private List<WorkflowStep> childrens = new ArrayList<WorkflowStep>();

	// 当前步骤的步骤定义
	private IWorkflowStepDefinition definition = null;
	// 流程数据栈踪迹信息；该对象记录流程步骤是在哪个步骤拆分出本步骤的，因此，该字段记录流程步骤拆分子流程的类型
	private WorkflowStackTrace stackTrace = null;
	// 记录子流程的踪迹信息
	private WorkflowStackTrace subflowTrace = null;
	// 督办（标识任务的督办）,督办日期定期后的第一次督办
	private WorkflowMessage pressMessage = null;
	// 督办（标识任务的督办）,督办日期定期后的第二次督办
	private WorkflowMessage overtimeMessage = null;
	// 督办（标识任务的督办）,保留
	private WorkflowMessage supervisedMessage = null;
	// 督办（标识任务的督办）,通知工作人员
	private WorkflowMessage supervisedMessage2 = null;
	// 督办（标识任务的督办）,通知该员工所在机构的其他人
	private WorkflowMessage supervisedMessage3 = null;
	// 意见反馈方式
	private FeedbackType feedbackType = null;

	public FeedbackType getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(FeedbackType feedbackType) {
		this.feedbackType = feedbackType;
	}

	// 督办（标识任务的督办）
	public WorkflowMessage getOvertimeMessage() {
		return overtimeMessage;
	}

	public void setOvertimeMessage(WorkflowMessage overtimeMessage) {
		this.overtimeMessage = overtimeMessage;
	}

	public WorkflowMessage getPressMessage() {
		return pressMessage;
	}

	public void setPressMessage(WorkflowMessage pressMessage) {
		this.pressMessage = pressMessage;
	}

	public WorkflowMessage getSupervisedMessage() {
		return supervisedMessage;
	}

	public void setSupervisedMessage(WorkflowMessage message) {
		this.supervisedMessage = message;
	}

	public WorkflowMessage getSupervisedMessage2() {
		return supervisedMessage2;
	}

	public void setSupervisedMessage2(WorkflowMessage supervisedMessage2) {
		this.supervisedMessage2 = supervisedMessage2;
	}

	public WorkflowMessage getSupervisedMessage3() {
		return supervisedMessage3;
	}

	public void setSupervisedMessage3(WorkflowMessage supervisedMessage3) {
		this.supervisedMessage3 = supervisedMessage3;
	}

	public WorkflowStackTrace getStackTrace() {
		return stackTrace;
	}

	/**
	 * Stores the trace object itself; a caller that keeps it and later pushes or pops on it
	 * changes this step's trace too, so clone it to detach.
	 */
	public void setStackTrace(WorkflowStackTrace stackTrace) {
		this.stackTrace = stackTrace;
	}

	public IWorkflowStepDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(IWorkflowStepDefinition definition) {
		this.definition = definition;
	}

	/**
	 * 当前流程步骤是否有父流程，如果不为空，说明父流程可能为合流步骤
	 * 
	 * @return
	 */
	public boolean hasParents() {
		// Tests the live list, so links added through getParents count as well.
		return !BeanUtils.emptyCollection(this.parents);
	}

	/**
	 * 判定流程子步骤是否为空，如果不为空说明为分流和并流步骤
	 * 
	 * @return
	 */
	public boolean hasChildrens() {
		// Same test on the live childrens list.
		return !BeanUtils.emptyCollection(this.childrens);
	}

	public List<WorkflowStep> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<WorkflowStep> childrens) {
		// Stores the given list itself, not a copy, so later changes by the caller show up in this
		// step; passing null makes getChildrens return null, which the recursive walk below
		// tolerates.
		this.childrens = childrens;
	}

	public List<WorkflowStep> getParents() {
		return parents;
	}

	public void setParents(List<WorkflowStep> parents) {
		// Same as setChildrens: the list is shared, not copied.
		this.parents = parents;
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public ProcessType getProcessType() {
		return processType;
	}

	public void setProcessType(ProcessType processType) {
		this.processType = processType;
	}

	public String getProcesser() {
		return processer;
	}

	public void setProcesser(String processer) {
		this.processer = processer;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public WorkflowStepState getState() {
		return state;
	}

	public void setState(WorkflowStepState state) {
		this.state = state;
	}

	public String getStepDefId() {
		return stepDefId;
	}

	public void setStepDefId(String stepDefId) {
		this.stepDefId = stepDefId;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public Date getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Date timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * 验证当前对象信息的可靠性，如果没有通过且要求抛出异常，则抛出相关的异常信息
	 * 
	 * @throws WorkflowException
	 */
	public WorkflowCheckResult checkValid(boolean throwException) {
		WorkflowCheckResult result = new WorkflowCheckResult();
		// Five required fields: stepId, workflowId, stepDefId and processer must be non-blank and
		// begin must be set; processType, state and the other fields are not checked.
		boolean valid1 = !StringUtils.isBlank(stepId);
		boolean valid2 = !StringUtils.isBlank(workflowId);
		boolean valid3 = !StringUtils.isBlank(stepDefId);
		boolean valid4 = !StringUtils.isBlank(processer);
		boolean valid5 = begin != null;
		// All five must hold; the separate flags are kept so the report below shows which one
		// failed.
		boolean valid = valid1 && valid2 && valid3 && valid4 && valid5;
		StringBuilder buffer = new StringBuilder(200);
		if (valid) {
			buffer.append("检查工作流程步骤是否有效通过：\n");
		} else {
			buffer.append("检查工作流程步骤是否有效未通过：\n");
		}
		// Each line prints true when that field passed, so a step with no begin date reports false
		// on the last line and the whole check fails.
		buffer.append("\t检查步骤编号是否为空：").append(valid1).append('\n');
		buffer.append("\t检查流程编号是否为空：").append(valid2).append('\n');
		buffer.append("\t检查步骤定义编号是否为空：").append(valid3).append('\n');
		buffer.append("\t检查处理人是否为空：").append(valid4).append('\n');
		buffer.append("\t检查步骤开始时间是否为空：").append(valid5).append('\n');
		// With throwException the report becomes the exception message and no result is returned;
		// otherwise the same text goes into the result's description.
		if (!valid && throwException) {
			throw new WorkflowException(buffer.toString());
		}
		result.setValid(valid);
		result.setDescription(buffer.toString());
		return result;
	}

	@Override
	public String toString() {
		// Begin and end use Formatter date codes for year-month-day hour:minute:second, while
		// timeLimit, cjsj and xgsj are appended through Date's default toString.
		return new StringBuilder(200)
				.append("流程步骤信息，步骤编号[" + this.stepId + "]").append('\n')
				.append("步骤定义编号[" + this.stepDefId + "]").append('\n')
				.append("流程实例编号[" + this.workflowId + "]").append('\n')
				.append("     处理人[" + this.processer + "]").append('\n')
				.append("   处理类型[" + this.processType + "]").append('\n')
				.append("步骤开始时间["
						+ DateUtils.stringFormat(this.begin,
								"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS") + "]")
				.append('\n')
				.append("步骤结束时间["
						+ DateUtils.stringFormat(this.end,
								"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS") + "]")
				.append('\n').append("步骤当前状态[" + this.state + "]").append('\n')
				.append("步骤办理期限[" + this.timeLimit + "]").append('\n')
				.append("   签字结果[" + this.signature + "]").append('\n')
				.append("   签字意见[" + this.description + "]").append('\n')
				.append("      备注[" + this.remark + "]").append('\n')
				.append("    创建人[" + this.cjr + "]").append('\n')
				.append("  创建时间[" + this.cjsj + "]").append('\n')
				.append("    修改人[" + this.xgr + "]").append('\n')
				.append("  修改时间[" + this.xgsj + "]").append('\n').toString();
	}

	// 版本号
	private String versionNumber;

	// 工作日
	private Integer workDay;

	// 处理部门
	private String processDepartment;

	private WorkflowStackTrace countersignStepTrace;// 记录会签自动完成步骤的发起人踪迹

	// 首次阅读意见时间
	private Date firstReadTime;

	// 记录联合办理步骤的踪迹
	private WorkflowStackTrace jointProcessStepTrace;

	// 记录原办理人
	private String originalProcesser;

	// 生成类型
	private String generateType;

	// 是否为当前步骤
	private boolean isCurrentStep = false;

	/**
	 * Boolean bean property currentStep: the getter is isCurrentStep and the setter
	 * setCurrentStep.
	 */
	public boolean isCurrentStep() {
		return isCurrentStep;
	}

	public void setCurrentStep(boolean isCurrentStep) {
		this.isCurrentStep = isCurrentStep;
	}

	public WorkflowStackTrace getSubflowTrace() {
		return subflowTrace;
	}

	public void setSubflowTrace(WorkflowStackTrace subflowTrace) {
		this.subflowTrace = subflowTrace;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public Integer getWorkDay() {
		return workDay;
	}

	public void setWorkDay(Integer workDay) {
		this.workDay = workDay;
	}

	public String getProcessDepartment() {
		return processDepartment;
	}

	public void setProcessDepartment(String processDepartment) {
		this.processDepartment = processDepartment;
	}

	public WorkflowStackTrace getCountersignStepTrace() {
		return countersignStepTrace;
	}

	public void setCountersignStepTrace(WorkflowStackTrace countersignStepTrace) {
		this.countersignStepTrace = countersignStepTrace;
	}

	/**
	 * 
	 * 取得firstReadTime
	 * 
	 * @return
	 */
	public Date getFirstReadTime() {
		return firstReadTime;
	}

	/**
	 * 
	 * 設置firstReadTime
	 * 
	 * @param firstReadTime
	 */
	public void setFirstReadTime(Date firstReadTime) {
		this.firstReadTime = firstReadTime;
	}

	public WorkflowStackTrace getJointProcessStepTrace() {
		return jointProcessStepTrace;
	}

	public void setJointProcessStepTrace(
			WorkflowStackTrace jointProcessStepTrace) {
		this.jointProcessStepTrace = jointProcessStepTrace;
	}

	public String getOriginalProcesser() {
		return originalProcesser;
	}

	public void setOriginalProcesser(String originalProcesser) {
		this.originalProcesser = originalProcesser;
	}

	public String getGenerateType() {
		return generateType;
	}

	public void setGenerateType(String generateType) {
		this.generateType = generateType;
	}

	/**
	 * 递归取得所有父节点
	 * 
	 * @return
	 */
	public List<WorkflowStep> getAllParents() {
		// Collects ancestors depth first in visit order: if this step has parents B and C and both
		// have parent D, the result is B, D, C.
		List<WorkflowStep> parents = new ArrayList<WorkflowStep>();
		this.getAllParents(parents, this);
		return parents;

	}

	private void getAllParents(List<WorkflowStep> parents,
			WorkflowStep workflowStep) {
		// A null or empty parent list ends this branch of the recursion.
		if (workflowStep.getParents() != null
				&& workflowStep.getParents().size() > 0) {
			for (WorkflowStep parent : workflowStep.getParents()) {
				// contains uses equals, which WorkflowStep does not override, so steps match by
				// identity; the visited check keeps a shared ancestor from being added twice and
				// stops the recursion on a cycle, in which case the starting step itself can
				// appear in the result.
				if (!parents.contains(parent)) {
					parents.add(parent);
					getAllParents(parents, parent);
				}
			}
		}
	}

	/**
	 * 递归取得所有子节点
	 * 
	 * @return
	 */
	public List<WorkflowStep> getAllChildrens() {
		// Mirrors getAllParents over the childrens links: a step with children X and Y, where X
		// has child Z, yields X, Z, Y.
		List<WorkflowStep> childrens = new ArrayList<WorkflowStep>();
		this.getAllChildrens(childrens, this);
		return childrens;
	}

	private void getAllChildrens(List<WorkflowStep> childrens,
			WorkflowStep workflowStep) {
		if (workflowStep.getChildrens() != null
				&& workflowStep.getChildrens().size() > 0) {
			for (WorkflowStep child : workflowStep.getChildrens()) {
				// Same identity-based visited check as for parents, so joined branches appear once
				// and cycles end.
				if (!childrens.contains(child)) {
					childrens.add(child);
					getAllChildrens(childrens, child);
				}
			}
		}
	}
}
