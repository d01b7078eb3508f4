/*
 * Holds one action configured on a free-flow definition. fromDynaBean fills it from a database row
 * by mapping column codes such as BH, LCBH, JSBH and DZMC onto fields, and returns the same
 * instance. check validates the required fields, and isAllUserProcess reads the processing mode.
 * The link back to the owning FreeflowDefinition is set only through setFreeflowDef, never by
 * fromDynaBean.
 */
package com.fenrito.platform.freeflow.domain;

import com.fenrito.platform.freeflow.FreeflowConstants;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CheckResult;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 自由流动作实体类
 */
public class FreeflowActionDefinition implements IConvertable<FreeflowActionDefinition> {

	private String id;
	private String freeflowDefId;//自由流定义编号 LCBH
	/**
	 * Split from the comma-separated JSBH column; stays null when that column is empty.
	 */
	private List<String> roleIds;//角色编号 JSBH
	private String actionName;//动作名称 DZMC
	/**
	 * Defaults to false on a new object, but fromDynaBean sets it true unless SFYX holds exactly
	 * "0".
	 */
	private boolean isValid;//是否有效 true：有效; false：无效; SFYX
	private String actionDesc;//动作描述 DZMS
	private String actionUrl;//动作路径 DZLJ
	private boolean readonly;//是否只读 0:非只读 SFZD
	private boolean mustProcess;//是否必须处理，0:非必须 SFBXCL
	private String mustProcessWay;//必须处理方式，ALL全部用户执行，”ONE“ 至少一个用户执行
	private String statusCode;//状态码 ZTM
	private boolean isCommon;//是否是通用动作 SFTY 1:通用 0:非通用
	/**
	 * Taken from the PXH column through BeanUtils.getIntValue.
	 */
	private int order;
	
	private FreeflowDefinition freeflowDef;

	/**
	 * Applies four required-field rules, one checkTrue call each with that field's emptiness test
	 * and message: id, definition id, a role list that is neither null nor empty, and action name.
	 */
	public CheckResult check() {
		CheckResult result = new CheckResult();
		result.checkTrue(StringUtils.isEmpty(this.id), "自由流动作定义编号不能为空");
		result.checkTrue(StringUtils.isEmpty(this.freeflowDefId), "自由流自由流流程编号不能为空");
		result.checkTrue(null == this.roleIds || this.roleIds.size()==0, "自由流角色编号不能为空");
		result.checkTrue(StringUtils.isEmpty(this.actionName), "自由流角色动作名称不能为空");

		return result;
	}

	/**
	 * 将DynaBean转换为FreeflowActionDefinition对象
	 * @param bean
	 * @return FreeflowActionDefinition
	 */
	@Override
	public FreeflowActionDefinition fromDynaBean(DynaBean bean) {
		// A null bean leaves every field untouched and still returns this instance.
		if (null != bean) {
			setId(BeanUtils.getString(bean, "BH"));
			setFreeflowDefId(BeanUtils.getString(bean, "LCBH"));
			// Flags use not-equal-to-"0": any other value, including a missing column, reads as
			// true, so an SFTY of "1" or null both make the action common.
			setCommon(!"0".equals(BeanUtils.getString(bean, "SFTY")));
			String jsbh = BeanUtils.getString(bean, "JSBH");//角色编号 JSBH
			// An empty JSBH skips this block, so roleIds keeps its earlier value instead of being
			// reset.
			if(StringUtils.isNotEmpty(jsbh)){
				String[] roleIds = StringUtils.split(jsbh, ",");
				List<String> roles = new ArrayList<String>();
				for(String bh : roleIds){
					roles.add(bh);
				}
				setRoleIds(roles);
			}
			setActionName(BeanUtils.getString(bean, "DZMC"));
			setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
			setActionDesc(BeanUtils.getString(bean, "DZMS"));
			setActionUrl(BeanUtils.getString(bean, "DZLJ"));
			setReadonly(!"0".equals(BeanUtils.getString(bean, "SFZD")));
			setMustProcess(!"0".equals(BeanUtils.getString(bean, "SFBXCL")));
			setMustProcessWay(BeanUtils.getString(bean, "BXCLFS"));
			setStatusCode(BeanUtils.getString(bean, "ZTM"));
			setOrder(BeanUtils.getIntValue(bean, "PXH"));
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

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isMustProcess() {
		return mustProcess;
	}

	public void setMustProcess(boolean mustProcess) {
		this.mustProcess = mustProcess;
	}

	public String getMustProcessWay() {
		return mustProcessWay;
	}

	public void setMustProcessWay(String mustProcessWay) {
		this.mustProcessWay = mustProcessWay;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isCommon() {
		return isCommon;
	}

	public void setCommon(boolean isCommon) {
		this.isCommon = isCommon;
	}

	public FreeflowDefinition getFreeflowDef() {
		return freeflowDef;
	}

	public void setFreeflowDef(FreeflowDefinition freeflowDef) {
		this.freeflowDef = freeflowDef;
	}
	
	/**
	 * True only when the processing mode equals ALL exactly; ONE, null or lower-case all each
	 * return false.
	 */
	public boolean isAllUserProcess(){
		return FreeflowConstants.ALL.equals(this.mustProcessWay);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
