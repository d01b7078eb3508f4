/*
 * Holds one attachment requirement on a free-flow definition. fromDynaBean builds it from a row by
 * mapping the columns BH, LCBH, JSBH, FJMC, SFYX, SFTY, SFBXSC and BXSCFS, and returns the same
 * instance. check lists the required fields, and isAllUserProcess reads the upload mode. The
 * owning FreeflowDefinition is assigned only through setFreeflowDef.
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
 * 
 * @Description: 自由流附件
 */
public class FreeflowAttachmentDefinition implements IConvertable<FreeflowAttachmentDefinition> {

	private String id;
	private String freeflowDefId;//自由流定义编号  LCBH
	/**
	 * Split from the comma-separated JSBH column; remains null if that column is empty.
	 */
	private List<String> roleIds;//角色编号 JSBH
	private String attachmentName;//附件名称 FJMC
	private boolean isValid;//是否有效 true：有效; false：无效; SFYX
	private boolean mustUpload;//是否必须上传，0:非必须 SFBXSC
	/**
	 * Compared with ALL by isAllUserProcess; any other value is stored as given.
	 */
	private String mustUploadWay;//必须处理方式，ALL全部用户执行，”ONE“ 至少一个用户执行 BXSCFS
	private boolean isCommon;// 1:通用  0：非通用 SFTY
	
	private FreeflowDefinition freeflowDef;
	
	/**
	 * Runs four required-field rules into a new CheckResult: id, definition id, a role list that
	 * is neither null nor empty, and attachment name.
	 */
	public CheckResult check() {
		CheckResult result = new CheckResult();
		result.checkTrue(StringUtils.isEmpty(this.id), "自由流附件定义编号不能为空");
		result.checkTrue(StringUtils.isEmpty(this.freeflowDefId), "自由流定义编号不能为空");
		result.checkTrue(null == this.roleIds || this.roleIds.size()==0, "自由流角色编号不能为空");
		result.checkTrue(StringUtils.isEmpty(this.attachmentName), "自由流附件定义名称不能为空");	
		return result;
	}

	/**
	 * 将DynaBean转换为FreeflowAttachmentDefinition对象
	 * @param bean
	 * @return FreeflowAttachmentDefinition
	 */
	@Override
	public FreeflowAttachmentDefinition fromDynaBean(DynaBean bean) {
		// With a null bean nothing is changed and this instance is returned as is.
		if (null != bean) {
			setId(BeanUtils.getString(bean, "BH"));
			setFreeflowDefId(BeanUtils.getString(bean, "LCBH"));
			String jsbh = BeanUtils.getString(bean, "JSBH");//角色编号 JSBH
			// When JSBH is empty this block is skipped and any earlier roleIds value survives.
			if(StringUtils.isNotEmpty(jsbh)){
				String[] roleIds = StringUtils.split(jsbh, ",");
				List<String> roles = new ArrayList<String>();
				for(String bh : roleIds){
					roles.add(bh);
				}
				setRoleIds(roles);
			}
			setAttachmentName(BeanUtils.getString(bean, "FJMC"));
			// Each flag is true unless its column holds exactly "0", so a missing SFBXSC reads as
			// a required upload.
			setValid(!"0".equals(BeanUtils.getString(bean, "SFYX")));
			setCommon(!"0".equals(BeanUtils.getString(bean, "SFTY")));
			setMustUpload(!"0".equals(BeanUtils.getString(bean, "SFBXSC")));
			setMustUploadWay(BeanUtils.getString(bean, "BXSCFS"));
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

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public boolean isMustUpload() {
		return mustUpload;
	}

	public void setMustUpload(boolean mustUpload) {
		this.mustUpload = mustUpload;
	}

	public String getMustUploadWay() {
		return mustUploadWay;
	}

	public void setMustUploadWay(String mustUploadWay) {
		this.mustUploadWay = mustUploadWay;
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
	 * Although the name says process, this tests the upload mode: true only for the exact string
	 * ALL, false for ONE or null.
	 */
	public boolean isAllUserProcess(){
		return FreeflowConstants.ALL.equals(this.mustUploadWay);
	}
}
