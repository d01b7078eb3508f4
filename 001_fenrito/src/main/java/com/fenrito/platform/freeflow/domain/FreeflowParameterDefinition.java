/*
 * Holds one parameter definition of a free flow. fromDynaBean fills id, owning flow id, name, type
 * and remark from a row, and check() reports the required fields that are still empty. The
 * freeflowDef reference is set only through its setter.
 */
package com.fenrito.platform.freeflow.domain;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CheckResult;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;

import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 描述: 自由流程参数定义对象
 */
public class FreeflowParameterDefinition implements IConvertable<FreeflowParameterDefinition> {
	
	private String id; // 编号
	private String freeflowDefId; // 流程定义编号
	private String name; // 名称
	private String type; // 类型
	private String remark; // 备注
	private FreeflowDefinition freeflowDef; // 流程定义对象
	
	/**
	 * Each rule passes a condition that is true when the field is empty; type and remark are
	 * optional and are not checked.
	 */
	public CheckResult check() {
		CheckResult result = new CheckResult();
		result.checkTrue(StringUtils.isEmpty(this.id), "自由流程参数定义编号不能为空");
		result.checkTrue(StringUtils.isEmpty(this.freeflowDefId), "自由流程定义编号不能为空");
		result.checkTrue(StringUtils.isEmpty(this.name), "自由流程参数定义名称不能为空");
		return result;
	}

	@Override
	public FreeflowParameterDefinition fromDynaBean(DynaBean bean) {
		if (null != bean) {
			this.setId(BeanUtils.getString(bean, "BH"));
			this.setFreeflowDefId(BeanUtils.getString(bean, "LCBH"));
			this.setName(BeanUtils.getString(bean, "BLM"));
			this.setType(BeanUtils.getString(bean, "BLLX"));
			this.setRemark(BeanUtils.getString(bean, "BZ"));
		}
		return this;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public FreeflowDefinition getFreeflowDef() {
		return freeflowDef;
	}

	public void setFreeflowDef(FreeflowDefinition freeflowDef) {
		this.freeflowDef = freeflowDef;
	}
	
}
