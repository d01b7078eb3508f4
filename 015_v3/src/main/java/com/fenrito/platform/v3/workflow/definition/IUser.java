/*
 * Declares the serializable user contract used by workflow definitions. It covers identity and
 * contact fields, department data, role-type strings with named constants, a set of managed
 * departments, and delegation settings bounded by an authorization begin and end date.
 */
package com.fenrito.platform.v3.workflow.definition;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IUser extends Serializable {
	/**
	 * Each role-type constant's value equals its own name, so a stored type string can be compared
	 * directly against these constants.
	 */
	String WORKER = "WORKER";// 办理岗
	String DEPT_LEADER = "DEPT_LEADER";// 部门主任
	String DEPT_LEADERS = "DEPT_LEADERS";// 部门领导
	String DEPT_SPEAKER = "DEPT_SPEAKER";// 部门专职发言人
	String ORG_LEADER = "ORG_LEADER";// 机构局长(机构层级岗)
	String ORG_LEADERS = "ORG_LEADERS";// 机构领导
	String ORG_DEPT_LEADER = "ORG_DEPT_LEADER";// 主管副局长
	String getMailAddress();

	void setMailAddress(String mailAddress);

	String getDepartment();

	void setDepartment(String department);

	String getUserId();

	void setUserId(String id);

	String getUserName();

	void setUserName(String userName);

	int getOrder();

	void setOrder(int order);

	String getDelegate();

	/**
	 * 将其转交给指定用户处理
	 * 
	 * @param delegateTo
	 */
	void setDelegate(String delegateTo);

	boolean isValid();

	void setValid(boolean valid);

	boolean isActive();

	void setActive(boolean activate);

	String getTelephone();

	String getMobile();

	void setTelephone(String telephone);

	void setMobile(String mobile);

	void setYhcw(String yhcw);

	String getYhcw();

	void setDepartmentName(String departmentName);

	String getDepartmentName();

	/**
	 * Role types can be set as one combined string, read as that string, or read as a Set, where
	 * each type appears at most once.
	 */
	void setUserTypeString(String userTypes);

	/**
	 * 获取用户角色类别，并以分隔
	 * 
	 * @return
	 */
	String getUserTypeString();

	/**
	 * 获取用户角色列表
	 * 
	 * @return
	 */
	Set<String> getUserTypeSet();

	boolean hasUserType(String type);

	void addUserType(String type);

	boolean isOrgLeader();

	boolean isOrgLeaders();

	/**
	 * Unlike isOrgLeader and isOrgLeaders, these department, worker and speaker checks take a type
	 * argument, so the caller chooses which type string is tested.
	 */
	boolean isDeptLeader(String type);

	boolean isDeptLeaders(String type);

	boolean isWorker(String type);

	boolean isSpeaker(String type);

	/**
	 * Sex is a primitive boolean, so it has no null or unset state.
	 */
	boolean getUserSex();

	void setUserSex(boolean userSex);

	/**
	 * Managed departments come back as a Set of IDepartment and are added one at a time through
	 * addManageDept.
	 */
	Set<IDepartment> getManageDepts();

	void addManageDept(IDepartment dept);

	/**
	 * 用户角色范围
	 * 
	 * @return
	 */
	String getDataLimit();

	void setDataLimit(String dataLimit);

	boolean isDelegateTask();

	void setDelegateTask(boolean delegateTask);

	/**
	 * Both authorization bounds are Date objects, so either one can be null, unlike the primitive
	 * flags in this interface.
	 */
	Date getAuthBeginDate();

	void setAuthBeginDate(Date authBeginDate);

	Date getAuthEndDate();

	void setAuthEndDate(Date authEndDate);

	/**
	 * 是否授权他人办理工作流
	 * 
	 * @return
	 */
	boolean isInDelegate();

	/**
	 * 获取用户编码
	 * @return
	 */
	String getUserCode();
	
	/**
	 * 设置用户编码
	 * @param userCode
	 */
	void setUserCode(String userCode);
	
	/**
	 * 获取所有的部门
	 * @return
	 */
	List<IDepartment> getAllDepartments();
}
