/*
 * Holds one processor rule of a free-form flow definition: which roles act, which roles come next,
 * an optional condition script, a step time limit and message settings. fromDynaBean fills the
 * fields from a row-like DynaBean whose columns have short upper-case names, and it splits the
 * comma-joined role and message-type columns into lists. check() then verifies the fields a rule
 * must have and collects one message per missing field in a CheckResult. The script content and
 * the owning FreeflowDefinition are not read from the bean and must be set through their setters.
 */
package com.fenrito.platform.freeflow.domain;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CheckResult;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.WorkflowTimeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class FreeflowProcessorDefinition implements
		IConvertable<FreeflowProcessorDefinition> {

	private String id;

	private String freeflowDefId;

	private List<String> roleIds;

	private List<String> nextRoleIds;

	private String conditionScriptId;

	private String conditionScriptContent;

	/**
	 * True for any JBLX value other than "0", including a missing one; see fromDynaBean.
	 */
	private boolean conditionScriptType;

	private WorkflowTimeType timeType;

	/**
	 * Paired with timeType as its unit; check() requires both.
	 */
	private Integer timeLimit;

	private boolean isSendMessage;

	private List<String> messageTypes;

	private String messageContent;

	private String filterType;

	private FreeflowDefinition freeflowDef;

	private String sql;

	/**
	 * Each checkTrue condition is true when a required value is missing: a null or empty string
	 * for the two ids, a null or zero-size list for both role lists, and null for timeLimit and
	 * timeType. The script, message, filter and sql fields are not checked.
	 */
	public CheckResult check() {
		CheckResult result = new CheckResult();
		result.checkTrue(StringUtils.isEmpty(id), "自由流程处理人定义编号不能为空");
		result.checkTrue(StringUtils.isEmpty(freeflowDefId), "自由流程定义编号不能为空");
		result.checkTrue(null == roleIds || roleIds.size() == 0, "自由流角色编号不能为空");
		result.checkTrue(null == nextRoleIds || nextRoleIds.size() == 0,
				"自由流下一步角色编号不能为空");
		result.checkTrue(null == timeLimit, "步骤期限不能为空");
		result.checkTrue(null == timeType, "步骤期限单位不能为空");
		return result;
	}

	@Override
	public FreeflowProcessorDefinition fromDynaBean(DynaBean bean) {
		// A null bean leaves the object untouched and still returns this, so chained calls see
		// whatever state the object already had.
		if (null != bean) {
			setId(BeanUtils.getString(bean, "BH"));
			setFreeflowDefId(BeanUtils.getString(bean, "LCBH"));
			String jsbh = BeanUtils.getString(bean, "JSBH");
			// The role list is replaced only when JSBH is non-empty; otherwise roleIds keeps its
			// previous value, which is null on a new object and is then reported by check().
			if (StringUtils.isNotEmpty(jsbh)) {
				String[] jsbhs = StringUtils.split(jsbh, ",");
				List<String> roles = new ArrayList<String>();
				for (String bh : jsbhs) {
					roles.add(bh);
				}
				setRoleIds(roles);
			}
			String xybjsbh = BeanUtils.getString(bean, "XYBJSBH");
			if (StringUtils.isNotEmpty(xybjsbh)) {
				String[] jsbhs = StringUtils.split(xybjsbh, ",");
				List<String> roles = new ArrayList<String>();
				for (String bh : jsbhs) {
					roles.add(bh);
				}
				setNextRoleIds(roles);
			}
			setConditionScriptId(BeanUtils.getString(bean, "TJJBBH"));
			// Any value but the exact string "0" sets true, so a null JBLX yields true.
			setConditionScriptType(!"0".equals(BeanUtils.getString(bean,
					"JBLX")));
			setTimeLimit(BeanUtils.getInteger(bean, "BZQX"));
			String qxdw = BeanUtils.getString(bean, "QXDW");
			// An empty QXDW leaves timeType unset, which check() flags; a non-empty value goes
			// through WorkflowTimeType.valueOf.
			if (StringUtils.isNotEmpty(qxdw)) {
				setTimeType(WorkflowTimeType.valueOf(qxdw));
			}
			// Only the exact string "1" enables messages; "0", null or any other text gives false.
			setSendMessage("1".equals(BeanUtils.getString(bean, "SFFSXX")));
			String xxlxs = BeanUtils.getString(bean, "XXLX");
			// As with the role columns, the list is left as it was when XXLX is empty.
			if (StringUtils.isNotEmpty(xxlxs)) {
				String[] xxlxStrs = StringUtils.split(xxlxs, ",");
				List<String> xxlxlist = new ArrayList<String>();
				for (String lx : xxlxStrs) {
					xxlxlist.add(lx);
				}
				setMessageTypes(xxlxlist);
			}
			setMessageContent(BeanUtils.getString(bean, "XXNR"));
			setFilterType(BeanUtils.getString(bean, "GLLX"));
			setSql(BeanUtils.getString(bean, "SQLYJ"));
		}
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFreeflowDefId() {
		return freeflowDefId;
	}

	public void setFreeflowDefId(String freeflowDefId) {
		this.freeflowDefId = freeflowDefId;
	}

	public List<String> getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(List<String> roleIds) {
		this.roleIds = roleIds;
	}

	public List<String> getNextRoleIds() {
		return nextRoleIds;
	}

	public void setNextRoleIds(List<String> nextRoleIds) {
		this.nextRoleIds = nextRoleIds;
	}

	public String getConditionScriptId() {
		return conditionScriptId;
	}

	public void setConditionScriptId(String conditionScriptId) {
		this.conditionScriptId = conditionScriptId;
	}

	public String getConditionScriptContent() {
		return conditionScriptContent;
	}

	public void setConditionScriptContent(String conditionScriptContent) {
		this.conditionScriptContent = conditionScriptContent;
	}

	public boolean isConditionScriptType() {
		return conditionScriptType;
	}

	public void setConditionScriptType(boolean conditionScriptType) {
		this.conditionScriptType = conditionScriptType;
	}

	public WorkflowTimeType getTimeType() {
		return timeType;
	}

	public void setTimeType(WorkflowTimeType timeType) {
		this.timeType = timeType;
	}

	public Integer getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Integer timeLimit) {
		this.timeLimit = timeLimit;
	}

	public boolean isSendMessage() {
		return isSendMessage;
	}

	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public List<String> getMessageTypes() {
		return messageTypes;
	}

	public void setMessageTypes(List<String> messageTypes) {
		this.messageTypes = messageTypes;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public FreeflowDefinition getFreeflowDef() {
		return freeflowDef;
	}

	public void setFreeflowDef(FreeflowDefinition freeflowDef) {
		this.freeflowDef = freeflowDef;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

}
