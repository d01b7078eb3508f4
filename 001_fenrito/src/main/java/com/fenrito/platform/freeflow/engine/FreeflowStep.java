/*
 * Holds one step of a freeflow instance as plain fields behind IFreeflowStep, and fills those
 * fields from a database row through fromDynaBean. fromDynaBean reads columns by fixed names,
 * replaces an unparseable process type or state with a default, and always sets a non-null stack
 * trace. The creator id and creation time (cjr, cjsj) have accessors only on this class, which is
 * why FreeflowEnvironment casts the step to FreeflowStep for its S_CJ tokens.
 */
package com.fenrito.platform.freeflow.engine;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStepState;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class FreeflowStep implements IFreeflowStep, IConvertable<FreeflowStep> {

	private String stepId;
	private String freeflowId;
	private String stepDefId;
	/**
	 * Loaded from FZBH, the same column that fromDynaBean uses to build stackTrace.
	 */
	private String processWay;
	private String batchNumber;
	private String processor;
	/**
	 * Set to MULTI_MASTER when SFZB is missing or is not the exact name of a constant.
	 */
	private ProcessType processType;
	private Date begin;
	private Date end;
	/**
	 * Set to Underway when DQZT cannot be parsed.
	 */
	private WorkflowStepState state;
	private Date timeLimit;
	/**
	 * True only when the SFDQBZ column holds exactly "1".
	 */
	private boolean isCurrentStep;
	/**
	 * Parent steps; fromDynaBean does not fill this list, so it stays null until setParents is
	 * called.
	 */
	private List<IFreeflowStep> parents;
	/**
	 * Child steps; fromDynaBean does not fill this list either, so it stays null until
	 * setChildrens is called.
	 */
	private List<IFreeflowStep> childrens;

	private WorkflowMessage message;
	private Integer workDay;// 工作日
	private String processDepartment;// 步骤处理时用户所在部门
	private String generateType;// 步骤生成方式

	private Date firstReadTime;// 首次读的时间
	/**
	 * fromDynaBean never reads this flag, so it starts false.
	 */
	private boolean isSignIn;// 是否首次读的时间已经标记
	private String description; // 流程步骤的签字意见
	private String remark;// 流程步骤的备注
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	/**
	 * Stays null until fromDynaBean or setStackTrace runs; after fromDynaBean with a non-null bean
	 * it is never null.
	 */
	private WorkflowStackTrace stackTrace = null;
	private String signature;// 签章
	/**
	 * Loaded from the YCLR column.
	 */
	private String originalProcesser;// 原始办理人
	
	@Override
	public String getStepId() {
		return stepId;
	}

	@Override
	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	@Override
	public String getFreeflowId() {
		return freeflowId;
	}

	@Override
	public void setFreeflowId(String freeflowId) {
		this.freeflowId = freeflowId;
	}

	@Override
	public String getStepDefId() {
		return stepDefId;
	}

	@Override
	public void setStepDefId(String stepDefId) {
		this.stepDefId = stepDefId;
	}

	@Override
	public String getProcessWay() {
		return processWay;
	}

	@Override
	public void setProcessWay(String processWay) {
		this.processWay = processWay;
	}

	@Override
	public String getBatchNumber() {
		return batchNumber;
	}

	@Override
	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	@Override
	public String getProcessor() {
		return processor;
	}

	@Override
	public void setProcessor(String processor) {
		this.processor = processor;
	}

	@Override
	public ProcessType getProcessType() {
		return processType;
	}

	@Override
	public void setProcessType(ProcessType processType) {
		this.processType = processType;
	}

	@Override
	public Date getBegin() {
		return begin;
	}

	@Override
	public void setBegin(Date begin) {
		this.begin = begin;
	}

	@Override
	public Date getEnd() {
		return end;
	}

	@Override
	public void setEnd(Date end) {
		this.end = end;
	}

	@Override
	public WorkflowStepState getState() {
		return state;
	}

	@Override
	public void setState(WorkflowStepState state) {
		this.state = state;
	}

	@Override
	public Date getTimeLimit() {
		return timeLimit;
	}

	@Override
	public void setTimeLimit(Date timeLimit) {
		this.timeLimit = timeLimit;
	}

	@Override
	public boolean isCurrentStep() {
		return isCurrentStep;
	}

	@Override
	public void setCurrentStep(boolean isCurrentStep) {
		this.isCurrentStep = isCurrentStep;
	}

	@Override
	public List<IFreeflowStep> getParents() {
		return parents;
	}

	@Override
	public void setParents(List<IFreeflowStep> parents) {
		this.parents = parents;
	}

	@Override
	public List<IFreeflowStep> getChildrens() {
		return childrens;
	}

	@Override
	public void setChildrens(List<IFreeflowStep> childrens) {
		this.childrens = childrens;
	}

	@Override
	public WorkflowMessage getMessage() {
		return message;
	}

	@Override
	public void setMessage(WorkflowMessage message) {
		this.message = message;
	}

	@Override
	public Integer getWorkDay() {
		return workDay;
	}

	@Override
	public void setWorkDay(Integer workDay) {
		this.workDay = workDay;
	}

	@Override
	public String getProcessDepartment() {
		return processDepartment;
	}

	@Override
	public void setProcessDepartment(String processDepartment) {
		this.processDepartment = processDepartment;
	}

	@Override
	public String getGenerateType() {
		return generateType;
	}

	@Override
	public void setGenerateType(String generateType) {
		this.generateType = generateType;
	}

	@Override
	public Date getFirstReadTime() {
		return firstReadTime;
	}

	@Override
	public void setFirstReadTime(Date firstReadTime) {
		this.firstReadTime = firstReadTime;
	}

	@Override
	public boolean isSignIn() {
		return isSignIn;
	}

	@Override
	public void setSignIn(boolean isSignIn) {
		this.isSignIn = isSignIn;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public WorkflowStackTrace getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(WorkflowStackTrace stackTrace) {
		this.stackTrace = stackTrace;
	}

	/**
	 * The creator id; FreeflowEnvironment reaches it by casting, for S_CJR and for the S_CJRMC and
	 * S_CJRBM name and department lookups.
	 */
	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	/**
	 * The creation time, which FreeflowEnvironment returns as a Date for S_CJSJ so that it is
	 * formatted there.
	 */
	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	@Override
	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	@Override
	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public void check() {
	}

	@Override
	public boolean hasParents() {
		return false;
	}

	/**
	 * Overwrites this instance's fields and returns the same instance, so new
	 * FreeflowStep().fromDynaBean(row) gives a loaded step; a null bean returns null and changes
	 * nothing.
	 */
	@Override
	public FreeflowStep fromDynaBean(DynaBean bean) {
		if (bean == null) {
			return null;
		}
		this.setStepId(BeanUtils.getString(bean, "BZBH"));
		this.setFreeflowId(BeanUtils.getString(bean, "LCSLBH"));
		this.setStepDefId(BeanUtils.getString(bean, "BZDYBH"));
		this.setProcessWay(BeanUtils.getString(bean, "FZBH"));

		this.setBatchNumber(BeanUtils.getString(bean, "BBH"));
		this.setProcessor(BeanUtils.getString(bean, "CLR"));
		try {
			// valueOf needs the exact constant name, so a missing or unknown SFZB value throws and
			// the catch puts in MULTI_MASTER.
			this.setProcessType(ProcessType.valueOf(BeanUtils.getString(bean, "SFZB")));
		} catch (Exception e) {
			this.setProcessType(ProcessType.MULTI_MASTER);
		}
		this.setBegin(BeanUtils.getDateValue(bean, "KSSJ"));
		this.setEnd(BeanUtils.getDateValue(bean, "JSSJ"));
		this.setFirstReadTime(BeanUtils.getDateValue(bean, "SCYDSJ"));
		try {
			// The state uses the same fallback: an unparseable DQZT becomes Underway.
			this.setState(WorkflowStepState.valueOf(BeanUtils.getString(bean, "DQZT")));
		} catch (Exception e) {
			this.setState(WorkflowStepState.Underway);
		}
		this.setTimeLimit(BeanUtils.getDateValue(bean, "QX"));
		this.setDescription(BeanUtils.getString(bean, "CLRYJ"));
		this.setRemark(BeanUtils.getString(bean, "BZ"));

		// FZBH is read a second time to build the stack trace; a blank value still produces a
		// WorkflowStackTrace, so callers need not check for null.
		String fzbh = BeanUtils.getString(bean, "FZBH");
		if (!StringUtils.isBlank(fzbh)) {
			WorkflowStackTrace stackTrace = new WorkflowStackTrace(fzbh);
			this.setStackTrace(stackTrace);
		} else {
			this.setStackTrace(new WorkflowStackTrace(""));
		}

		// The literal comes first in the comparison, so a null SFDQBZ simply gives false.
		this.setCurrentStep("1".equals(BeanUtils.getString(bean, "SFDQBZ")));
		this.setProcessDepartment(BeanUtils.getString(bean, "BLBM"));
		this.setGenerateType(BeanUtils.getString(bean, "BZSCFS"));
		// cjr, cjsj, xgr, xgsj, signature, workDay and message are not set here, so reusing an
		// instance keeps whatever those fields held before the call.
		this.setOriginalProcesser(BeanUtils.getString(bean, "YCLR"));
		return this;
	}

	public Map<String, Object> toMap() {
		return null;
	}

	@Override
	public String getOriginalProcesser() {
		return originalProcesser;
	}

	@Override
	public void setOriginalProcesser(String originalProcesser) {
		this.originalProcesser = originalProcesser;
	}

}
