/*
 * One class serves both as a seal (id, name, start date, enabled flag and its grant list) and as a
 * single grant row (type, user, department, roles and an authority flag). hasSealAuth walks the
 * seal's grants. It allows a user who matches a grant directly by user id, or who matches it by
 * department number and SFLD value read from the UserCache Spring bean.
 */
package com.fenrito.platform.v3.util.pageoffice;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.cache.UserCache;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Title:相关机关印章</p>
 * <p>Description: 相关机关信息</p>
 *
 */
public class SealGrant {
	private String id;//机关印章信息编号
	private String yzName;//机关印章名称
	private Date yzqyDate;//启用日期
	private boolean enabled;//是否有效

	private String grantType;//授予类型：1：指定角色、2：指定用户
	private String grantId;//授权信息编号
	private String userId;//授权使用人
	private String deptId;//部门编号
	private String deptRole;//部门角色
	private String labRole;//实验室角色
	private boolean hasAuthority;//是否授权

	/**
	 * Starts empty, so a seal with no grants answers false. setSealAuthList swaps in the caller's
	 * list object.
	 */
	private List<SealGrant> sealAuthList =  new ArrayList<SealGrant>();//机关印章授权列表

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
	 * Appends to whatever list is current, which after setSealAuthList is the caller's own list.
	 */
	public void addJgyzGrantBean(SealGrant jgyzGrantBean){
		this.sealAuthList.add(jgyzGrantBean);
	}


	/**
	 * 判断用户是否有该机关印章的授权
	 * @param localUserId
	 * @return  有授权，返回true ，否则false;
	 */
	public boolean hasSealAuth(String localUserId){
		// Returns on the first grant that matches. A grant whose hasAuthority is false never
		// allows access, whichever check it meets.
		boolean flag = false;
		if(null != sealAuthList){
			for(SealGrant bean:sealAuthList){
				//根据用户ID判断是否有权限[SQLX -授权类型:1 - 指定角色2 - 指定用户]
				if(StringUtils.isNotEmpty(bean.getUserId()) 
					&& localUserId.equals(bean.getUserId()) 
					&& bean.isHasAuthority()){
					flag = true;
					return flag;
				}

				//根据部门编号和部门角色判断是否有权限
				if(StringUtils.isNotEmpty(bean.getDeptId())){
					//得到用户信息，用于获取部门相关信息
					UserCache userCache = (UserCache)Toolkit.getSpringBean("UserCache");
					Map<String, Object> user = userCache.getCache(localUserId);

					if(MapUtils.getString(user, "BMBH").equals(bean.getDeptId()) 
							&& MapUtils.getString(user, "SFLD").equals(bean.getDeptRole()) 
							&& bean.isHasAuthority()){
						flag = true;
						return flag;
					}
				}
			}
		}
		return flag;
	}
	
}
