/*
 * Holds the signature settings of a free-form flow definition: the roles it applies to and the
 * texts for the signature, agree and disagree fields. fromDynaBean fills it from a DynaBean, maps
 * the named columns to fields and splits the comma-joined JSBH column into roleIds. toMap is not
 * supported.
 */
package com.fenrito.platform.freeflow.domain;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class FreeflowSignatureDefinition implements
		IConvertable<FreeflowSignatureDefinition> {

	private String id;

	private String freeflowDefId;

	private List<String> roleIds;

	private String signatureDesc;

	private String agreeDesc;

	private String noAgreeDesc;

	private boolean valid;

	/**
	 * fromDynaBean does not set this field; it is assigned through setFreeflowDef.
	 */
	private FreeflowDefinition freeflowDef;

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

	public String getSignatureDesc() {
		return signatureDesc;
	}

	public void setSignatureDesc(String signatureDesc) {
		this.signatureDesc = signatureDesc;
	}

	public String getAgreeDesc() {
		return agreeDesc;
	}

	public void setAgreeDesc(String agreeDesc) {
		this.agreeDesc = agreeDesc;
	}

	public String getNoAgreeDesc() {
		return noAgreeDesc;
	}

	public void setNoAgreeDesc(String noAgreeDesc) {
		this.noAgreeDesc = noAgreeDesc;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public FreeflowDefinition getFreeflowDef() {
		return freeflowDef;
	}

	public void setFreeflowDef(FreeflowDefinition freeflowDef) {
		this.freeflowDef = freeflowDef;
	}

	@Override
	public FreeflowSignatureDefinition fromDynaBean(DynaBean bean) {
		// A null bean returns this unchanged.
		if (null != bean) {
			setId(BeanUtils.getString(bean, "BH"));
			setFreeflowDefId(BeanUtils.getString(bean, "LCBH"));
			String jsbh = BeanUtils.getString(bean, "JSBH");
			// roleIds is replaced only when JSBH is non-empty, so otherwise it stays null on a new
			// object.
			if (StringUtils.isNotEmpty(jsbh)) {
				String[] jsbhs = StringUtils.split(jsbh, ",");
				List<String> roles = new ArrayList<String>();
				for (String bh : jsbhs) {
					roles.add(bh);
				}
				setRoleIds(roles);
			}
			setSignatureDesc(BeanUtils.getString(bean, "QZZD"));
			setAgreeDesc(BeanUtils.getString(bean, "TYZD"));
			setNoAgreeDesc(BeanUtils.getString(bean, "BTYZD"));
			// Valid unless SFYX is exactly "0", so a missing value counts as valid.
			setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
		}
		return this;
	}

	@Override
	public Map<String, Object> toMap() {
		// Always throws a PlatformException, so callers cannot convert this class to a map.
		throw new PlatformException("暂不支持调用FreeflowSignatureDefinition类的toMap方法！");
	}

}
