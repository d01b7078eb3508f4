/*
 * Holds either one seal or one grant row. As a seal it carries id, name, start date and enabled
 * flag, and keeps its grants in sealAuthList. As a grant it carries user, department, roles and
 * whether authority is given. hasSealAuth decides whether a user may use the seal by checking
 * those grants.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SealGrant {
	//印章ID
	private String id;
    //印章名称	
	private String yzName;
	//印章启用日期
	private Date yzqyDate;
	//印章是否启用
	private boolean enabled;
	//印章授权类型
	private String grantType;
	//印章授权ID
	private String grantId;
	//印章授权用户
	private String userId;
	//印章授权机构
	private String deptId;
	//印章授权机构角色
	private String deptRole;
	//印章授权实验室角色
	private String labRole;
	//印章是否允许授权
	private boolean hasAuthority;
	//盖章授权
	private List<SealGrant> sealAuthList = new ArrayList<SealGrant>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getYzName() {
		return yzName;
	}
	public void setYzName(String yzName) {
		this.yzName = yzName;
	}
	public Date getYzqyDate() {
		return yzqyDate;
	}
	public void setYzqyDate(Date yzqyDate) {
		this.yzqyDate = yzqyDate;
	}
	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getGrantType() {
		return grantType;
	}
	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}
	public String getGrantId() {
		return grantId;
	}
	public void setGrantId(String grantId) {
		this.grantId = grantId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDeptId() {
		return deptId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public String getDeptRole() {
		return deptRole;
	}
	public void setDeptRole(String deptRole) {
		this.deptRole = deptRole;
	}
	public String getLabRole() {
		return labRole;
	}
	public void setLabRole(String labRole) {
		this.labRole = labRole;
	}
	public boolean isHasAuthority() {
		return hasAuthority;
	}
	public void setHasAuthority(boolean hasAuthority) {
		this.hasAuthority = hasAuthority;
	}
	public List<SealGrant> getSealAuthList() {
		return sealAuthList;
	}
	public void setSealAuthList(List<SealGrant> sealAuthList) {
		this.sealAuthList = sealAuthList;
	}
	
	/**
	 * Adds to whichever list is current, which SealFactory may have replaced through
	 * setSealAuthList.
	 */
	public void addJgyzGrantBean(SealGrant jgyzGrantBean){
		this.sealAuthList.add(jgyzGrantBean);
	}
	
	/**
	 * A grant matches directly when its userId equals the user and hasAuthority is set. It also
	 * matches when the user's department equals deptId and the user's type string equals deptRole
	 * with authority set. The first match returns true, and labRole and grantType are not checked.
	 */
	public boolean hasSealAuth(String userId){
		boolean flag = false;
		if(null != this.sealAuthList){
			for(SealGrant bean : sealAuthList){
				if(StringUtils.isNotEmpty(bean.getUserId()) && userId.equals(bean.getUserId()) && bean.isHasAuthority()){
					return true;
				}
				if(StringUtils.isNotEmpty(bean.getDeptId())){
					//判断该用户所在部门是否在印章可授权机构内
					IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
					if(iUser.getDepartment().equals(bean.getDeptId())){
						//判断该用户机构角色
						if (iUser.getUserTypeString().equals(bean.getDeptRole())
								&& bean.isHasAuthority()) {//授权
							return true;
						}
					}
				}
			}
		}
		return flag;
	}
	
}
